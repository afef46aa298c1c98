package com.torrerix.friends;

/**
 * Java side of the bridge to the native game.
 */
public class JniHelper {
	static {
		System.loadLibrary("game");
	}

	/**
	 * Hands a message to the game; type tells the game what it is ("31": login result).
	 */
	public static native void showTipDialog(String msg, String type);
}
