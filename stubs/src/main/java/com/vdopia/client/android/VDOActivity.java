package com.vdopia.client.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** Stand-in for the VDOPIA ad screen: a plain placeholder that a tap closes. */
public class VDOActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setBackgroundColor(Color.rgb(0x20, 0x80, 0x40));
		view.setTextColor(Color.WHITE);
		view.setText("Ad " + getIntent().getIntExtra("vik_adType", 0));
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(view);
	}
}
