/*
 * Lets the user pick a phone number from the contacts, or type one, and send a balance transfer by
 * SMS. Tapping the contact button opens the system picker with PICK_CONTACT_REQUEST. The reply
 * comes back in onActivityResult, which reads Phone.NUMBER and passes it through setNumber.
 * setNumber normalises the number with gmc.FixNumber and puts it in the number field. The transfer
 * button sends "<number> <amount>" to 21112, but only when the amount parses to at least 1000, and
 * then closes the activity.
 */
package com.cyvinex.recharge_zain;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Transfer_balance extends Activity implements View.OnClickListener {
	/**
	 * onActivityResult checks for this code to recognise the contact picker's reply.
	 */
	private static final int PICK_CONTACT_REQUEST = 1;
	Button btn_getcontact, btn_transfer_now;
	EditText edt_getvalue, edt_getcontacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.transfer_balance);
		btn_getcontact = (Button) findViewById(R.id.btn_getcontact);
		btn_transfer_now = (Button) findViewById(R.id.btn_transfer_now);

		edt_getvalue = (EditText) findViewById(R.id.edt_getvalue);
		edt_getcontacts = (EditText) findViewById(R.id.edt_getcontacts);

		btn_getcontact.setOnClickListener(this);
		btn_transfer_now.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_getcontact) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					Uri.parse("content://contacts"));
			// setType also clears the content URI given in the constructor, so the picker is
			// chosen by the phone-item MIME type alone and returns a Uri to a single phone row.
			intent.setType(Phone.CONTENT_TYPE);
			startActivityForResult(intent, PICK_CONTACT_REQUEST);
		}
		if (v == btn_transfer_now) {
			String slc_num = edt_getcontacts.getText().toString();
			String slc_value = edt_getvalue.getText().toString();
			// For example, number "07701234567" and amount "1500" give the body "07701234567
			// 1500". The toast shows this body before the amount is checked.
			String body = slc_num + " " + slc_value;

			Toast.makeText(this, body, Toast.LENGTH_SHORT).show();

			// An empty or non-integer amount counts as 0, so it gets the instruction toast.
			int val = 0;
			try {
				val = Integer.parseInt(edt_getvalue.getText().toString());
			} catch (NumberFormatException e) {
			}

			// An amount of 999 only shows the instruction toast. An amount of 1000 sends the SMS
			// and closes the screen.
			if (val >= 1000) {
				send_sms("21112", body);
				finish();
			} else
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.trans_inst_value),
						Toast.LENGTH_SHORT).show();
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

	void send_sms(String num, String sms) {
		SmsManager smsManager = SmsManager.getDefault();
		// Sent as one text with no sent or delivery PendingIntents, so no outcome is reported
		// back.
		smsManager.sendTextMessage(num, null, sms, null, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick (resultCode not RESULT_OK) leaves the number field as it was.
		if (requestCode == PICK_CONTACT_REQUEST && resultCode == RESULT_OK) {
			Uri contactUri = data.getData();
			String[] projection = { Phone.NUMBER };
			Cursor cursor = getContentResolver().query(contactUri, projection,
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String number = cursor.getString(cursor
						.getColumnIndex(Phone.NUMBER));
				setNumber(number);

			} else {
				// When there is no cursor or no row, the field is cleared by passing an empty
				// string.
				Log.v("res", "something is wrong");
				setNumber("");
			}
			if (cursor != null)
				cursor.close();
		}
	}

	void setNumber(String number) {
		String FixedNumber = gmc.FixNumber(number);

		edt_getcontacts.setText(FixedNumber);
	}

	/**
	 * Returns true only when the amount is non-empty and parses to 1000 or more and the number
	 * field is non-empty. For example, "1500" with "07701234567" gives true, and "500" gives
	 * false.
	 */
	boolean checkbtn() {

		boolean test = false;

		// This first check only logs and has no effect on the result.
		if (!edt_getcontacts.getText().toString().equals("")
				&& edt_getcontacts.getText().toString() != null)
			Log.v("edt_getcontacts", edt_getcontacts.getText().toString());
		if (!edt_getvalue.getText().toString().equals("")
				&& edt_getvalue.getText().toString() != null && Integer.parseInt(edt_getvalue.getText().toString())>=1000) {
			Log.v("edt_getvalue", edt_getvalue.getText().toString());
			if (!edt_getcontacts.getText().toString().equals("")
					&& edt_getcontacts.getText().toString() != null) {
				test = true;
				Log.v("edt_getcontacts", edt_getcontacts.getText().toString());

			}
		}

		return test;
	}

}
