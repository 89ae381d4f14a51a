/*
 * Shows a waiting layout and blanks its label unless the launching intent sets the boolean extra
 * "message" to true.
 */
package com.eltatec.meishi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class ShareDummyUI extends Activity {

	private TextView waitingLabel;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dummy);
		waitingLabel = (TextView) findViewById(R.id.lblWaiting);
		Intent intent = getIntent();
		// A missing extra reads as false, so the label is blanked by default.
		if (!intent.getBooleanExtra("message", false)) {
			waitingLabel.setText("");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
