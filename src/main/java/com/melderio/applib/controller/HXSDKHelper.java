/*
 * Keeps the most recently constructed instance in a static field for getInstance; that field is
 * null until one is constructed.
 */
package com.melderio.applib.controller;

/**
 * 环信SDK辅助类的基类，子类创建唯一的实例
 */
public class HXSDKHelper {
	private static HXSDKHelper me;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}
}
