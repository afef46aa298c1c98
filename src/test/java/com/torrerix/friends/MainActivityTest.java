/*
 * Robolectric tests that drive MainActivity's login screen through its views, against a test
 * server that TestHost starts once for the class. Each test builds a fresh activity with open(),
 * clicks buttons or sets text, and then checks view visibility, field errors, toasts, the
 * "user_info" shared preferences and TestHost.gameLog(). The server and its log are shared by
 * every test, so a test either reads only the latest log entry or compares the size against a mark
 * taken before acting. A successful login is recognised by the activity finishing.
 */
package com.torrerix.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torrerix.friends.qihoo.R;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		TestHost.startServer();
	}

	private static MainActivity open() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static EditText field(MainActivity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	/** One-key register, then logs in from the panel; returns {account, password}. */
	private static String[] registerAndLogIn(MainActivity activity) throws Exception {
		activity.findViewById(R.id.onekeyregister).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.login_form).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.onekey).getVisibility());
		// Each shown value carries a three-character lead before the generated text, so
		// substring(3) keeps just the account or password that later login and log checks compare
		// against.
		String account = field(activity, R.id.account).getText().toString().substring(3);
		String password = field(activity, R.id.onekeypassword).getText().toString().substring(3);
		activity.findViewById(R.id.loginnow).performClick();
		// Finishing is the only sign of a successful login the tests rely on; a rejected login
		// leaves the activity open.
		assertTrue(activity.isFinishing());
		return new String[]{account, password};
	}

	private static SharedPreferences prefs(MainActivity activity) {
		return activity.getSharedPreferences("user_info", MainActivity.MODE_PRIVATE);
	}

	private static void logIn(MainActivity activity, String account, String password) {
		field(activity, R.id.email).setText(account);
		field(activity, R.id.password).setText(password);
		activity.findViewById(R.id.sign_in_button).performClick();
	}

	@Test
	public void oneKeyRegisterShowsANewAccountAndLogsInWithIt() throws Exception {
		MainActivity activity = open();
		// The log size is taken before registering so that the check at the end proves exactly one
		// entry was added for this login.
		int mark = TestHost.gameLog().size();
		String[] account = registerAndLogIn(activity);

		assertTrue(account[0].matches("[a-z0-9]{8}"));
		assertTrue(account[1].matches("[a-z0-9]{6}"));
		assertEquals(account[0], prefs(activity).getString("account", null));
		assertEquals(account[1], prefs(activity).getString("password", null));
		List<String> log = TestHost.gameLog();
		// The host records the account as openid and the password as openkey, so both generated
		// values must reach the server unchanged.
		assertEquals("showTipDialog 31 {\"openid\":\"" + account[0] + "\",\"openkey\":\"" + account[1] + "\"}",
				log.get(log.size() - 1));
		assertEquals(mark + 1, log.size());
	}

	@Test
	public void changedPasswordIsTheOneLoggedInWith() throws Exception {
		MainActivity activity = open();
		activity.findViewById(R.id.onekeyregister).performClick();
		EditText password = field(activity, R.id.onekeypassword);
		// The generated password is read-only until change-password is clicked.
		assertFalse(password.isEnabled());

		activity.findViewById(R.id.changepassword).performClick();
		assertTrue(password.isEnabled());
		// Enabling the field also clears it and flags it with password_error until a replacement
		// is typed.
		assertEquals("", password.getText().toString());
		assertEquals(activity.getString(R.string.password_error), password.getError().toString());

		password.setText("newpass1");
		activity.findViewById(R.id.loginnow).performClick();

		assertTrue(activity.isFinishing());
		assertEquals("newpass1", prefs(activity).getString("password", null));
		List<String> log = TestHost.gameLog();
		assertTrue(log.get(log.size() - 1).endsWith("\"openkey\":\"newpass1\"}"));
	}

	@Test
	public void formLoginChecksThePasswordAndForgetsItWhenNotRemembered() throws Exception {
		String[] account = registerAndLogIn(open());

		MainActivity wrong = open();
		// Appending "x" keeps a registered account but breaks its password, so the rejection must
		// appear as a toast without finishing.
		logIn(wrong, account[0], account[1] + "x");
		assertFalse(wrong.isFinishing());
		assertEquals("账号或者密码错误", ShadowToast.getTextOfLatestToast());

		MainActivity right = open();
		((CheckBox) right.findViewById(R.id.rememberpassword)).setChecked(false);
		logIn(right, account[0], account[1]);
		assertTrue(right.isFinishing());
		assertEquals(account[0], prefs(right).getString("account", null));
		assertEquals("", prefs(right).getString("password", null));
	}

	@Test
	public void rememberedAccountIsFilledInOnOpen() {
		MainActivity first = open();
		// commit() writes synchronously, so the second activity already sees both values when it
		// fills its fields on open.
		prefs(first).edit().putString("account", "player01").putString("password", "secret").commit();

		MainActivity activity = open();
		assertEquals("player01", field(activity, R.id.email).getText().toString());
		assertEquals("secret", field(activity, R.id.password).getText().toString());
	}

	@Test
	public void invalidFormsShowTheirErrorAndSendNothing() throws Exception {
		MainActivity activity = open();
		int mark = TestHost.gameLog().size();

		// One activity is reused; each attempt replaces the previous error, checking password
		// emptiness first, then password length.
		logIn(activity, "player01", "");
		assertEquals(activity.getString(R.string.error_field_required), field(activity, R.id.password).getError().toString());

		logIn(activity, "player01", "abc");
		assertEquals(activity.getString(R.string.error_invalid_password), field(activity, R.id.password).getError().toString());

		// With a six-character password accepted, the five-character account is flagged instead
		// and the stale password error is cleared.
		logIn(activity, "playr", "abcdef");
		assertEquals(activity.getString(R.string.account_error), field(activity, R.id.email).getError().toString());
		assertNull(field(activity, R.id.password).getError());

		assertFalse(activity.isFinishing());
		// No toast and an unchanged log size show that none of the three invalid forms reached the
		// server.
		assertNull(ShadowToast.getLatestToast());
		assertEquals(mark, TestHost.gameLog().size());
	}

	@Test
	public void listedWordsClearAFieldAndTheOneKeyPasswordTakesLettersAndDigits() {
		MainActivity activity = open();
		for (int id : new int[]{R.id.email, R.id.password, R.id.account, R.id.onekeypassword}) {
			// Text that contains a listed word is cleared completely, not just trimmed, in each of
			// the four fields.
			field(activity, id).setText("abc傻逼");
			assertEquals("", field(activity, id).getText().toString());
		}
		field(activity, R.id.email).setText("player01");
		assertEquals("player01", field(activity, R.id.email).getText().toString());

		EditText password = field(activity, R.id.onekeypassword);
		password.setText("abc1");
		// A character other than a letter or digit is refused, so "abc1!" stays "abc1".
		password.append("!");
		assertEquals("abc1", password.getText().toString());
	}
}
