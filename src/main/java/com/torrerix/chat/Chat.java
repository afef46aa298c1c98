/*
 * Runs as its own thread to open a socket.io connection to Constant.game_server, then relays every
 * connection change, message and named event to the ChatCallbackAdapter, while join, leave and
 * sendMessage emit on that same socket. The socket exists only once run has begun, so those three
 * calls must come after the thread has started; a connection error is printed and reported as
 * onConnectFailure.
 */
package com.torrerix.chat;

import java.net.MalformedURLException;

import org.json.JSONObject;

import com.torrerix.friends.Constant;
import com.torrerix.io.socket.IOAcknowledge;
import com.torrerix.io.socket.IOCallback;
import com.torrerix.io.socket.SocketIO;
import com.torrerix.io.socket.SocketIOException;

/**
 * 聊天连接: connects to the game server's chat and hands its events to the adapter.
 */
public class Chat extends Thread implements IOCallback {
	private SocketIO socket;
	private ChatCallbackAdapter callback;
	private String room;

	public Chat(ChatCallbackAdapter callback, String room) {
		this.callback = callback;
		this.room = room;
	}

	@Override
	public void run() {
		try {
			socket = new SocketIO(Constant.game_server);
			socket.connect(this);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public void join(String user) {
		socket.emit("join", user, room);
	}

	public void leave(String user) {
		socket.emit("leave", user);
		socket.disconnect();
	}

	public void sendMessage(String message) {
		socket.emit("user message", message);
	}

	public void onMessage(String data, IOAcknowledge ack) {
		callback.onMessage(data);
	}

	public void onMessage(JSONObject json, IOAcknowledge ack) {
		callback.onMessage(json);
	}

	public void on(String event, IOAcknowledge ack, Object... args) {
		// Passes on only the event's first argument, read as a JSON object.
		callback.on(event, (JSONObject) args[0]);
	}

	public void onConnect() {
		callback.onConnect();
	}

	public void onDisconnect() {
		callback.onDisconnect();
	}

	public void onError(SocketIOException socketIOException) {
		socketIOException.printStackTrace();
		callback.onConnectFailure();
	}
}
