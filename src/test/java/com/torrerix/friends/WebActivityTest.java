/*
 * Robolectric tests of WebActivity, a chat screen whose WebView is driven by javascript: URLs, run
 * against the socket.io server that TestHost provides. open() creates the activity and records the
 * first URL the page loads; pageHas() then steps the main looper one task at a time and records
 * every new URL, so scripts loaded between checks are not lost. joinOther() connects a second
 * socket.io client to room server1 and collects the events it receives. close() destroys the
 * activity and disconnects that client after each test. Socket replies arrive on other threads, so
 * checks wait through TestHost.waitFor.
 */
package com.torrerix.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.torrerix.friends.qihoo.R;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	/**
	 * Start of the script that inserts a system tip; tests append the text they expect after it.
	 */
	private static final String TIP = "javascript:insertMessage('兽不了','";

	private ActivityController<WebActivity> controller;
	private WebActivity activity;
	/** Every script the page has been given, in order. */
	private final List<String> page = new ArrayList<String>();
	private Socket other;

	@BeforeClass
	public static void startServer() throws Exception {
		TestHost.startServer();
	}

	@After
	public void close() {
		controller.destroy();
		if (other != null) {
			other.disconnect();
		}
	}

	private void open() {
		controller = Robolectric.buildActivity(WebActivity.class).create();
		activity = controller.get();
		// Seeding the history with the first URL lets pageHas compare each new load against the
		// last entry.
		page.add(shadowOf(activity.wv).getLastLoadedUrl());
	}

	/** Runs the main looper task by task, keeping each script the page is given. */
	private boolean pageHas(String text) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (!looper.isIdle()) {
			looper.runOneTask();
			String url = shadowOf(activity.wv).getLastLoadedUrl();
			if (url != page.get(page.size() - 1)) {
				page.add(url);
			}
		}
		for (String script : page) {
			if (script.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private void waitForPage(String text) throws InterruptedException {
		TestHost.waitFor(() -> pageHas(text));
	}

	/** Another player in room server1, keeping each event it gets. */
	private List<String> joinOther(String user) throws Exception {
		List<String> events = new CopyOnWriteArrayList<String>();
		// The server address is read from the game.server system property.
		other = IO.socket(System.getProperty("game.server"));
		other.onAnyIncoming(args -> events.add(args[0] + " " + args[1]));
		// join is emitted on every connect event, so the client rejoins server1 after any
		// reconnect.
		other.on(Socket.EVENT_CONNECT, args -> other.emit("join", user, "server1"));
		other.connect();
		// Blocking until connected puts the other player in the room before the activity opens and
		// sends its own join.
		TestHost.waitFor(other::connected);
		return events;
	}

	private String connectedUser() throws InterruptedException {
		waitForPage("已连接,可以开始聊天了!");
		// userName is filled in asynchronously and may lag behind the connected notice, so it is
		// awaited separately.
		TestHost.waitFor(() -> activity.userName != null);
		return activity.userName;
	}

	/** The page's side: the interface its script calls. */
	private WebActivity.JavaScriptInterface jsInterface() {
		return (WebActivity.JavaScriptInterface) shadowOf(activity.wv).getJavascriptInterface("JSInterface");
	}

	private void feed(String json) throws Exception {
		// Calls the activity's event handler directly with the same payload shape as a server
		// sysfeed, skipping the socket.
		activity.on("sysfeed", new JSONObject().put("message", json));
	}

	@Test
	public void chatsWithTheOtherPlayersInTheRoom() throws Exception {
		List<String> bob = joinOther("Bob");
		open();
		assertEquals("file:///android_asset/index.html", page.get(0));
		assertTrue(pageHas(TIP + "连接中..."));
		String me = connectedUser();
		assertTrue(me.matches("Player\\d+"));

		jsInterface().sendMessage("it's", true);
		// The sender's own message appears at once under a local label, with the apostrophe
		// HTML-escaped.
		assertTrue(pageHas("insertMessage('我','it&#39;s',true,true,false)"));
		TestHost.waitFor(() -> bob.contains("user message {\"user\":\"" + me + "\",\"message\":\"it's\"}"));
		// The server relays the text to Bob as JSON and echoes it back under the sender's name,
		// with a leading space.
		waitForPage("insertMessage('" + me + "',' it&#39;s',true,true,false)");

		other.emit("user message", "hello");
		waitForPage("insertMessage('Bob',' hello',true,false,false)");
		other.emit("user message", "<b>hi</b>");
		// Markup in chat text reaches the page escaped, so it shows as text.
		waitForPage("insertMessage('Bob',' &lt;b&gt;hi&lt;/b&gt;',true,false,false)");

		// A feed emitted by another client is forwarded by the server; the number after the "jy_"
		// prefix of uid appears in the player label.
		other.emit("sysfeed", new JSONObject().put("message",
				"{\"type\":2,\"no\":4,\"a1\":\"Bob\",\"a2\":\"Dragon\",\"uid\":\"jy_12345\"}"));
		waitForPage(TIP + "玩家<span style=\"color:#F0F;\">Bob(九游玩家12345)</span>抽到了传说级小伙伴"
				+ "<span style=\"color:#F0F;\">Dragon</span>，这是走了狗屎运吗?<img");

		activity.findViewById(R.id.close).performClick();
		assertTrue(activity.isFinishing());
		// Closing finishes the activity and the server announces leave to the room.
		TestHost.waitFor(() -> bob.contains("leave {\"user\":\"" + me + "\"}"));
	}

	@Test
	public void feedsFillInTheirTemplate() throws Exception {
		open();
		connectedUser();

		// an unknown feed number is skipped; two feeds in a row both reach the page, names as text
		feed("{\"type\":1,\"no\":26,\"a1\":\"Ann\",\"uid\":\"jy_7\"}");
		feed("{\"type\":1,\"no\":22,\"a1\":\"<i>Ann</i>\",\"uid\":\"jy_7\"}");
		feed("{\"type\":1,\"no\":23,\"a1\":\"Ann\",\"uid\":\"uc_8\"}");
		assertTrue(pageHas("玩家<span style=\"color:#F0F;\">&lt;i&gt;Ann&lt;/i&gt;(九游玩家7)</span>升到了60级"));
		assertTrue(pageHas("玩家<span style=\"color:#F0F;\">Ann(九游玩家8)</span>升到了70级"));

		// Type 3 labels both players, using uid for a1 and eid for a2.
		feed("{\"type\":3,\"no\":21,\"a1\":\"P1\",\"a2\":\"P2\",\"a3\":\"5\",\"uid\":\"jy_1\",\"eid\":\"jy_2\"}");
		assertTrue(pageHas("玩家<span style=\"color:#F0F;\">P1(九游玩家1)</span>在竞技场战胜了"
				+ "<span style=\"color:#F0F;\">P2(九游玩家2)</span>，目前排<span style=\"color:#F0F;\">5</span>位。"));

		// Type 99 shows a99 as given, as a tip with a face image.
		feed("{\"type\":99,\"a99\":\"维护公告\"}");
		assertTrue(pageHas(TIP + "维护公告<img src=\"file:///android_asset/images/face003.png\"/>',true,false,true)"));
	}

	@Test
	public void reconnectsWhenTheServerIsDown() throws Exception {
		// The server is stopped before opening so the first connect fails; finally restarts it
		// even if the wait fails, leaving it up for the other tests.
		TestHost.stopServer();
		try {
			open();
			waitForPage("与服务器断开连接,正在重新连接...");
		} finally {
			TestHost.startServer();
		}
		// Once the server is back, the activity reconnects without help.
		connectedUser();
	}

	@Test
	public void keysSendAndLeave() throws Exception {
		open();
		connectedUser();

		activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Enter does not send directly; it asks the page to run its send() script.
		assertEquals("javascript:send()", shadowOf(activity.wv).getLastLoadedUrl());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());

		// After Back, a send no longer reaches the server and the page shows the disconnected
		// notice instead.
		jsInterface().sendMessage("hi", true);
		assertTrue(pageHas("insertMessage('我','与服务器断开连接,正在重新连接..."));
	}
}
