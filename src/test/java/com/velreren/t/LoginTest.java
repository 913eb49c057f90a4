/*
 * These tests drive the login screen by typing into its two fields and tapping login. A seeded
 * account must reach the main tabs, set BaseApplication.uid, hold a server session for 1001 and
 * store the session id, but not the password, in the "QT_FILES" preferences. Empty fields are
 * refused by a toast before any request. A wrong password shows the server's message and leaves
 * the screen in place.
 */
package com.velreren.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.velreren.t.utility.BaseApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Rule
	public final AppDriver app = new AppDriver();

	private LoginActivity logIn(String email, String pwd) {
		LoginActivity login = app.launch(LoginActivity.class);
		((EditText) login.findViewById(R.id.account_edt_email)).setText(email);
		((EditText) login.findViewById(R.id.account_edt_psw)).setText(pwd);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void seededAccountLogsInAndStoresTheSession() {
		LoginActivity login = logIn("alice@example.com", "alice123");
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand back the intent it polled for.
		app.until(() -> (next[0] = app.nextIntent()) != null);
		assertEquals(QitanTabActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("1001", BaseApplication.uid);
		assertEquals(Integer.valueOf(1001), app.server.sessions.get(BaseApplication.sessionid));
		assertEquals(BaseApplication.sessionid,
				login.getSharedPreferences("QT_FILES", 0).getString("ACCOUNT_SESSIONID", null));
		assertFalse(login.getSharedPreferences("QT_FILES", 0).contains("ACCOUNT_PASSWORD"));
	}

	@Test
	public void emptyFieldsAreRefusedBeforeAnyRequest() {
		logIn("", "x");
		assertEquals("请输入帐户", ShadowToast.getTextOfLatestToast());
		logIn("alice@example.com", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// Lets any started request finish, so an empty sessions map proves none was sent.
		app.settle();
		assertEquals(0, app.server.sessions.size());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		logIn("alice@example.com", "nope");
		app.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(app.nextIntent());
	}
}
