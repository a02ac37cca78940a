/*
 * Serializable income or expense row; WalletShouZhiAdapter shows its strings exactly as received.
 */
package com.melderio.mylove.bean;

import java.io.Serializable;

/**
 * 收支明细：时间、类型、密约币（支出为负）
 */
public class ShouZhi implements Serializable{
	private static final long serialVersionUID = 1L;
	public String time;
	public String type;
	public String money;
}
