/*
 * Follows a card scan from Intro's scan button to MainActivity's camera screen and back, with OCR
 * done by the tesseract command using its installed English data. The capture box is drawn first
 * so the crop area matches the preview frame. A first capture gets no usable picture and must end
 * in the try-again text. The test then hands a JPEG with a known number straight to
 * CameraPreview.mPicture and expects the number in the status text, then in Intro's recharge field
 * after the camera screen closes.
 */
package com.cyvinex.recharge_zain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {

	@Test
	public void scannedCardNumberReachesTheRechargeScreen() throws Exception {
		// Reuses JobsTest's setup so Intro skips the download and permissions are granted.
		new JobsTest().languagePackInPlace();
		// Takes the first folder under /usr/share/tesseract-ocr that holds
		// tessdata/eng.traineddata; get() throws when none exists, so the test needs tesseract
		// installed.
		File eng = Files.list(Paths.get("/usr/share/tesseract-ocr")).map(p -> p.resolve("tessdata/eng.traineddata"))
				.filter(Files::exists).findFirst().get().toFile();
		// TessBaseAPI.init looks for tessdata/eng.traineddata under gmc.extracted and returns
		// false without it, which would leave the number unread.
		FileUtils.copyFile(eng, new File(gmc.extracted + "tessdata/eng.traineddata"));

		ActivityController<Intro> intro = JobsTest.intro();
		JobsTest.shown(intro.get()).getView().findViewById(R.id.ll_scan_num).performClick();
		Intent scan = shadowOf(intro.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), scan.getComponent().getClassName());
		ActivityController<MainActivity> camera = Robolectric.buildActivity(MainActivity.class, scan).setup();
		ViewGroup content = camera.get().findViewById(android.R.id.content);
		// The capture box is the last view added to the content frame, and it is drawn on a canvas
		// the size of the preview frame that onPictureTaken scales from.
		View box = content.getChildAt(content.getChildCount() - 1);
		box.draw(new Canvas(Bitmap.createBitmap(gmc.width, gmc.height, Bitmap.Config.ARGB_8888)));

		// Leaving the screen and coming back; then Robolectric's camera hands over an empty picture.
		camera.pause().resume();
		View capture = camera.get().findViewById(R.id.button_log);
		// Robolectric's camera returns data that does not decode, so the bitmap is null, num stays
		// empty and the try-again text is shown with the capture button visible again.
		capture.performClick();
		TextView status = camera.get().findViewById(R.id.Xc);
		assertEquals(camera.get().getString(R.string.tryagain), status.getText().toString());
		assertEquals(View.VISIBLE, capture.getVisibility());

		// The test plays the camera: a picture twice the preview's size with the number in the box.
		Bitmap card = Bitmap.createBitmap(gmc.width * 2, gmc.height * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(card);
		canvas.drawColor(Color.WHITE);
		Paint ink = new Paint();
		ink.setTextSize(gmc.height / 6f);
		canvas.drawText("1234 5678 9012", gmc.width / 2f + 12, gmc.height + gmc.height / 12f, ink);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		card.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		// A null camera skips the restart of the preview; the digits read from the crop become the
		// status text and gmc.cardnum, and the crop is saved as Part_pic.jpg.
		CameraPreview.mPicture.onPictureTaken(jpeg.toByteArray(), null);
		assertEquals("123456789012", status.getText().toString());
		assertTrue(new File(gmc._path, "Part_pic.jpg").exists());

		camera.get().findViewById(R.id.back_btn).performClick();
		assertTrue(camera.get().isFinishing());
		// After the camera screen finishes, a pause and resume of Intro is expected to show the
		// scanned number and a picture as wide as the preview frame.
		intro.pause().resume();
		View rechargeScreen = JobsTest.shown(intro.get()).getView();
		assertEquals("123456789012", ((TextView) rechargeScreen.findViewById(R.id.edt_numbers)).getText().toString());
		Bitmap shown = ((BitmapDrawable) ((ImageView) rechargeScreen.findViewById(R.id.scan_img)).getDrawable()).getBitmap();
		assertEquals(gmc.width, shown.getWidth());
	}
}
