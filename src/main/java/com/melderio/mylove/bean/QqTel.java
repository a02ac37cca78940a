/*
 * Holds a qq and tel pair that Gson fills; it has no setters.
 */
package com.melderio.mylove.bean;

/**
 * 查看到的会员qq和电话
 */
public class QqTel {
	private String qq;
	private String tel;

	public String getQq() {
		return qq;
	}

	public String getTel() {
		return tel;
	}
}
