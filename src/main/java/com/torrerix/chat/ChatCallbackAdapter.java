/*
 * Callback contract for a chat connection: named events with JSON data, JSON or text messages, a
 * JSONArray callback that may throw JSONException, and connection state changes.
 */
package com.torrerix.chat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface ChatCallbackAdapter {
	public void on(String dispatchType, JSONObject arg);
	public void onMessage(JSONObject arg);
	public void onMessage(String arg);
	public void callback(JSONArray args) throws JSONException;
	public void onConnectFailure();
	public void onConnect();
	public void onDisconnect();
}
