/*
 * Serializable holder for one recharge package's money and coin strings.
 */
package com.melderio.mylove.bean;

import java.io.Serializable;

/**
 * 充值套餐：金额（元）和得到的密约币
 */
public class ChongZhi implements Serializable{
	private static final long serialVersionUID = 1L;
	public String money;
	public String coin;
}
