/*
 * Replacement for the socket.io client library's exception: a connection that failed.
 */
package com.torrerix.io.socket;

import java.io.IOException;

public class SocketIOException extends IOException {
	public SocketIOException(String message, Throwable cause) {
		super(message, cause);
	}
}
