/*
 * Static payment settings: partner and seller IDs, an RSA key pair of strings and a plugin file
 * name. The public key literal is built from three segments joined by single spaces.
 */
package com.torrerix.friends;

public class PartnerConfig {

	/**
	 * 合作商户ID。
	 */
	public static final String PARTNER = "YOUR_PARTNER_ID";
	/**
	 * 账户ID。
	 */
	public static final String SELLER = "YOUR_SELLER_ID";
	/**
	 * 商户（RSA）私钥
	 */
	public static final String RSA_PRIVATE = "";
	/**
	 * 支付宝（RSA）公钥用于验签
	 */
	public static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCT84E6ehAVnnIXxKrk4CmjpSYiM/DWWfK7X1D"
			+ " " 
			+ "tgfr+R9zl2XrRbNtYU1VFuHhD+borSp8j/wszoc3mIjTvTpNfbvIDbS/ZUqCAfG7g0D3G8Up068Y"
			+ " "
			+ "6bqQsmj/HVvGfavK4kpVOEZv3ZHw2VVRZMJZi9DWY6eCJVWU45oQ1hG6EwIDAQAB";

	/**
	 * 支付插件的名称
	 */
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";

}
