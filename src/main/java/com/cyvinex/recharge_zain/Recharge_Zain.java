/*
 * Hands TypefaceUtil.overrideFont the SERIF name and gmc.font once at process start, before any
 * activity.
 */
package com.cyvinex.recharge_zain;

import android.app.Application;

public class Recharge_Zain extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", gmc.font);
	}

}
