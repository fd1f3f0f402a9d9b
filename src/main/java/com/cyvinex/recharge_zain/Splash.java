/*
 * Start screen that, on first launch only, copies the operator settings from string resources into
 * the shared preferences that Intro reads, and then opens Intro after one second. The gmc.sp_first
 * flag is set to false in the same commit, so later launches go straight to the delayed hand-off.
 */
package com.cyvinex.recharge_zain;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

public class Splash extends Activity {

	MediaPlayer player;
	SharedPreferences sp;

	String country, operator, op_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.splash);


		sp = getSharedPreferences(gmc.sp_name, MODE_PRIVATE);

		if (sp.getBoolean(gmc.sp_first, true)) {

			country = getResources().getString(R.string.country);
			operator = getResources().getString(R.string.operator);
			op_code = getResources().getString(R.string.op_codes);


			// op_codes is a comma list read by position (0 network name, 1 balance code, 2
			// recharge, 3 transfer, 4 action, 5 iso, 6 currency), so it must split into at least
			// seven parts; split also drops trailing empty parts, so "a,b,,,,," yields only two.
			String[] od = op_code.split(",");

			save_shared(country, operator, od);

		} else {
			hand();

		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.v("orientation", "landscape");
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.v("orientation", "portrait");

		}
	}

	void save_shared(String country_name, String operator_name, String[] s) {
		SharedPreferences.Editor edt = sp.edit();

		edt.putBoolean(gmc.sp_first, false);
		edt.putString(gmc.sp_country_name, country_name);
		edt.putString(gmc.sp_operator_name, operator_name);

		edt.putString(gmc.sp_operator_network_name, s[0]);
		edt.putString(gmc.sp_balance, s[1]);
		edt.putString(gmc.sp_recharge, s[2]);
		edt.putString(gmc.sp_transfere, s[3]);
		edt.putString(gmc.sp_action, s[4]);
		edt.putString(gmc.sp_iso, s[5]);
		edt.putString(gmc.sp_currency, s[6]);

		// commit writes at once rather than in the background, so the flag and the codes are
		// stored before Intro starts reading them.
		edt.commit();

		hand();

	}

	void hand() {
		Log.v("hand", "called");
		// Posted on the main thread; after 1000 ms Intro is started and Splash finishes, so Back
		// does not return here.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				/* Create an Intent that will start the Menu-Activity. */
				Intent mainIntent = new Intent(getApplicationContext(),
						Intro.class);
				startActivity(mainIntent);
				finish();
			}
		}, 1000);
	}

}
