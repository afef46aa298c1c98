package com.torrerix.friends;

public class Constant {
	/**
	 * 获得产品交易数据的URL
	 */
	public static final String server_url = "https://msp.alipay.com/x.htm";
}
