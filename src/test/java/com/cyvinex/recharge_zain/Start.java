package com.cyvinex.recharge_zain;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start. Its host here is Robolectric: the launcher intent of the manifest starts
 * Splash, its delay passes and Intro opens, fetching the language pack from the address given as
 * -Dlanguage_pack_link. What the app shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		show(splash);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		ActivityController<Intro> intro = Robolectric.buildActivity(Intro.class,
				shadowOf(splash).getNextStartedActivity());
		intro.get().language_pack_link = System.getProperty("language_pack_link", intro.get().language_pack_link);
		intro.setup();
		until(() -> ShadowToast.showedToast("Zip extracted successfully") || intro.get().btn_refresh.isShown());
		show(intro.get());
	}

	/** Runs the main looper until done holds, for up to a minute. */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "");
		if (ShadowToast.getLatestToast() != null)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}

	static void print(View view, String indent) {
		if (!view.isShown())
			return;
		if (view instanceof TextView)
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
