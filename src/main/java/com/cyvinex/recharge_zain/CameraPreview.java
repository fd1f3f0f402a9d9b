package com.cyvinex.recharge_zain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.googlecode.tesseract.android.TessBaseAPI;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows the camera's preview and reads the card number out of the part of a picture that lies in
 * the capture box. The preview size is the frame that MainActivity draws the box in.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera mCamera;
	static Rect mRect = new Rect();

	public CameraPreview(Context context, Camera camera) {
		super(context);
		mCamera = camera;
		if (camera != null) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			gmc.width = size.width;
			gmc.height = size.height;
		}
		getHolder().addCallback(this);
	}

	public static void getRect(Rect rect) {
		mRect = rect;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.v("preview", "no camera preview: " + e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Crops the JPEG to the box, scaled from the preview frame to the picture, saves the crop as
	 * Part_pic.jpg in gmc._path and keeps the digits Tesseract reads in it.
	 */
	public static Camera.PictureCallback mPicture = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			String num = "";
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
			try {
				if (bm != null) {
					float sx = (float) bm.getWidth() / gmc.width;
					float sy = (float) bm.getHeight() / gmc.height;
					Bitmap part = Bitmap.createBitmap(bm, (int) (mRect.left * sx), (int) (mRect.top * sy),
							(int) (mRect.width() * sx), (int) (mRect.height() * sy));
					new File(gmc._path).mkdirs();
					File pic = new File(gmc._path, "Part_pic.jpg");
					FileOutputStream out = new FileOutputStream(pic);
					part.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();

					TessBaseAPI tess = new TessBaseAPI();
					if (tess.init(gmc.extracted, "eng")) {
						tess.setVariable("tessedit_char_whitelist", "0123456789");
						tess.setImage(pic);
						num = gmc.getNumbers(tess.getUTF8Text());
						tess.end();
					}
				}
			} catch (Exception e) {
				Log.v("picture", "not read: " + e);
			}
			if (num.length() > 0) {
				gmc.cardnum = num;
				gmc.taken = true;
				MainActivity.settext_xc(num);
			} else {
				MainActivity.settext_xc(MainActivity.tryagain);
			}
			MainActivity.set_vis_on();
			if (camera != null)
				camera.startPreview();
		}
	};
}
