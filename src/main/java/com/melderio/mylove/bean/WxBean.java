/*
 * Carries WeChat login data across the two HttpUtils steps. setCode supplies the code for the
 * token request, and Gson fills access_token, openid and unionid from the replies.
 */
package com.melderio.mylove.bean;

import java.io.Serializable;

/**
 * 微信登录：授权码、接口TOKEN、openid和unionid（字段名同微信接口返回的json）
 */
public class WxBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String access_token;
	private String openid;
	private String unionid;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}

	public String getUnionid() {
		return unionid;
	}
}
