/*
 * Plain mutable holder pairing a dialog title with its message text.
 */
package com.torrerix.friends;

public class DialogMessage {
	public String title;
	public String msg;
}
