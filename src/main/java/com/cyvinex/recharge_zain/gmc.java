/*
 * Shared static state and helpers for the app's screens. It holds storage paths under external
 * storage, request codes, shared-preference key names and a few mutable statics that screens use
 * to hand data to each other. Rec_Camera and Rec_Sound copy cardnum into their number field on
 * resume, and Rec_Camera consumes taken. The helpers extract digits, check connectivity, normalise
 * phone numbers, test fields for emptiness and show toasts.
 */
package com.cyvinex.recharge_zain;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class gmc {
	/**
	 * These paths are computed once when the class loads, each one built on the one before. _path
	 * has no trailing slash, so callers add "/" before a file name.
	 */
	public static final String SD = Environment
			.getExternalStorageDirectory().getPath() + "/";
	public static final String root = SD + "Cyvinex_0.1/";
	public static final String subroot = root + "sub/";
	public static final String extracted = subroot + "tesseract-ocr/";
	public static final String _path = gmc.subroot + "Recharge_Take";

	public static int height, width, mwidth;
	public static int CAMERA_CAPTURE = 362;

	public static int PIC_CROP = 363;
	public static int SELECT_PICTURE = 364;
	public static String font = "font/zain.ttf";
	/**
	 * Rec_Camera.onResume loads the scanned image only while this is true, then resets it. cardnum
	 * is copied into the number fields each time a fragment resumes.
	 */
	public static boolean taken = false;
	public static String cardnum = "";

	/**
	 * Keys into the "recharge_zain" preferences file. The fragments read sp_recharge as the USSD
	 * prefix and sp_transfere as the SMS destination.
	 */
	public static String sp_name = "recharge_zain";
	public static String sp_action = "action";
	public static String sp_first = "firstlog";
	public static String sp_country_name = "country_name";
	public static String sp_operator_name = "oper_name";
	public static String sp_operator_network_name = "network_name";
	public static String sp_recharge = "sp_recharge";
	public static String sp_balance = "balance";
	public static String sp_transfere = "trans";
	public static String sp_special = "spec";
	public static String sp_iso = "iso";
	public static String sp_currency = "currency";
	public static String sp_factor = "factor";
	public static String sp_tr_order = "tr_order";

	public static List<Section_item> providers = new ArrayList<Section_item>();
	/**
	 * Has the same value as the private voice code in Rec_Camera and Rec_Sound. Transfer_bal uses
	 * PICK_CONTACT_REQUEST, which differs from the 1 used by Transfer_balance.
	 */
	public static final int VOICE_RECOGNITION_REQUEST_CODE = 1001;
	public static final int PICK_CONTACT_REQUEST= 1056; 


	/**
	 * Removes spaces, then joins every run of digits. For example, "12-34 5a6" becomes "12-345a6"
	 * and then "123456". Text with no digits gives "".
	 */
	public static String getNumbers(String str) {
		String res = "";
		str = str.replaceAll(" ", "");
		Log.v("str", str);
		final Pattern pattern = Pattern.compile("([0-9]+)");
		final Matcher matcher = pattern.matcher(str);

		while (matcher.find()) {
			res += matcher.group();
		}

		if (res != null)
			Log.v("result", res);
		return res;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null NetworkInfo means there is no active network, so the method returns false.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	public static String FixNumber(String number) {
		// Only spaces are removed; other separators such as "-" stay. Every "+" becomes "00", not
		// just a leading one.
		String FixedNumber = number.replace(" ", "");
		Log.v("str", FixedNumber);
		String res = "";
		if (FixedNumber.contains("+"))
			res = FixedNumber.replace("+", "00");
		else
			res = FixedNumber;
		// The 00964 test looks at the text after the "+" replacement. For example, both
		// "00964 770 123 4567" and "+964 770 123 4567" become "009647701234567" and then "07701234567".
		if (res.contains("00964"))
			res = res.replace("00964", "0");

		if (res != null)
			Log.v("result", res);
		return res;
	}

	public static boolean isEmpty(EditText etText) {
		// Whitespace-only text counts as empty.
		return etText.getText().toString().trim().length() == 0;
	}

	public static void showToastMessage(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
