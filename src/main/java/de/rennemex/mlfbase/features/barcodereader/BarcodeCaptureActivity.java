/*
 * Stand-in for the camera barcode reader: on a device the camera preview and the Mobile Vision
 * detector read the code. Here the screen shows the caller's hint (FREE_TEXT) and takes the code
 * as typed text, which it hands back as the detector would: RESULT_OK with the "Barcode" extra.
 * Back gives RESULT_CANCELED.
 */
package de.rennemex.mlfbase.features.barcodereader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;

public class BarcodeCaptureActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode_capture);

		((TextView) findViewById(R.id.textFreeText)).setText(getIntent().getStringExtra("FREE_TEXT"));
		final EditText code = (EditText) findViewById(R.id.editBarcode);
		findViewById(R.id.buttonCapture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (code.getText().length() == 0)
					return;
				Barcode barcode = new Barcode();
				barcode.rawValue = code.getText().toString().trim();
				barcode.displayValue = barcode.rawValue;
				Intent data = new Intent();
				data.putExtra("Barcode", barcode);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
