/*
 * Covers the setup screens that LinphoneActivity opens on a first start: login, registration and
 * password recovery, each run against ServiceServer. setUp builds SetupActivity from the intent
 * that the main activity started. Each test types into fields, clicks, runs the main looper and
 * waits for the toast or screen change that the server's answer causes. The login test then
 * returns RESULT_OK to the main activity, as finishing the setup would.
 */
package com.bramelio.dialer.setup;

import static android.os.Looper.getMainLooper;
import static com.bramelio.dialer.TestSupport.EMAIL;
import static com.bramelio.dialer.TestSupport.PASSWORD;
import static com.bramelio.dialer.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.bramelio.dialer.LinphoneActivity;
import com.bramelio.dialer.LinphoneManager;
import com.bramelio.dialer.LinphonePreferences;
import com.bramelio.dialer.LinphoneUtils;
import com.bramelio.dialer.R;
import com.bramelio.dialer.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ServiceServer;

/** The setup screens as a first start opens them: login, register, password recovery. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

	private ServiceServer server;
	private LinphoneActivity main;
	private Intent setupIntent;
	private SetupActivity setup;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		main = Robolectric.buildActivity(LinphoneActivity.class).setup().get();
		// Kept so logInSavesAccountAndShowsMainScreen can hand the setup result back to main under
		// the same intent.
		setupIntent = shadowOf(main).getNextStartedActivity();
		setup = Robolectric.buildActivity(SetupActivity.class, setupIntent).setup().get();
		// Lets the first fragment transaction run, so the login screen is there before any test
		// starts.
		shadowOf(getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown(server);
	}

	private void type(int id, String text) {
		((EditText) setup.findViewById(id)).setText(text);
	}

	/**
	 * Runs the main looper after the click, so the fragment changes and dialogs it posts have
	 * happened when the click returns.
	 */
	private void click(int id) {
		setup.findViewById(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private void assertLoginShown() {
		assertTrue(setup.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof GenericLoginFragment);
		assertTrue(setup.findViewById(R.id.pan).isShown());
	}

	@Test
	public void logInSavesAccountAndShowsMainScreen() {
		String sipUser = TestSupport.register();
		type(R.id.idet, EMAIL);
		type(R.id.passet, PASSWORD);
		click(R.id.login);
		// Login waits for the server, so the test waits for the activity to finish rather than
		// checking right away.
		TestSupport.waitFor(setup::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
		assertEquals(PASSWORD, LinphoneUtils.getPrefText(setup, R.string.pref_passwd_key));
		assertEquals(sipUser, LinphonePreferences.instance().getAccountUsername());
		assertEquals(sipUser, LinphoneManager.getLc().getAuthInfosList()[0].getUsername());
		assertEquals(PASSWORD, LinphoneManager.getLc().getAuthInfosList()[0].getPassword());
		assertTrue(LinphoneUtils.getSP(setup).getBoolean(setup.getString(R.string.first_launch_suceeded_once_key), false));
		shadowOf(main).receiveResult(setupIntent, Activity.RESULT_OK, null);
		// Adress is taken as the sign that the main dialer screen is showing.
		assertTrue(main.findViewById(R.id.Adress).isShown());
	}

	@Test
	public void logInErrorsStayOnLogin() {
		TestSupport.register();
		click(R.id.login);
		waitForToast(setup.getString(R.string.first_launch_no_login_password));
		type(R.id.idet, "ann");
		type(R.id.passet, PASSWORD);
		click(R.id.login);
		waitForToast("Please enter a valid email id");
		type(R.id.idet, EMAIL);
		type(R.id.passet, "wrong");
		click(R.id.login);
		waitForToast("Invalid Credintial Details");
		assertFalse(setup.isFinishing());
		assertLoginShown();
		synchronized (server) { // holds the server's answer until the screen is left
			// The login request is sent here, but ServiceServer computes every answer inside
			// synchronized (this) on this same object, so the reply cannot come until the register
			// click has moved the screen on.
			setup.findViewById(R.id.login).performClick();
			click(R.id.register);
		}
		// Once the block ends the late login reply arrives; the register form (editText8) must
		// still be showing afterwards.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(setup.findViewById(R.id.editText8).isShown());
	}

	@Test
	public void registerSendsFieldsAndShowsLogin() {
		click(R.id.register);
		// Masking with TYPE_MASK_CLASS drops the variation flags, so an email-address variation of
		// a text field still counts as TYPE_CLASS_TEXT.
		assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) setup.findViewById(R.id.editText6)).getInputType() & InputType.TYPE_MASK_CLASS);
		click(R.id.button1);
		waitForToast("Fields cannot be blank");
		// ids and values pair up by index: editText6 gets "ann.example.com", which has no "@", and
		// the confirmation editText8 gets "other", which does not match the password; later steps
		// fix each in turn.
		int[] ids = { R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText6, R.id.editText7, R.id.editText8 };
		String[] values = { "Ann", "Lee", "UK", "4477001", "ann.example.com", PASSWORD, "other" };
		for (int i = 0; i < ids.length; i++) {
			type(ids[i], values[i]);
		}
		click(R.id.button1);
		waitForToast("Email ID not valid");
		type(R.id.editText6, EMAIL);
		click(R.id.button1);
		waitForToast("Password does not match!");
		type(R.id.editText8, PASSWORD);
		click(R.id.button1);
		// Registration runs in the background, so the test waits for the account to appear on the
		// server.
		TestSupport.waitFor(() -> server.account(EMAIL) != null);
		ServiceServer.Account a = server.account(EMAIL);
		waitForToast("Registration successful. Your SIP user name is " + a.sipUser);
		// The server keeps the fields it was sent, trimmed; this checks that each one reached the
		// right parameter.
		assertEquals("Ann Lee UK 4477001 " + PASSWORD, a.firstname + " " + a.lastname + " " + a.country + " " + a.phone + " " + a.password);
		assertLoginShown();
		click(R.id.register);
		// Going back from the register screen must return to login.
		setup.onBackPressed();
		shadowOf(getMainLooper()).idle();
		assertLoginShown();
	}

	@Test
	public void recoverSendsEmailAndShowsReply() {
		TestSupport.register();
		// Opens the recovery form, whose email field is editText5.
		click(R.id.textView2);
		click(R.id.recover);
		waitForToast("Email field can not be blank");
		type(R.id.editText5, "ann");
		click(R.id.recover);
		waitForToast("Invalid Email Address");
		type(R.id.editText5, EMAIL);
		click(R.id.recover);
		waitForToast("Your password has been sent to " + EMAIL);
		assertLoginShown();
	}
}
