/*
 * A serializable profile record whose fields, including age and isfriend, are all public Strings,
 * so callers must parse or compare the text themselves.
 */
package com.melderio.mylove.bean;

import java.io.Serializable;

public class NearbyUserInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String username ;
	public String sex ;
	public String userid ;
	public String age ;
	public String mark ;
	public String tel ;
	public String qq ;
	public String usernumber ;
	public String avatar ;
	public String photos ;
	public String truename ;
	public String pro ;
	public String city ;
	public String county ;
	public String msg ;
	public String memberlevel ;
	public String figure ;
	public String professional ;
	public String area ;
	public String hobby ;
	public String isfriend ;
	
}
