/*
 * Drives the app's everyday jobs under Robolectric: first and later launches, switching screens,
 * dialling balance and recharge codes, voice recharge and balance transfer by SMS. Most tests
 * enter through intro(), which starts Splash, lets its delay pass and then builds Intro from the
 * intent Splash started. Tests look at the result through Robolectric's shadows: the next started
 * activity for dialling and picking, the latest toast for rejected input, and the SMS shadow for
 * transfers. The helpers are static so LanguagePackTest and ScanTest can reuse them.
 */
package com.cyvinex.recharge_zain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import frags.Rec_Camera;
import frags.Rec_Sound;
import frags.Transfer_bal;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * Robolectric gives each test a fresh application, so its SharedPreferences start empty;
	 * firstLaunchStoresCodesAndOpensIntro relies on gmc.sp_first being absent.
	 */
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void languagePackInPlace() throws Exception {
		// Puts the pack's folder and its zip in place before any Intro starts, so these tests are
		// not held up by the download that LanguagePackTest exercises.
		new File(gmc.extracted).mkdirs();
		new File(gmc.root + "tesseract-ocr.zip").createNewFile();
		// gmc.cardnum is static and ScanTest sets it, so it is cleared here to stop a scanned
		// number from carrying into the recharge field of a later test.
		gmc.cardnum = "";
		// Clears the last sent SMS so that the null checks in the transfer tests only see messages
		// sent during that test.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Starts the app at Splash and follows it into Intro, as the launcher does. */
	static ActivityController<Intro> intro() {
		// One second on the main looper is enough for Splash's delayed start of Intro to run, so
		// getNextStartedActivity returns the intent that Intro is built from.
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return Robolectric.buildActivity(Intro.class, shadowOf(splash).getNextStartedActivity()).setup();
	}

	static Fragment shown(Intro intro) {
		// Returns the fragment currently in the content frame; callers must idle the main looper
		// after a menu click, because fragment transactions commit on a later looper turn.
		return intro.getSupportFragmentManager().findFragmentById(R.id.flv_content);
	}

	static String dialled(Activity activity) {
		Intent call = shadowOf(activity).getNextStartedActivity();
		// Fails the test unless the started activity is a call, so a missing or different intent
		// is caught here instead of as a wrong number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getDataString();
	}

	/** Answers the contact pick that activity started with a contact whose number is number. */
	static void pickContact(Activity activity, final String number) {
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri contact = Uri.parse("content://com.android.contacts/data/1");
		// The fake cursor reports a row and answers every column with number, so the app reads the
		// number whatever column it asks for.
		shadowOf(activity.getContentResolver()).setCursor(contact, new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String column) { return 0; }
			public String getString(int column) { return number; }
			public void close() {}
		});
		// Delivers the picked contact's URI as a successful result to the request that activity
		// started, which runs its result handling synchronously.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
	}

	@Test
	public void firstLaunchStoresCodesAndOpensIntro() {
		// Checks that gmc.font names the family that Robolectric reports for Typeface.SERIF.
		assertEquals(gmc.font, shadowOf(Typeface.SERIF).getFontDescription().getFamilyName());
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		SharedPreferences sp = app.getSharedPreferences(gmc.sp_name, Context.MODE_PRIVATE);
		// The default of true is only returned when the key is missing, so false proves the first
		// launch wrote the flag.
		assertFalse(sp.getBoolean(gmc.sp_first, true));
		assertEquals("*200", sp.getString(gmc.sp_balance, null));
		assertEquals("IQD", sp.getString(gmc.sp_currency, null));
		// The delay must pass before Splash starts Intro and finishes itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Intro.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
	}

	@Test
	public void laterLaunchSkipsStoring() {
		// With the flag already false, Splash is expected not to store the codes, and the balance
		// code stays null.
		app.getSharedPreferences(gmc.sp_name, Context.MODE_PRIVATE).edit().putBoolean(gmc.sp_first, false).commit();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertNull(app.getSharedPreferences(gmc.sp_name, Context.MODE_PRIVATE).getString(gmc.sp_balance, null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Intro.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuSwapsTheScreens() {
		Intro intro = intro().get();
		assertTrue(shown(intro) instanceof Rec_Camera);
		// Each click is followed by idle() so the fragment swap has been committed before shown()
		// is asked.
		intro.llv_rec_sound.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(intro) instanceof Rec_Sound);
		intro.llv_transfere.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(intro) instanceof Transfer_bal);
		intro.llv_rec_camera.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(intro) instanceof Rec_Camera);
	}

	@Test
	public void checkBalanceDialsTheStoredCode() {
		Intro intro = intro().get();
		intro.llv_check_balance.performClick();
		// The balance code "*200" stored by Splash is dialled with its trailing '#' URL-encoded as
		// %23.
		assertEquals("tel:*200%23", dialled(intro));
	}

	@Test
	public void rechargeByNumberDialsAndNeedsANumber() {
		Intro intro = intro().get();
		EditText number = shown(intro).getView().findViewById(R.id.edt_numbers);
		shown(intro).getView().findViewById(R.id.btn_Charge).performClick();
		// An empty number field only raises the required-field toast and starts no call.
		assertEquals(app.getString(R.string.required_field), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(intro).getNextStartedActivity());
		number.setText("123456789012");
		shown(intro).getView().findViewById(R.id.btn_Charge).performClick();
		// The number is sent between the recharge code and a closing '#', both '#' signs encoded
		// as %23.
		assertEquals("tel:*101%23123456789012%23", dialled(intro));
	}

	@Test
	public void voiceRechargeFillsTheFieldFromTheRecogniser() {
		ActivityController<Intro> controller = intro();
		Intro intro = controller.get();
		intro.llv_rec_sound.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shown(intro).getView().findViewById(R.id.btn_speak).performClick();
		// The speak button starts the recogniser for one result in ar-JO, and the request code is
		// what ties the answer back to this screen.
		IntentForResult speak = shadowOf(intro).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speak.intent.getAction());
		assertEquals("ar-JO", speak.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		assertEquals(1, speak.intent.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
		assertEquals(gmc.VOICE_RECOGNITION_REQUEST_CODE, speak.requestCode);

		shadowOf(intro).receiveResult(speak.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("card 1234 5678 and 90"))));
		// The field is checked only after a pause and resume of Intro, so the recognised number is
		// expected to be shown by then.
		controller.pause().resume();
		assertEquals("1234567890", ((TextView) shown(intro).getView().findViewById(R.id.edt_numbers)).getText().toString());
		shown(intro).getView().findViewById(R.id.btn_Charge).performClick();
		assertEquals("tel:*101%231234567890%23", dialled(intro));

		// A RESULT_NO_MATCH answer with no data leads to a "No Match" toast.
		shadowOf(intro).receiveResult(speak.intent, RecognizerIntent.RESULT_NO_MATCH, null);
		assertEquals("No Match", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void voiceRechargeWithoutNetworkAsksForIt() {
		Intro intro = intro().get();
		intro.llv_rec_sound.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With no active network the speak button only warns, starts nothing and switches its
		// background to the voice-off drawable.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shown(intro).getView().findViewById(R.id.btn_speak).performClick();
		assertEquals(app.getString(R.string.internet_req), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(intro).getNextStartedActivity());
		// Drawables are compared by constant state, because getDrawable returns a new instance
		// each time.
		assertEquals(app.getDrawable(R.drawable.voice_off_to_light).getConstantState(),
				shown(intro).getView().findViewById(R.id.btn_speak).getBackground().getConstantState());
	}

	@Test
	public void transferSendsThePickedContactAndValue() {
		Intro intro = intro().get();
		intro.llv_transfere.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shown(intro).getView().findViewById(R.id.btn_getcontact).performClick();
		// A picked "+964 770 123 4567" is expected in the field as "07701234567": spaces removed
		// and the +964 prefix replaced by 0.
		pickContact(intro, "+964 770 123 4567");
		EditText contact = shown(intro).getView().findViewById(R.id.edt_getcontacts);
		assertEquals("07701234567", contact.getText().toString());

		shown(intro).getView().findViewById(R.id.btn_transfer_now).performClick();
		// With a contact but no value, sending is refused with the required-field toast and no SMS
		// is sent.
		assertEquals(app.getString(R.string.required_field), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		((EditText) shown(intro).getView().findViewById(R.id.edt_getvalue)).setText("500");
		shown(intro).getView().findViewById(R.id.btn_transfer_now).performClick();
		// The SMS goes to 21112, and its text is the contact number, a space, then the value.
		assertEquals("21112", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("07701234567 500", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void transferScreenSendsFromAThousandAndCloses() {
		// The stand-alone transfer screen turns the "00964" prefix into 0 as well.
		Transfer_balance screen = Robolectric.buildActivity(Transfer_balance.class).setup().get();
		screen.btn_getcontact.performClick();
		pickContact(screen, "00964 770 123 4567");
		assertEquals("07701234567", screen.edt_getcontacts.getText().toString());

		screen.btn_transfer_now.performClick();
		// Both an empty value and 999 are refused with trans_inst_value, so the screen stays open
		// and no SMS goes out.
		assertEquals(app.getString(R.string.trans_inst_value), ShadowToast.getTextOfLatestToast());
		screen.edt_getvalue.setText("999");
		screen.btn_transfer_now.performClick();
		assertEquals(app.getString(R.string.trans_inst_value), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertFalse(screen.isFinishing());

		screen.edt_getvalue.setText("1000");
		// 1000 is the first accepted value: the SMS is sent and the screen finishes itself.
		screen.btn_transfer_now.performClick();
		assertEquals("21112", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("07701234567 1000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertTrue(screen.isFinishing());
	}
}
