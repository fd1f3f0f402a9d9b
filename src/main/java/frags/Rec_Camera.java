/*
 * Screen for entering a recharge-card number, either typed or taken from a scan. The Charge button
 * dials a USSD string built from the stored prefix and the number. Tapping the scan area starts
 * MainActivity. Nothing comes back directly: on resume the fragment copies gmc.cardnum into the
 * field, and if gmc.taken is set it loads Part_pic.jpg from gmc._path into scan_img and then
 * clears the flag. edt_numbers and scan_img are static, so setEditnum works without an instance
 * and always targets the most recently created view.
 */
package frags;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvinex.recharge_zain.MainActivity;
import com.cyvinex.recharge_zain.R;
import com.cyvinex.recharge_zain.gmc;

import java.io.File;

public class Rec_Camera extends Fragment implements View.OnClickListener {
	SharedPreferences sp;
	ImageView img_camera_auto;
	LinearLayout ll_content, ll_scan_num;
	/**
	 * Static so that setEditnum can reach it; it points at the view from the latest onCreateView.
	 */
	static EditText edt_numbers;
	public static ImageView scan_img;
	Button btn_Charge;
	Button btn_speak;
	int selected_id;
	String TAG = "Recharge";
	private Uri picUri;
	String hint;
	String selected_check = "";
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1001;

	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.recharge, parent, false);
		sp = getActivity().getSharedPreferences(gmc.sp_name,
				Activity.MODE_PRIVATE);
		ll_scan_num = (LinearLayout) root.findViewById(R.id.ll_scan_num);
		scan_img = (ImageView) root.findViewById(R.id.scan_img);
		hint = getResources().getString(R.string.speak_inst);
		ll_content = (LinearLayout) root.findViewById(R.id.ll_content);

		edt_numbers = (EditText) root.findViewById(R.id.edt_numbers);
		btn_Charge = (Button) root.findViewById(R.id.btn_Charge);

		ll_scan_num.setOnClickListener(this);
		btn_Charge.setOnClickListener(this);

		return root;
	}

	public static void setEditnum(String msg) {
		edt_numbers.setText(msg);
	}

	public void setNum(String num) {
		edt_numbers.setText(num);
	}

	 @Override
	 public void onResume() {
	 super.onResume();
	 // Each resume overwrites anything typed in the field with gmc.cardnum.
	 edt_numbers.setText(gmc.cardnum);
	 if (gmc.taken) {
	 File _file = new File(gmc._path);
	 if (new File(_file + "/Part_pic.jpg").exists()) {
	 Bitmap bm = BitmapFactory.decodeFile(_file + "/Part_pic.jpg");
	 scan_img.setImageBitmap(bm);
	 }
	 // The flag is cleared even when the file is missing, so later resumes do not reload the
	 // image.
	 gmc.taken = false;
	 }
	
	 }

	void send_sms(String num, String sms) {
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(num, null, sms, null, null);
	}

	void call_tel(String number) {
		Intent intent = new Intent(Intent.ACTION_CALL);
		// The "#" must be percent-encoded as %23, because a raw "#" in a tel: URI starts a
		// fragment and cuts the dialled text short. For example, prefix "*1" and number "4567"
		// give "tel:*1%234567%23", which dials *1#4567#.
		String hash = Uri.encode("#");
		// If the preference is unset the prefix is "", which gives "#number#".
		String num = sp.getString(gmc.sp_recharge, "") + hash + number + hash;
		Log.v("ussd recharge", num);

		intent.setData(Uri.parse("tel:" + num));
		// ACTION_CALL places the call directly and needs the CALL_PHONE permission.
		startActivity(intent);
	}

	public void onClick(View v) {

		if (v == btn_Charge) {
			// A blank or whitespace-only field shows the required_field toast instead of calling.
			if (!gmc.isEmpty(edt_numbers)) {
				call_tel(edt_numbers.getText().toString());

			} else {
				gmc.showToastMessage(
						getResources().getString(R.string.required_field),
						getActivity());
			}
		}
		if (v == ll_scan_num) {
			open_camera_yi();

		}
	}


	/**
	 * Resolves a content Uri to a file path through the MediaStore DATA column. A null Uri returns
	 * null, a cursor with no rows returns null, and a null cursor falls back to uri.getPath().
	 * getColumnIndexOrThrow throws if the column is absent.
	 */
	public String getPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		// try to retrieve the image from the media store first
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().getContentResolver().query(uri,
				projection, null, null, null);
		if (cursor != null) {

			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			String path = cursor.moveToFirst() ? cursor.getString(column_index) : null;
			cursor.close();
			return path;
		}
		// this is our fallback here
		return uri.getPath();
	}

	/**
	 * Starts MainActivity. This fragment only picks up its outcome from gmc.cardnum and gmc.taken
	 * when it next resumes.
	 */
	public void open_camera_yi() {
Intent i=new Intent(getActivity(),MainActivity.class);
startActivity(i);


	}



}
