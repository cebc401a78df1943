/*
 * Shows the introduction layout without a title bar; its back image only finishes the activity,
 * which returns to the screen below.
 */
package com.pribenix.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class IntroActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.introduction);
		findViewById(R.id.intro_back_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
