/**
 * Stand-in for the Facebook SDK's login and request screens: it shows what is asked and answers
 * OK or cancelled. An answer may also carry an error message (EXTRA_ERROR), the permissions the
 * user declined (EXTRA_DENIED) and the new token's lifetime in seconds (EXTRA_EXPIRES_IN).
 */
package com.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class FacebookActivity extends Activity {

	public static final int LOGIN_REQUEST = 0xface;
	public static final int GAME_REQUEST = 0xface + 1;
	public static final String EXTRA_TEXT = "text";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_DENIED = "denied";
	public static final String EXTRA_EXPIRES_IN = "expires_in";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogInterface.OnClickListener aAnswer = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setResult(which == DialogInterface.BUTTON_POSITIVE ? RESULT_OK : RESULT_CANCELED);
				finish();
			}
		};
		new AlertDialog.Builder(this).setMessage(getIntent().getStringExtra(EXTRA_TEXT))
				.setPositiveButton("OK", aAnswer).setNegativeButton("Cancel", aAnswer)
				.setCancelable(false).show();
	}
}
