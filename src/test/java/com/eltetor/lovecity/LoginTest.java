package com.eltetor.lovecity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltetor.lovecity.util.SPUtil;
import com.selvorix.app.appwww.R;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private MainActivity main;

	@Before
	public void mainScreen() throws Exception {
		TestSupport.startServer();
		main = TestSupport.startMain();
	}

	/** LoginActivity as the main screen's login button starts it. */
	private LoginActivity login() {
		main.findViewById(R.id.loginImageView).performClick();
		return Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static void type(LoginActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.nameEditText)).setText(name);
		((EditText) login.findViewById(R.id.passwdEditText)).setText(password);
	}

	private View firstLeftRow() {
		return ((LinearLayout) main.findViewById(R.id.addRow)).getChildAt(0);
	}

	@Test
	public void emptyNameAndWrongPasswordToast() {
		LoginActivity login = login();
		type(login, "  ", "demo123");
		TestSupport.touch(login.findViewById(R.id.loginImageButton));
		assertEquals(login.getString(R.string.usernamecannotbeempty), ShadowToast.getTextOfLatestToast());

		type(login, "demo", "wrong");
		TestSupport.touch(login.findViewById(R.id.loginImageButton));
		TestSupport.waitFor(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
		assertNotEquals("1", SPUtil.getValue(login, "logined"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void rightLoginSavesUserRemembersAndRebuildsChangedMenus() {
		LoginActivity login = login();
		ImageView remember = login.findViewById(R.id.remeberImageView);
		// not clickable: on a device only the touch-down of a tap reaches it
		TestSupport.press(remember, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.setting_marquee_round_selected,
				shadowOf(remember.getDrawable()).getCreatedFromResId());
		main.setLeftMenu(new ArrayList<>(main.getLeftMenu().subList(0, 1)));
		View before = firstLeftRow();
		type(login, "demo", "demo123");
		TestSupport.touch(login.findViewById(R.id.loginImageButton));
		TestSupport.waitFor(login::isFinishing);
		assertEquals(login.getString(R.string.successfullogin), ShadowToast.getTextOfLatestToast());
		assertTrue(SPUtil.getValue(login, "token").length() > 0);
		assertEquals("demo", SPUtil.getValue(login, "username"));
		assertEquals(TestSupport.BASE + "/images/avatar.png", SPUtil.getValue(login, "avatar"));
		assertEquals("1", SPUtil.getValue(login, "logined"));
		assertEquals("1", SPUtil.getValue(login, "remeber"));
		TestSupport.waitFor(() -> firstLeftRow() != null && firstLeftRow() != before);
		assertEquals(3, ((LinearLayout) main.findViewById(R.id.addRow)).getChildCount());
		assertEquals("demo", ((EditText) login().findViewById(R.id.nameEditText)).getText().toString());
	}

	@Test
	public void registerAndForgotPasswordOpenTheirPages() {
		LoginActivity login = login();
		TestSupport.touch(login.findViewById(R.id.registTextView));
		Intent page = shadowOf(login).getNextStartedActivity();
		assertEquals(PublicWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(TestSupport.BASE + "/pages/register/", page.getStringExtra("aboutUrl"));
		assertTrue(login.isFinishing());

		login = login();
		TestSupport.touch(login.findViewById(R.id.forgotpasswd_button));
		assertEquals(TestSupport.BASE + "/pages/forget/", shadowOf(login).getNextStartedActivity().getStringExtra("aboutUrl"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void menusWithAMissingFieldLeaveMainScreenAsItWas() throws Exception {
		LoginActivity login = login();
		View before = firstLeftRow();
		Method parser = LoginActivity.class.getDeclaredMethod("parserStr", String.class);
		parser.setAccessible(true);
		parser.invoke(login, "{\"data\":{\"leftMenu\":[{\"id\":1,\"title\":\"A\"}]}}");
		assertSame(before, firstLeftRow());
		assertEquals(3, main.getLeftMenu().size());
	}
}
