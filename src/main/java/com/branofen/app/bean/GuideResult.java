/*
 * Models a reply with a numeric code and a nested boolean flag.
 */
package com.branofen.app.bean;

/**
 * 视图Bean
 *
 */
public class GuideResult {
	public int resultcode;

	public Result result;

	public class Result {
		public boolean type;
	}
}
