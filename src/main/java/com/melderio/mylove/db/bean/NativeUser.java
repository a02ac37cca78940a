/*
 * Holds one user's profile as strings. Gson fills it from server JSON, and MyLoveDBManager copies
 * it column by column to and from the native-user table. integral and msg have getters but no
 * setters and no table column, so a NativeUser read back from the database has both null.
 */
package com.melderio.mylove.db.bean;

import java.io.Serializable;

/**
 * 本地用户（登录、注册、资料接口返回的用户数据，字段名与服务端JSON一致）
 */
public class NativeUser implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Primary key of the native-user table; saveNativeUser overwrites the stored row with the same
	 * userid.
	 */
	private String userid;
	private String username;
	private String sex;
	private String age;
	private String mark;
	private String mail;
	private String tel;
	private String qq;
	/**
	 * Stored in its own number column, separate from userid; saveUser keys chat contacts by this
	 * kind of number.
	 */
	private String usernumber;
	private String avatar;
	private String truename;
	private String pro;
	private String city;
	private String county;
	private String figure;
	private String professional;
	private String hobby;
	/**
	 * Written only by saveNativeUser; updateLevel changes memberlevelprovide instead.
	 */
	private String memberlevel;
	private String memberlevelprovide;
	/**
	 * Filled only from server JSON; nothing in the database reads or writes it.
	 */
	private String integral;
	/**
	 * Carries the server's msg text; for the third-party login result, HttpUtils describes it as
	 * the chat password.
	 */
	private String msg;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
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

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getUsernumber() {
		return usernumber;
	}

	public void setUsernumber(String usernumber) {
		this.usernumber = usernumber;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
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

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getFigure() {
		return figure;
	}

	public void setFigure(String figure) {
		this.figure = figure;
	}

	public String getProfessional() {
		return professional;
	}

	public void setProfessional(String professional) {
		this.professional = professional;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getMemberlevel() {
		return memberlevel;
	}

	public void setMemberlevel(String memberlevel) {
		this.memberlevel = memberlevel;
	}

	public String getMemberlevelprovide() {
		return memberlevelprovide;
	}

	public void setMemberlevelprovide(String memberlevelprovide) {
		this.memberlevelprovide = memberlevelprovide;
	}

	public String getIntegral() {
		return integral;
	}

	public String getMsg() {
		return msg;
	}
}
