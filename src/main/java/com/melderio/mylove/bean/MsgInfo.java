/*
 * A serializable record holding friendid, askid, statue and the friend's name, mark and avatar,
 * all as public strings.
 */
package com.melderio.mylove.bean;

import java.io.Serializable;

public class MsgInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String friendid;
	public String askid;
	public String statue;
	public String friendname;
	public String friendmark;
	public String friendavatarL;
	
}
