/*
 * Screen for entering a recharge number by typing or by speech. Charge dials the same USSD string
 * as Rec_Camera: stored prefix, "#", number, "#". The speak button starts speech recognition only
 * when a network is available. The button's background shows online or offline state both on click
 * and on every resume. Recognition is started on the hosting activity, so its result goes there.
 * This fragment refreshes its field from gmc.cardnum in onResume.
 */
package frags;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvinex.recharge_zain.R;
import com.cyvinex.recharge_zain.gmc;

public class Rec_Sound extends Fragment implements View.OnClickListener {
	SharedPreferences sp;
	EditText edt_numbers;
	Button btn_Charge;
	Button btn_speak;
	String hint;

	/**
	 * Has the same value as gmc.VOICE_RECOGNITION_REQUEST_CODE, so the activity receiving the
	 * result can match it against either.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1001;

	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.rec_sound, parent, false);
		sp = getActivity().getSharedPreferences(gmc.sp_name,
				Activity.MODE_PRIVATE);
		edt_numbers = (EditText) root.findViewById(R.id.edt_numbers);
		btn_Charge = (Button) root.findViewById(R.id.btn_Charge);

		btn_speak = (Button) root.findViewById(R.id.btn_speak);

		hint = getResources().getString(R.string.speak_inst);

		btn_Charge.setOnClickListener(this);
		btn_speak.setOnClickListener(this);

		return root;
	}

	void call_tel(String number) {
		Intent intent = new Intent(Intent.ACTION_CALL);
		String hash = Uri.encode("#");
		// Same construction as in Rec_Camera: the "#" is encoded as %23 so the tel: URI keeps the
		// whole code, and an unset prefix gives "#number#".
		String num = sp.getString(gmc.sp_recharge, "") + hash + number + hash;
		Log.v("ussd recharge", num);

		intent.setData(Uri.parse("tel:" + num));
		startActivity(intent);
	}

	public void onClick(View v) {

		if (v == btn_Charge) {
			// A blank or whitespace-only field shows the required_field toast and does not dial.
			if (!gmc.isEmpty(edt_numbers)) {
				call_tel(edt_numbers.getText().toString());

			} else {
				gmc.showToastMessage(
						getResources().getString(R.string.required_field),
						getActivity());
			}
		}

		if (v == btn_speak) {
			// The connectivity check comes before launching. When offline, the icon switches to
			// its off state and a long toast asks for internet.
			if (gmc.isNetworkAvailable(getActivity())) {
				speak();
				btn_speak.setBackgroundResource(R.drawable.voice_to_light);
			} else {
				btn_speak.setBackgroundResource(R.drawable.voice_off_to_light);
				Toast.makeText(getActivity(),
						getResources().getString(R.string.internet_req),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	public void speak() {
		// Asks for free-form Arabic (ar-JO) recognition and a single best result, with the
		// speak_inst text as the prompt.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass()
				.getPackage().getName());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, hint);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ar-JO");
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
		// Started on the activity rather than the fragment, so onActivityResult runs in the host
		// activity with code 1001.
		getActivity().startActivityForResult(intent,
				VOICE_RECOGNITION_REQUEST_CODE);

	}
	@Override
	public void onResume() {
	super.onResume();

	 // Overwrites any typed text with gmc.cardnum on every resume.
	 edt_numbers.setText(gmc.cardnum);
	 if (gmc.isNetworkAvailable(getActivity())) {
			btn_speak.setBackgroundResource(R.drawable.voice_to_light);
		} else {
			btn_speak.setBackgroundResource(R.drawable.voice_off_to_light);
		}
	 }

}
