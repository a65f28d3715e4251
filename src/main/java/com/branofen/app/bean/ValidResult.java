/*
 * Models a reply carrying only a reason string, read from the key reason.
 */
package com.branofen.app.bean;

public class ValidResult {

	public String reason;

}
