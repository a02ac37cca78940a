/*
 * A serializable friend record with public string fields and an int msgCount that starts at 0.
 */
package com.melderio.mylove.bean;

import java.io.Serializable;

public class FriendInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String friendid ; //friendid
	public String friendname;
	public String friendmark ;
	public String friendsex ;
	public String friendavatarL;
	public String header;
	public int msgCount;
}
