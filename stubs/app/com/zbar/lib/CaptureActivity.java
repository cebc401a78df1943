package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pribenix.player.ScanResultActivity;

/**
 * Stand-in for the ZBar camera QR scanner, which is a device and is not rebuilt here. A text
 * field takes the code's text in place of the camera; the button hands it on as the scanner
 * does, to ScanResultActivity as the extra "result", and closes the scanner.
 */
public class CaptureActivity extends Activity {
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		input = new EditText(this);
		input.setHint("http://");
		Button scan = new Button(this);
		scan.setText("扫描");
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaptureActivity.this, ScanResultActivity.class);
				intent.putExtra("result", input.getText().toString());
				startActivity(intent);
				finish();
			}
		});
		layout.addView(input);
		layout.addView(scan);
		setContentView(layout);
	}
}
