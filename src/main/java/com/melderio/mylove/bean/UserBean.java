/*
 * Carries the registration form as plain strings. HttpUtils.register sends each getter as one
 * request parameter, so a null field goes out as a null parameter value.
 */
package com.melderio.mylove.bean;

import java.io.Serializable;

/**
 * 注册时填写的用户信息
 */
public class UserBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mail;
	private String pwd;
	private String id; // 第三方登录的id
	/**
	 * Sent by HttpUtils.register under the key "username".
	 */
	private String nickName;
	private String sex;
	private String age;
	private String pro;
	private String city;
	/**
	 * Sent by HttpUtils.register under the key "county".
	 */
	private String country;

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getPro() {
		return pro;
	}

	public void setPro(String pro) {
		this.pro = pro;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
