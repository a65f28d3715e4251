package com.branofen.app.constans;

/**
 * 常量
 */
public class IConstants {
	/** 开发模式*/
	public final static boolean DEVELOP_MODE = true;
}
