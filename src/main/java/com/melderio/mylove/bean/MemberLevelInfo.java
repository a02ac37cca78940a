/*
 * A serializable membership level whose id, name, price and permissions are all kept as strings.
 */
package com.melderio.mylove.bean;

import java.io.Serializable;

public class MemberLevelInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String memberlevelID;
	public String memberlevelname;
	public String memberlevelprice;
	public String memberlevelpermissions;
}
