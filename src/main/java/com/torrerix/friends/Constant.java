package com.torrerix.friends;

public class Constant {
	/**
	 * 获得产品交易数据的URL
	 */
	public static final String server_url = "https://msp.alipay.com/x.htm";
	/**
	 * 游戏服务器地址 (登录、注册和聊天); the JVM property game.server points it elsewhere
	 */
	public static final String game_server = System.getProperty("game.server", "http://203.0.113.10");
}
