/*
 * Replacement for the rest of the socket.io client library: hands on to io.socket's client.
 * It does not retry on its own: a connection that cannot be made is reported through
 * IOCallback.onError, and the app reconnects by itself.
 */
package com.torrerix.io.socket;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.Arrays;

public class SocketIO {
	private final Socket socket;

	public SocketIO(String url) throws MalformedURLException {
		IO.Options options = new IO.Options();
		options.reconnection = false;
		try {
			socket = IO.socket(url, options);
		} catch (URISyntaxException e) {
			throw new MalformedURLException(e.getMessage());
		}
	}

	public void connect(IOCallback callback) {
		socket.on(Socket.EVENT_CONNECT, args -> callback.onConnect());
		socket.on(Socket.EVENT_DISCONNECT, args -> callback.onDisconnect());
		socket.on(Socket.EVENT_CONNECT_ERROR, args -> callback.onError(
				new SocketIOException("connection failed", (Throwable) args[0])));
		socket.onAnyIncoming(args -> callback.on((String) args[0], null,
				Arrays.copyOfRange(args, 1, args.length)));
		socket.connect();
	}

	public void emit(String event, Object... args) {
		socket.emit(event, args);
	}

	public void disconnect() {
		socket.disconnect();
	}
}
