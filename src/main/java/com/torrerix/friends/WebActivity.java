/*
 * Runs a full-screen, landscape chat screen that shows messages in a local HTML page inside a
 * WebView and relays a Chat connection's events into it. Chat callbacks turn events into Messages
 * for messageHandler, whose handleMessage parses them by what-code and builds HTML; JsAppend then
 * wraps that HTML in a javascript: URL stored in jsStr, and insertMessage loads it through
 * mHandler. The page sends text back through the JSInterface object. The connection starts in
 * onCreate, is rebuilt on connect failure, and is dropped by disconnect on back, close or destroy.
 */
package com.torrerix.friends;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.torrerix.chat.Chat;
import com.torrerix.chat.ChatCallbackAdapter;
import com.torrerix.friends.qihoo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends Activity implements ChatCallbackAdapter {

	ImageButton close;
	Handler mHandler = new Handler();
	/**
	 * Last built script, shared by JsAppend and insertMessage; showContacts replays it.
	 */
	public String jsStr;
	public String userName;

	WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.activity_web);

		wv = (WebView) this.findViewById(R.id.web_chat);
		WebSettings webSettings = wv.getSettings();

		// Zoom follows screen density: hdpi gives FAR, mdpi gives MEDIUM, and every other density,
		// such as xhdpi, gives CLOSE.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		}
		JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this);
		webSettings.setJavaScriptEnabled(true);
		// The page reaches showContacts and sendMessage through this name.
		wv.addJavascriptInterface(myJavaScriptInterface, "JSInterface");
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.loadUrl("file:///android_asset/index.html");

		// Called from onCreate, so this is the main looper and handleMessage runs on the UI
		// thread.
		Looper looper = Looper.myLooper();
		messageHandler = new MessageHandler(looper);

		// Must come after messageHandler is created, since onConnect and on() post to it.
		this.connect();

		close = (ImageButton) this.findViewById(R.id.close);

		close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				WebActivity.this.disconnect();
				WebActivity.this.finish();
			}
		});
	}

	public void insertMessage() {
		// Captured now so a later JsAppend that overwrites jsStr cannot change the script already
		// posted.
		final String js = jsStr;
		mHandler.post(new Runnable() {

			public void run() {
				wv.loadUrl(js);
			}
		});
	}

	// Escapes text placed inside a single-quoted JavaScript string literal
	private static String escapeJs(String s) {
		if (s == null) {
			return null;
		}
		// Backslashes go first so the ones added for quotes are not doubled again: it's becomes
		// it\'s.
		return s.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * Booleans print as JavaScript literals, e.g. ("a","b",true,false,true) gives
	 * javascript:insertMessage('a','b',true,false,true).
	 */
	public synchronized void JsAppend(String uName, String msg, boolean isTip, boolean isOwn,
			boolean isServer) {
		jsStr = "javascript:insertMessage('" + escapeJs(uName) + "','" + escapeJs(msg) + "',"
				+ isTip + "," + isOwn + "," + isServer + ")";
		insertMessage();
	}
	
	public void addServerTip(String msg){
		JsAppend("兽不了",msg,true,false,true);
	}
	
    public void addUserTip(String user, String msg,boolean isOwn){
    	// htmlEncode leaves braces, brackets and dashes alone, so "{-[face012]-}" survives
    	// encoding and becomes an img tag for face012.png.
    	msg = TextUtils.htmlEncode(msg).replace("{-[face", "<img src=\"file:///android_asset/images/face")
        		.replace("]-}", ".png\"/>");
    	JsAppend(TextUtils.htmlEncode(user),msg,true,isOwn,false);
	}

	// chat
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				// Splits at the first colon; on() builds "user: message", so the message part
				// keeps a leading space.
				String mUser = msg.obj.toString().substring(0,
						msg.obj.toString().indexOf(":"));
				String mMessage = msg.obj.toString().substring(
						msg.obj.toString().indexOf(":") + 1,
						msg.obj.toString().length());

				boolean isOwn = false;
				// userName is set in onConnect, so a line from this client's own name is drawn as
				// its own.
				if (mUser.equals(userName)) {
					isOwn = true;
				}
				addUserTip(mUser, mMessage, isOwn);
				break;
			case 3:
				JSONObject jo;
				try {
					jo = new JSONObject(msg.obj.toString());
					String feed = "";
					int type = jo.getInt("type");
					// A type other than 99 is the number of fields a1..aN to put into the template
					// fetched by number no.
					if (type != 99) {
						int no = jo.getInt("no");
						StringFeed sf = new StringFeed();
						feed = sf.GETFEED(no);
						for (int i = 1; i <= type; i++) {
							String str = jo.getString("a" + i);
							if (i == 1) {
								// The first field gets the uid with its first three characters cut
								// off; a uid shorter than three throws and is caught below.
								str = str
										+ "(九游玩家"
										+ jo.getString("uid").substring(
												3,
												jo.getString("uid").length())
										+ ")";
							}

							// Template 21 also tags its second field with the eid.
							if (no == 21 && i == 2) {
								str = str
										+ "(九游玩家"
										+ jo.getString("eid").substring(
												3,
												jo.getString("eid").length())
										+ ")";
							}
							// Each field is encoded and shown in magenta in place of its {-aN-}
							// marker.
							str = "<span style=\"color:#F0F;\">" + TextUtils.htmlEncode(str)
									+ "</span>";

							feed = feed.replace("{-a" + i + "-}", str);
						}
						addServerTip(feed
								+ "<img src=\"file:///android_asset/images/face003.png\"/>");
					} else {
						// Type 99 shows the a99 text as it is, with no encoding.
						feed = jo.getString("a99");
						addServerTip(feed
								+ "<img src=\"file:///android_asset/images/face003.png\"/>");
					}
				} catch (JSONException | IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				break;
			default:
				
				// Covers what 1 from onConnect, whose text is already HTML.
				addServerTip(msg.obj.toString());
				break;
			}
		}
	};

	private Chat chat;
	Handler messageHandler;

	public void connect() {
		String msg = "连接中...";
		addServerTip(msg+"<img src=\"file:///android_asset/images/face202.png\"/>");
		// Set before each Chat is built.
		System.setProperty("java.net.preferIPv6Addresses", "false");
		chat = new Chat(this, "server1");
		this.chat.start();
	}

	public void reconnect() {
		String msg = "与服务器断开连接,正在重新连接...";
		addServerTip(msg+"<img src=\"file:///android_asset/images/face266.png\"/>");
		// The old Chat is dropped and a new one started with the same "server1" argument.
		chat = null;
		System.setProperty("java.net.preferIPv6Addresses", "false");
		chat = new Chat(this, "server1");
		chat.start();
	}

	public void disconnect() {
		if (chat != null) {
			// Only a name set by onConnect is sent to leave.
			if (userName != null && !"".equals(userName)) {
				chat.leave(userName);
			}
			this.chat = null;
		}
	}

	@Override
	protected void onDestroy() {
		this.disconnect();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键被按下
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.disconnect();
			this.finish();
			return true;
		}
		// ENTER键
		else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			// Enter calls the page's send() and is still passed on to super.
			wv.loadUrl("javascript:send()");
		}
		return super.onKeyDown(keyCode, event);
	}

	public void callback(JSONArray arr) throws JSONException {

	}

	public void on(String event, JSONObject data) {
		try {
			// Announcement and leave events show nothing.
			if (event.equals("user message")) {
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = data.getString("user") + ": "
						+ data.getString("message");
				messageHandler.sendMessage(msg);

			} else if (event.equals("sysfeed")) {
				Message msg = Message.obtain();
				msg.what = 3;
				msg.obj = data.getString("message");
				messageHandler.sendMessage(msg);

			} else if (event.equals("announcement")) {
				if (data.getString("action") != null) {
					if (data.getString("action").equals("connected")) {
					}

				}
			} else if (event.equals("leave")) {

			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	public void onMessage(JSONObject json) {
	}

	public void onMessage(String data) {
	}

	public void onConnect() {
		// what 1 goes to the default branch of handleMessage.
		Message msg2 = Message.obtain();
		msg2.what = 1;
		String msg = "已连接,可以开始聊天了!";
		msg2.obj = msg+"<img src=\"file:///android_asset/images/face248.png\"/>";
		messageHandler.sendMessage(msg2);
		// A new name from the current time is made on each connect and then joined.
		userName = "Player" + System.currentTimeMillis();
		if (chat != null && userName != null) {
			chat.join(userName);
		}
	}

	public void onDisconnect() {
	}

	// 服务器断开连接
	public void onConnectFailure() {
		// Each failure starts a new connection at once, with no delay or limit.
		this.reconnect();
	}

	public class JavaScriptInterface {
        Context mContext;
       
        JavaScriptInterface(Context c) {
                mContext = c;
        }

        /** Runs the last prepared JavaScript insert again */
        public void showContacts() {
        	WebActivity.this. insertMessage();
        }

        public void sendMessage(String msg,boolean isOwn) {
    		// The raw text goes to the server; only the encoded copy is shown. With no connection,
    		// a reconnect notice is shown in its place and nothing is sent.
    		String text = msg;
    		msg = TextUtils.htmlEncode(msg)
    		.replace("{-[face", "<img src=\"file:///android_asset/images/face")
    		.replace("]-}", ".png\"/>");
    		if (chat == null) {
    			msg = "与服务器断开连接,正在重新连接..."+"<img src=\"file:///android_asset/images/face266.png\"/>";
    		} else {
    			chat.sendMessage(text);
    		}
    		JsAppend("我", msg, true, isOwn, false);

        }

       
    }

}
