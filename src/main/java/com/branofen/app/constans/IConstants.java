/*
 * Holds app-wide constants: a development flag and three server endpoints, each read once during
 * class initialization from a system property, with a built-in default.
 */
package com.branofen.app.constans;

/**
 * 常量
 */
public class IConstants {
	/** 开发模式*/
	public final static boolean DEVELOP_MODE = true;

	/** 服务器地址, 可用系统属性改指向 */
	public final static String URL_USER = System.getProperty("branofen.url.user",
			"http://app.example:8081/AppHandler.ashx");
	public final static String URL_API = System.getProperty("branofen.url.api",
			"http://api.example:8081/AppHandler.ashx");
	public final static String URL_BLOCK = System.getProperty("branofen.url.block",
			"http://203.0.113.10:10003/api/v1.0/ad/blockapp");
}
