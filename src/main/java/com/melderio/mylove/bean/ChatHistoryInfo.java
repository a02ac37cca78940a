/*
 * A serializable chat contact with public username, usernumber and avatar fields.
 */
package com.melderio.mylove.bean;

import java.io.Serializable;

public class ChatHistoryInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String username;
	public String usernumber;
	public String avatar;
}
