/*
 * Full-screen landscape camera screen that draws a cyan guide box and captures a photo on request.
 * onCreate stacks the layout, a DrawOnTop overlay and a CameraPreview inside camera_preview. The
 * overlay works out the box bounds while drawing, and logSensorData passes those bounds to
 * CameraPreview.getRect before takePicture, with CameraPreview.mPicture receiving the image. The
 * static statusText, camerabtn, settext_xc and set_vis_on let callers without an instance update
 * this screen, and the camera is released in onPause and reopened in onResume.
 */
package com.cyvinex.recharge_zain;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {

    static TextView statusText;
    static Button camerabtn;
    static Button back_btn;
    private Camera mCamera;
    private CameraPreview mPreview;
    FrameLayout frameLayout;
    /**
     * Localised retry text, loaded in onCreate and kept static so it can be read without an
     * instance.
     */
    static String tryagain = "";
    RelativeLayout relativeLayoutControls, relativeLayoutSensorsData;

    /**
     * Guide-box bounds in pixels, written by DrawOnTop.onDraw and read by logSensorData; they are
     * 0 until the first draw.
     */
    int left = 0;
    int right = 0;

    int top = 0;
    int bottom = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hide the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        DrawOnTop mDraw = new DrawOnTop(this);
        setContentView(R.layout.activity_main);
        tryagain = getResources().getString(R.string.tryagain);
        // Added after setContentView, so it is laid over the layout at full size.
        addContentView(mDraw, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // Create an instance of Camera
        mCamera = getCameraInstance();

        // Create our Preview view and set it as the content of our activity.
        mPreview = new CameraPreview(this, mCamera);

        frameLayout = (FrameLayout) findViewById(R.id.camera_preview);

        frameLayout.addView(mPreview);

        relativeLayoutControls = (RelativeLayout) findViewById(R.id.controls_layout);
        relativeLayoutControls.bringToFront();
        camerabtn = (Button) relativeLayoutControls.findViewById(R.id.button_log);
        back_btn = (Button) relativeLayoutControls.findViewById(R.id.back_btn);

        relativeLayoutSensorsData = (RelativeLayout) findViewById(R.id.sensors_data_layout);
        relativeLayoutSensorsData.bringToFront();
        statusText = (TextView) relativeLayoutSensorsData.findViewById(R.id.Xc);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finthis();
            }
        });
    }

    /**
     * Releases the camera before finishing, so it is freed at once rather than only in onPause.
     */
    public void finthis() {
        releaseCamera();
        finish();
    }

    /**
     * Hides the capture button until set_vis_on is called, so one capture runs at a time. The box
     * from the last draw is handed to CameraPreview before takePicture starts.
     */
    public void logSensorData(View view) {
        camerabtn.setVisibility(View.GONE);
        settext_xc(getResources().getString(R.string.reading));

        Rect mRect = new Rect();
        mRect.set(left, top, right, bottom);

        CameraPreview.getRect(mRect);
        mCamera.takePicture(shutterCallback, null, CameraPreview.mPicture);
    }

    public static void settext_xc(String s) {
        statusText.setText(s);
    }

    public static void set_vis_on() {
        camerabtn.setVisibility(View.VISIBLE);
    }

    private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {

            AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            mgr.playSoundEffect(AudioManager.FX_KEY_CLICK);

        }
    };

    class DrawOnTop extends View {

        public DrawOnTop(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {

            // The box is centred on gmc.width by gmc.height, half the width wide and an eighth of
            // the height tall; for example, w 1280 and h 720 give pad 45, left 320, right 960, top
            // 315 and bottom 405.
            int h = gmc.height;
            int w = gmc.width;

            android.view.ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
            params.height = gmc.height;
            params.width = gmc.width;

            Log.v("----h----", String.valueOf(h));
            Log.v("----w----", String.valueOf(w));

            int pad = h / 16;

            int centerRow = h / 2;
            int centerColumn = w / 2;
            left = centerColumn - centerColumn / 2;
            right = centerColumn + centerColumn / 2;

            top = centerRow - pad;
            bottom = centerRow + pad;

            Log.v("----left----", String.valueOf(left));
            Log.v("----right----", String.valueOf(right));
            Log.v("----bottom----", String.valueOf(bottom));
            Log.v("----top----", String.valueOf(top));

            Paint paint = new Paint();
            paint.setColor(Color.CYAN);
            paint.setStrokeWidth(3);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(left, top, right, bottom, paint);
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera(); // release the camera immediately on pause event
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera released on pause is opened again, with a new preview to show it.
        if (mCamera == null) {
            mCamera = getCameraInstance();
            if (mCamera == null) {
                // Camera is not available (in use or does not exist), so there is nothing to capture with.
                Toast.makeText(this, "Camera is not available", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            frameLayout.removeView(mPreview);
            mPreview = new CameraPreview(this, mCamera);
            frameLayout.addView(mPreview);
        }
    }

    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            // Camera.open() with no id opens the first back-facing camera and returns null on a
            // device that has none.
            c = Camera.open( );

        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // mCamera is set to null so that onResume knows to reopen it and a second call skips
            // the release.
            mCamera.stopPreview();
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }
    }

}
