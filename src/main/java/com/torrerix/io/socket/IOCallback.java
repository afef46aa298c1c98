package com.torrerix.io.socket;

import org.json.JSONObject;

/**
 * IOCallback handles events from a socket connection.
 * <br/>
 * <br/>
 * There are two types of message callbacks: string and JSON. {@link #onMessage(String, IOAcknowledge)} 
 * is passed simple string messages whereas {@link #onMessage(JSONObject, IOAcknowledge)} is 
 * passed JSON objects.
 * <br/>
 * <br/>
 * The acknowledge parameter is an optional object that can be used to confirm
 * that a message has been received, by calling IOAcknowledge.ack(...).
 */
public interface IOCallback {
	
	/**
	 * Callback method executed when a string message is received.
	 * @param data String data received over socket.
	 * @param ack Acknowledge request to be sent or 'null' if not defined
	 *  or confirmation is not needed.
	 *   
	 */
	public void onMessage(String data, IOAcknowledge ack);
	
	/**
	 * Callback method executed when a JSON message is received.
	 * @param json JSONObject received over socket.
	 * @param ack Acknowledge request to be sent or 'null' if not defined
	 *  or confirmation is not needed.
	 *  
	 */
	public void onMessage(JSONObject json, IOAcknowledge ack);
	
	/**
	 * Callback method executed when an event is received
	 * @param event The name of the event
	 * @param ack Acknowledge request to be sent or 'null' if not defined
	 *  or confirmation is not needed.
	 * @param args Array of arguments (arguments count and types may vary)
	 */
	public void on(String event, IOAcknowledge ack, Object... args);
	
	/**
	 * Connection is ready for communication.
	 */
	public void onConnect();
	
	/**
	 * Connection terminated.
	 */
	public void onDisconnect();
	

	/**
	 * Called when an error occurs.
	 */
	public void onError(SocketIOException socketIOException);
}
