package com.velreren.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velreren.t.ota.LoadAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final AppDriver app = new AppDriver();

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void withoutSessionStartGoesToLogin() {
		app.launch(LoadAct.class);
		Intent[] next = new Intent[1];
		app.until(() -> (next[0] = app.nextIntent()) != null);
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(1, app.server.initCalls);
	}
}
