package com.melderio.mylove.bean;

import java.io.Serializable;

public class NearbyInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String userid ; //用户id
	public String username ; //用户昵称
	public String usernumber ; //用户号
	public String usersex ; //用户性别
	public String userage ; //用户年龄
	public String userlogintime ; //最后登陆时间
	public String usermarkl ; //个性签名
	public String useravatar ; //用户头像
	public String userwork ; //职业
}
