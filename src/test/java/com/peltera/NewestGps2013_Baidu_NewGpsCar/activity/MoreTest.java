/*
 * Checks the main screen's More tab: its two rows, the password-edit screen and the tone switch.
 * The switch's state is kept in the "globalvariable" preferences under "IsOpen", and push
 * broadcasts honour it. moreTab logs in as the demo account, builds the main tab activity,
 * switches to tab 3 and keeps the list. open taps a row and builds whichever activity that tap
 * started, so each screen is created with a fresh controller. The class runs in native graphics
 * mode, so button layouts get real text heights.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.AppTestBase;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.SlipButton;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

// drawn with real text metrics, so a title button's label is checked against the room it gets
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreTest extends AppTestBase {
	/**
	 * Filled by moreTab, which must run before open.
	 */
	private ListView moreList;

	private void moreTab() {
		loggedInAsDemo();
		MainTabhostActivity main = Robolectric.buildActivity(MainTabhostActivity.class).setup().get();
		main.getTabHost().setCurrentTab(3);
		MoreActivity more = (MoreActivity) main.getCurrentActivity();
		moreList = more.findViewById(R.id.more_ListView);
	}

	/** Taps the More list's row and builds the screen it opens. */
	private <T extends Activity> T open(int position, Class<T> screen) {
		// getChildAt indexes the visible children. That index equals the adapter position here
		// because both rows sit at the top of the list.
		moreList.performItemClick(moreList.getChildAt(position), position, position);
		return startedActivity(screen).setup().get();
	}

	/** The label has room inside the button of the custom title bar. */
	private void assertLabelFits(Button button) {
		// The label's laid-out height must not exceed the button's height minus its vertical
		// padding; a label that wraps onto a second line in a short button fails this.
		assertTrue(button.getLayout().getHeight() <= button.getHeight() - button.getPaddingTop() - button.getPaddingBottom());
	}

	private boolean toneOn() {
		// The default of true means an unset preference counts as the tone being on.
		return app.getSharedPreferences("globalvariable", 0).getBoolean("IsOpen", true);
	}

	@Test
	public void moreTabOpensPasswordAndToneScreens() throws Exception {
		moreTab();
		// Lets the list lay out its rows, which getChildAt needs in open.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, moreList.getCount());
		assertEquals(app.getString(R.string.password_edit), moreList.getAdapter().getItem(0));
		assertEquals(app.getString(R.string.app_alertdialog_notice), moreList.getAdapter().getItem(1));

		PasswordEditActivity password = open(0, PasswordEditActivity.class);
		assertEquals(app.getString(R.string.password_edit),
				((TextView) password.findViewById(R.id.main_title_textview_center)).getText().toString());
		Button back = password.findViewById(R.id.main_title_button_left);
		assertEquals(app.getString(R.string.app_back), back.getText().toString());
		assertEquals(app.getString(R.string.password_save),
				((Button) password.findViewById(R.id.main_title_button_right)).getText().toString());
		// Lets the title bar measure its buttons so getHeight is not zero.
		shadowOf(Looper.getMainLooper()).idle();
		assertLabelFits(back);
		assertLabelFits(password.findViewById(R.id.main_title_button_right));
		back.performClick();
		assertTrue(password.isFinishing());

		MusicActivity music = open(1, MusicActivity.class);
		SlipButton slip = music.findViewById(R.id.SlipButton);
		assertTrue("on when nothing is stored", slip.getSwitchState());
		slip.performClick();
		assertFalse(slip.getSwitchState());
		assertFalse(toneOn());
		// A newly built MusicActivity reads the stored false, showing that the state persists and
		// is not only held by the view.
		assertFalse(open(1, MusicActivity.class).<SlipButton>findViewById(R.id.SlipButton).getSwitchState());
		slip.performClick();
		assertTrue(toneOn());
	}

	@Test
	public void toneSwitchedOffStartsNoToneForPushes() throws Exception {
		moreTab();
		shadowOf(Looper.getMainLooper()).idle();
		// A single click flips the default-on tone to off.
		open(1, MusicActivity.class).findViewById(R.id.SlipButton).performClick();
		assertFalse(toneOn());

		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_ALERT, "Truck 01"));
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"messagetype\":2,\"deviceid\":101}"));
		shadowOf(Looper.getMainLooper()).idle();
		// With the tone off, neither broadcast starts or stops a tone service.
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(app).getNextStoppedService());
		// the opened alarm still shows the device's alarms
		assertEquals(101, appData.getDeviceID());
		// The opened alarm must still start the alarm screen, now set to device 101.
		startedActivity(WarmActivity.class);
	}

	@Test
	public void passwordsThatDifferAreRefused() throws Exception {
		moreTab();
		shadowOf(Looper.getMainLooper()).idle();
		PasswordEditActivity password = open(0, PasswordEditActivity.class);
		((EditText) password.findViewById(R.id.password_old_edittext)).setText("123456");
		((EditText) password.findViewById(R.id.password_new_edittext)).setText("abc123");
		((EditText) password.findViewById(R.id.password_confirm_edittext)).setText("abc124");
		Button save = password.findViewById(R.id.main_title_button_right);
		save.performClick();
		// A confirmation that differs from the new password is refused with a toast.
		assertEquals(app.getString(R.string.password_Inconsistent), ShadowToast.getTextOfLatestToast());

		// Clears the toast so the next check sees only what the second save shows.
		ShadowToast.reset();
		((EditText) password.findViewById(R.id.password_confirm_edittext)).setText("abc123");
		save.performClick();
		// Matching passwords give no mismatch toast.
		assertNull(ShadowToast.getLatestToast());
	}
}
