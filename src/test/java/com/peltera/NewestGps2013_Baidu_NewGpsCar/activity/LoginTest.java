/*
 * Checks LoginTabhostActivity and its LoginActivity tabs against the test server. Tab 0 logs in
 * with an account and tab 1 with a number. Success starts MainTabhostActivity and fills appData.
 * logIn fills the shown tab and taps log in, and waitForToastOrStart waits for either a toast or a
 * started activity. The tests also cover the remembered password, the address saved in
 * SettingActivity, server refusals, checks made before any call, and the exit question on back.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.AppTestBase;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.host.Host;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	/**
	 * setup takes the launcher through create, start and resume, so its tabs exist before they are
	 * switched or read.
	 */
	private LoginTabhostActivity launcher() {
		return Robolectric.buildActivity(LoginTabhostActivity.class).setup().get();
	}

	/** Fills the shown login tab and taps log in; returns that tab's screen. */
	private LoginActivity logIn(LoginTabhostActivity tabs, int tab, String account, String password, boolean remember) {
		tabs.getTabHost().setCurrentTab(tab);
		LoginActivity login = (LoginActivity) tabs.getCurrentActivity();
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		((CheckBox) login.findViewById(R.id.login_checkbox_remember)).setChecked(remember);
		// Only the click is made here. Callers wait for the outcome themselves, since empty fields
		// or no network are answered at once without a call.
		login.findViewById(R.id.login_btn_login).performClick();
		return login;
	}

	private void waitForToastOrStart() throws Exception {
		// Either outcome ends the wait: a toast for a refusal or failure, or a started activity
		// for a success.
		Host.waitFor(10000, () -> ShadowToast.getLatestToast() != null || shadowOf(app).peekNextStartedActivity() != null);
	}

	@Test
	public void accountLoginOpensMainScreen() throws Exception {
		LoginActivity login = logIn(launcher(), 0, "demo", "123456", false);
		waitForToastOrStart();
		// An account login starts the main screen and sets login type 0, user 1 and time zone
		// 8:00.
		startedActivity(MainTabhostActivity.class);
		assertEquals(0, appData.getLoginType());
		assertEquals(1, appData.getUserID());
		assertEquals("8:00", appData.getTimeZone());
		// The login screen finishes once the main screen is started.
		assertTrue(login.isFinishing());
	}

	@Test
	public void numberLoginKeepsTheDevice() throws Exception {
		logIn(launcher(), 1, "13912345678", "888888", false);
		waitForToastOrStart();
		startedActivity(MainTabhostActivity.class);
		// A number login sets type 1 and keeps the device of that number, 106, with its name.
		assertEquals(1, appData.getLoginType());
		assertEquals(106, appData.getDeviceID());
		assertEquals("Car 06", appData.getDeviceName());
		assertEquals("8:00", appData.getTimeZone());
	}

	@Test
	public void rememberedPasswordFillsTheTabNextTime() throws Exception {
		logIn(launcher(), 1, "13912345678", "888888", true);
		waitForToastOrStart();
		LoginTabhostActivity again = launcher();
		// Remembering also keeps the tab used, so the next launcher opens tab 1 with both fields
		// filled and the box checked.
		assertEquals("second start opens the tab used last", 1, again.getTabHost().getCurrentTab());
		LoginActivity byNumber = (LoginActivity) again.getCurrentActivity();
		assertEquals("13912345678", ((EditText) byNumber.findViewById(R.id.login_account)).getText().toString());
		assertEquals("888888", ((EditText) byNumber.findViewById(R.id.login_password)).getText().toString());
		assertTrue(((CheckBox) byNumber.findViewById(R.id.login_checkbox_remember)).isChecked());

		// Activities started by the first login are cleared before logging in again.
		shadowOf(app).clearNextStartedActivities();
		logIn(again, 1, "13912345678", "888888", false);
		waitForToastOrStart();
		// Logging in with remember unchecked clears the stored fields, so a later launcher shows
		// an empty account.
		LoginActivity cleared = (LoginActivity) launcher().getCurrentActivity();
		assertEquals("", ((EditText) cleared.findViewById(R.id.login_account)).getText().toString());
	}

	@Test
	public void settingsAddressIsUsedByLogin() throws Exception {
		LoginActivity login = (LoginActivity) launcher().getCurrentActivity();
		login.findViewById(R.id.login_btn_setting).performClick();
		SettingActivity setting = startedActivity(SettingActivity.class).setup().get();
		// The settings screen shows the address in use, here the local test server's port.
		assertEquals("127.0.0.1:" + server.getPort(), ((EditText) setting.findViewById(R.id.setting_ip)).getText().toString());
		// a closed port: the login then cannot reach the host
		((EditText) setting.findViewById(R.id.setting_ip)).setText("127.0.0.1:1");
		setting.findViewById(R.id.setting_btn_save).performClick();
		assertTrue(setting.isFinishing());
		// Saving writes the address under the url key of the MY_GPS_UserInfo preferences and
		// closes the screen.
		assertEquals("127.0.0.1:1", app.getSharedPreferences("MY_GPS_UserInfo", 0).getString("url", ""));

		logIn(launcher(), 0, "demo", "123456", false);
		waitForToastOrStart();
		// Login now uses the saved address, cannot connect, shows login_not_connect_host and
		// starts nothing.
		assertEquals(app.getString(R.string.login_not_connect_host), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void serverRefusalsShowTheirTexts() throws Exception {
		LoginTabhostActivity tabs = launcher();
		logIn(tabs, 0, "nobody", "123456", false);
		waitForToastOrStart();
		// An unknown account gets the state_1001 text.
		assertEquals(app.getString(R.string.state_1001), ShadowToast.getTextOfLatestToast());

		// Cleared so the wrong-password toast cannot be confused with the first one.
		ShadowToast.reset();
		logIn(tabs, 0, "demo", "wrong", false);
		waitForToastOrStart();
		// A wrong password gets the state_1002 text, and no screen is started.
		assertEquals(app.getString(R.string.state_1002), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsAndNoNetworkMakeNoCall() throws Exception {
		LoginTabhostActivity tabs = launcher();
		// An empty password is caught before any call, with its own warning toast.
		logIn(tabs, 0, "demo", "", false);
		assertEquals(app.getString(R.string.warming_account_password_null), ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, login warns to open the network and shows no progress dialog, so
		// no call was started.
		shadowOf(cm).setActiveNetworkInfo(null);
		logIn(tabs, 0, "demo", "123456", false);
		assertEquals(app.getString(R.string.warming_please_Open_Network), ShadowToast.getTextOfLatestToast());
		assertNull("no login in progress", ShadowDialog.getLatestDialog());
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		LoginTabhostActivity tabs = launcher();
		// A back key press on the launcher opens the exit question instead of leaving.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.app_suretoexit), shadowOf(dialog).getMessage().toString());
		// The negative button closes the question, and the launcher stays open.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(tabs.isFinishing());

		loggedInAsDemo();
		// The main screen, built after loggedInAsDemo, asks the same question on back.
		MainTabhostActivity main = Robolectric.buildActivity(MainTabhostActivity.class).setup().get();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.app_suretoexit), shadowOf(dialog).getMessage().toString());
		// Confirming finishes the main screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
