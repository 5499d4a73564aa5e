/*
 * Robolectric tests of the account screens, run against a test server inherited from TestShop.
 * They cover logging in from the 我的 tab, refused logins, registration and its duplicate-name
 * check, the pull-to-refresh reload of the user centre and its links, editing the profile and
 * avatar, the reminder switch and logout, and the QR code page. Inherited helpers fill in fields,
 * read toasts and started intents, and wait on conditions while background requests finish.
 * Assertions then compare the screens with the user records the server stored.
 */
package com.dorvonia.suishenshang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrorex.lib.PullToRefreshScrollView;
import com.dorvonia.suishenshang.activity.CompleteInfoActivity;
import com.dorvonia.suishenshang.activity.JisiApp;
import com.dorvonia.suishenshang.activity.LoginActivity;
import com.dorvonia.suishenshang.activity.MainActivity;
import com.dorvonia.suishenshang.activity.MyCard;
import com.dorvonia.suishenshang.activity.MyQRcodeActivity;
import com.dorvonia.suishenshang.activity.SettingsActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends TestShop {

	/** The 我的 tab, reached from the launcher with the user logged in. */
	private Activity myCentre() {
		// The 我的 tab hosts its screen as a child activity, so the centre comes from the local
		// activity manager. A non-empty nick shows that its data request has returned.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_mycenter).performClick();
		Activity centre = main.getLocalActivityManager().getCurrentActivity();
		waitFor("my centre's data", () -> text(centre, R.id.tv_nick).length() > 0);
		return centre;
	}

	@Test
	public void loggingInFromMyTabShowsTheUsersCentre() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_mycenter).performClick();
		// With nobody logged in, the tab click starts the login screen for a result instead of
		// showing the centre.
		Intent loginIntent = shadowOf((Activity) main).getNextStartedActivityForResult().intent;
		LoginActivity login = open(loginIntent);
		type(login, R.id.et_username, "zhangsan");
		type(login, R.id.et_pw, "123456");
		login.findViewById(R.id.btn_login).performClick();
		waitFor("the login", login::isFinishing);
		assertEquals("登录成功", toast());
		assertTrue(JisiApp.getApp().getUid() > 0);
		// Robolectric does not pass results between activities on its own, so the RESULT_OK is fed
		// back by hand; that is what makes the main screen show the centre.
		shadowOf((Activity) main).receiveResult(loginIntent, Activity.RESULT_OK, null);
		Activity centre = main.getLocalActivityManager().getCurrentActivity();
		waitFor("my centre's data", () -> "张三".equals(text(centre, R.id.tv_nick)));
		assertEquals("500", text(centre, R.id.tv_jifen_count));
		assertEquals("金牌会员", text(centre, R.id.tv_grade));
		assertEquals("男", text(centre, R.id.tv_sex));
		assertEquals("0", text(centre, R.id.tv_cart_count));
	}

	@Test
	public void loginRefusesAWrongPasswordAndAShortOne() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, "zhangsan");
		// A five-character password is refused locally with a toast and no request. The
		// six-character wrong one below reaches the server.
		type(login, R.id.et_pw, "12345");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.inputTPwd), toast());
		type(login, R.id.et_pw, "654321");
		login.findViewById(R.id.btn_login).performClick();
		waitFor("the server's answer", () -> "用户名或密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		assertTrue(JisiApp.getApp().getUid() <= 0);
	}

	@Test
	public void registeringGoesOnToCompleteTheInfo() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_register).performClick();
		Activity register = open(shadowOf(login).getNextStartedActivityForResult().intent);
		type(register, R.id.et_username, "lisi");
		// The & + % characters check that the request encoding keeps them intact, since the
		// server's stored pass must equal the typed text.
		type(register, R.id.et_pw, "ab&c+1%");
		type(register, R.id.et_pw1, "ab&c+1#");
		// The mismatched confirmation is caught locally before anything is sent.
		register.findViewById(R.id.btn_register).performClick();
		assertEquals(register.getString(R.string.notsameoftwocountpwd), toast());
		type(register, R.id.et_pw1, "ab&c+1%");
		register.findViewById(R.id.btn_register).performClick();
		waitFor("the registration", register::isFinishing);
		Intent next = started();
		assertEquals(CompleteInfoActivity.class.getName(), next.getComponent().getClassName());
		// Registering goes on to the info form, flagged with a register extra set to true.
		assertTrue(next.getBooleanExtra("register", false));
		assertEquals(server.user("lisi").get("id").getAsInt(), JisiApp.getApp().getUid());
		assertEquals("ab&c+1%", server.user("lisi").get("pass").getAsString());
		// Logging in with the new account shows that the stored password works.
		login("lisi", "ab&c+1%");

		// A second registration with the same name must be refused by the server and keep the
		// screen open.
		Activity again = open(new Intent(login, register.getClass()));
		type(again, R.id.et_username, "lisi");
		type(again, R.id.et_pw, "abcdef");
		type(again, R.id.et_pw1, "abcdef");
		again.findViewById(R.id.btn_register).performClick();
		waitFor("the server's answer", () -> "该用户名已被注册".equals(toast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void myCentreReloadsOnPullAndOpensEachScreen() throws Exception {
		login("zhangsan", "123456");
		Activity centre = myCentre();
		assertEquals("500分", text(centre, R.id.tv_jifen));
		((TextView) centre.findViewById(R.id.tv_jifen_count)).setText("");

		// The count was cleared just above, so seeing 500 again after the drag shows that the
		// reload rewrote it.
		View pull = centre.findViewById(R.id.pull_refresh_scrollview);
		drag(pull, 10, 120, 300, 500, 500);
		assertTrue(((PullToRefreshScrollView) pull).isRefreshing());
		waitFor("the reload", () -> !((PullToRefreshScrollView) pull).isRefreshing());
		assertEquals("500", text(centre, R.id.tv_jifen_count));

		int[] rows = { R.id.ll_myinfo, R.id.ll_qrcode, R.id.ib_right, R.id.iv_image, R.id.ll_youhuiquan,
				R.id.ll_gouwuche, R.id.ll_order, R.id.ll_jifen };
		String[] screens = { "MyCard", "MyQRcodeActivity", "SettingsActivity", "CompleteInfoActivity",
				"ExchangeAndCollectionActivity", "CartActivity", "MyOrderActivity", "MingxiActivity" };
		// Takes any intent started earlier, so each check in the loop reads the one its own click
		// started.
		started();
		for (int i = 0; i < rows.length; i++) {
			centre.findViewById(rows[i]).performClick();
			// Short class names have the form .activity.Name, so removing that part leaves the
			// bare screen name.
			assertEquals(screens[i], started().getComponent().getShortClassName().replace(".activity.", ""));
		}

		// With the server stopped, the reload must still leave the refreshing state instead of
		// staying in it.
		server.stop();
		drag(pull, 10, 120, 300, 500, 500);
		waitFor("the failed reload to end", () -> !((PullToRefreshScrollView) pull).isRefreshing());
	}

	@Test
	public void editedInfoAndAvatarAreSavedAndShownAgain() throws Exception {
		login("zhangsan", "123456");
		MyCard card = Robolectric.buildActivity(MyCard.class).setup().get();
		assertEquals("张三", text(card, R.id.tv_nick));
		card.findViewById(R.id.tv_mycard).performClick();
		CompleteInfoActivity info = open(started());
		type(info, R.id.tv_nick, "老张");
		type(info, R.id.tv_city, "广州");
		((TextView) info.findViewById(R.id.tv_birthday)).setText("1990-05-01");
		// Item 1 of the sex dialog is 女, which the server is expected to store as "2".
		info.findViewById(R.id.tv_sex).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("女", text(info, R.id.tv_sex));

		info.findViewById(R.id.iv_user).performClick();
		// Item 0 of the avatar dialog takes a photo. The camera result leads to a crop request,
		// and the crop's data extra carries the final 30x30 bitmap.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, photo);

		// An invalid address is caught locally, and nothing is saved.
		type(info, R.id.tv_email, "not-an-address");
		info.findViewById(R.id.btn_commit).performClick();
		assertEquals(info.getString(R.string.email_error), toast());
		type(info, R.id.tv_email, "lao.zhang@mail.example");
		info.findViewById(R.id.btn_commit).performClick();
		waitFor("the save", info::isFinishing);
		assertEquals("修改资料成功", toast());

		JsonObject saved = server.user("zhangsan");
		assertEquals("老张", saved.get("nick").getAsString());
		assertEquals("2", saved.get("sex").getAsString());
		assertEquals("1990-05-01", saved.get("birthday").getAsString());
		String avatar = "user_" + saved.get("id").getAsInt() + ".jpg";
		// The avatar file named after the user id is uploaded, and the saved image field points to
		// that same name.
		assertEquals("http://img.shop.example/upload/" + avatar, saved.get("image").getAsString());
		assertNotNull(server.uploaded(avatar));

		ActivityController<CompleteInfoActivity> again = Robolectric.buildActivity(CompleteInfoActivity.class).setup();
		// Recreating the activity between the camera request and its result checks that picPath
		// survives, because the crop must still target the same shot file.
		again.get().findViewById(R.id.iv_user).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		String shot = again.get().picPath;
		again.recreate();
		shadowOf(again.get()).callOnActivityResult(2, Activity.RESULT_OK, null);
		Intent cropAfterRecreate = shadowOf(again.get()).getNextStartedActivityForResult().intent;
		assertEquals(shot, cropAfterRecreate.getData().getLastPathSegment());

		// A fresh card screen reads the saved values back.
		MyCard shown = Robolectric.buildActivity(MyCard.class).setup().get();
		assertEquals("老张", text(shown, R.id.tv_nick));
		assertEquals("lao.zhang@mail.example", text(shown, R.id.tv_email));
	}

	@Test
	public void completingInfoAsksForSexAndBirthday() throws Exception {
		login("zhangsan", "123456");
		CompleteInfoActivity info = Robolectric.buildActivity(CompleteInfoActivity.class).setup().get();
		((TextView) info.findViewById(R.id.tv_sex)).setText("");
		// With sex empty the form stops at the sex check. Filling sex moves the failure to the
		// birthday check, so the checks run in that order.
		info.findViewById(R.id.btn_commit).performClick();
		assertEquals(info.getString(R.string.sex_error), toast());
		((TextView) info.findViewById(R.id.tv_sex)).setText("男");
		info.findViewById(R.id.btn_commit).performClick();
		assertEquals(info.getString(R.string.birthday_error), toast());
		assertFalse(info.isFinishing());
	}

	@Test
	public void theReminderSwitchIsStoredAndLogoutAsksForALoginAgain() throws Exception {
		login("zhangsan", "123456");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		View slip = settings.findViewById(R.id.slip);
		// A tap without movement toggles the switch from off to on, and settings stores this as
		// the string true under is_notification.
		slip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		slip.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("true", settings.getSharedPreferences("system_settings", Context.MODE_PRIVATE)
				.getString("is_notification", null));

		// Logout starts login, finishes settings and resets uid to -1. A fresh main screen then
		// sends the 我的 tab to login again.
		settings.findViewById(R.id.btn_exit).performClick();
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(settings.isFinishing());
		assertEquals(-1, JisiApp.getApp().getUid());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_mycenter).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf((Activity) main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void myQrCodeShowsTheUsersCodeAndDetails() throws Exception {
		login("zhangsan", "123456");
		MyQRcodeActivity qr = Robolectric.buildActivity(MyQRcodeActivity.class).setup().get();
		assertEquals("张三", text(qr, R.id.tv_nick));
		assertEquals("500分", text(qr, R.id.tv_jifen));
		assertEquals("金牌会员", text(qr, R.id.tv_grade));
		ImageView code = (ImageView) qr.findViewById(R.id.iv_qr);
		// Width 1 is what the waiting message gives for the server's image, so the wait ends only
		// once it has replaced the loading image.
		waitFor("the QR image from the server, not the loading image",
				() -> ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth() == 1);
	}
}
