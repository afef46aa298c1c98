/*
 * Request codes offset from BASE_ID; as compile-time constants RQF_PAY is 1 and RQF_INSTALL_CHECK
 * is 2.
 */
package com.torrerix.friends;

public final class AlixId {

	/**
	 * 支付的request code
	 */
	public static final int RQF_PAY = AlixId.BASE_ID + 1;
	/**
	 * 安装安全支付服务
	 */
	public static final int RQF_INSTALL_CHECK = AlixId.BASE_ID + 2;

	public static final int BASE_ID = 0x0;

}
