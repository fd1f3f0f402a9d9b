/*
 * Fragment form of the balance-transfer screen. The contact button launches the phone picker on
 * the hosting activity with gmc.PICK_CONTACT_REQUEST, so the host receives the reply. The host can
 * then fill the number through the static setNumber or setEditnum. Transfer sends the SMS
 * "<number> <amount>" to the destination stored under sp_transfere, or to "21112" if that is
 * unset. Unlike Transfer_balance, sending only needs both fields to be non-blank; there is no 1000
 * minimum and the screen stays open.
 */
package frags;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvinex.recharge_zain.R;
import com.cyvinex.recharge_zain.gmc;

public class Transfer_bal extends Fragment implements View.OnClickListener{
	SharedPreferences sp;
	Button btn_getcontact, btn_transfer_now;
	EditText edt_getvalue;
	/**
	 * Static so that setNumber and setEditnum can write to it; it refers to the view from the
	 * latest onCreateView.
	 */
	static EditText edt_getcontacts;
	String action="";
	
static String[] intkey;
String tcode="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.transfer_balance, container,
				false);
		sp=getActivity().getSharedPreferences(gmc.sp_name, Activity.MODE_PRIVATE);
	
		action=sp.getString(gmc.sp_action, "");

		btn_getcontact = (Button) root.findViewById(R.id.btn_getcontact);
		btn_transfer_now = (Button) root.findViewById(R.id.btn_transfer_now);

		edt_getvalue = (EditText) root.findViewById(R.id.edt_getvalue);
		edt_getcontacts = (EditText) root.findViewById(R.id.edt_getcontacts);

		
		btn_transfer_now.setOnClickListener(this);
		btn_getcontact.setOnClickListener(this);
		return root;
	}
	public static void setEditnum(String msg) {
		edt_getcontacts.setText(msg);
	}
	@Override
	public void onClick(View v) {
		if (v == btn_getcontact) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					Uri.parse("content://contacts"));
			intent.setType(Phone.CONTENT_TYPE);
			// Uses gmc.PICK_CONTACT_REQUEST (1056) on the activity, so the activity must match
			// that code.
			getActivity().startActivityForResult(intent, gmc.PICK_CONTACT_REQUEST);
		}
		if (v == btn_transfer_now) {
			// Both fields must be non-blank, checked after trimming. Either one missing shows the
			// same required_field toast.
			if (!gmc.isEmpty(edt_getcontacts)) {
				if (!gmc.isEmpty(edt_getvalue)) {

					String slc_num = edt_getcontacts.getText().toString();
					String slc_value = edt_getvalue.getText().toString();

					// With no stored destination the SMS goes to "21112". For example,
					// "07701234567" and "500" send "07701234567 500".
					send_sms(sp.getString(gmc.sp_transfere, "21112"),slc_num, slc_value);

				} else {
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.required_field),
							Toast.LENGTH_SHORT).show();

				}
			} else {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.required_field),
						Toast.LENGTH_SHORT).show();

			}

		}

		
	}

	/**
	 * Copies the result of checkbtn into the enabled state of the transfer button.
	 */
	void setbtn() {
		if (checkbtn())
			btn_transfer_now.setEnabled(true);
		else
			btn_transfer_now.setEnabled(false);
	}

	/**
	 * Normalises with gmc.FixNumber before display. For example, "0770 123 4567" becomes
	 * "07701234567".
	 */
	public static void setNumber(String number) {
		String FixedNumber = gmc.FixNumber(number);

		edt_getcontacts.setText(FixedNumber);
	}

	/**
	 * Returns true only when the amount is non-empty and parses to 1000 or more and the number
	 * field is non-empty. The first block below only logs.
	 */
	boolean checkbtn() {

		boolean test = false;

		if (!edt_getcontacts.getText().toString().equals("")
				&& edt_getcontacts.getText().toString() != null)
			Log.v("edt_getcontacts", edt_getcontacts.getText().toString());
		if (!edt_getvalue.getText().toString().equals("")
				&& edt_getvalue.getText().toString() != null
				&& Integer.parseInt(edt_getvalue.getText().toString()) >= 1000) {
			Log.v("edt_getvalue", edt_getvalue.getText().toString());
			if (!edt_getcontacts.getText().toString().equals("")
					&& edt_getcontacts.getText().toString() != null) {
				test = true;
				Log.v("edt_getcontacts", edt_getcontacts.getText().toString());

			}
		}

		return test;
	}

	void send_sms(String num, String slc_num, String slc_val) {
		// The body is the number, one space, then the amount, sent as one text with no sent or
		// delivery callbacks.
		String body = slc_num + " " + slc_val;
		Log.v("body trimmed",body);
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(num, null, body, null, null);
	}
	

	
}
