/*
 * Activity that inflates the demo animation layout and keeps references to its light image view
 * and main linear layout container.
 */
package com.fentetra.fan;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentetra.cleaner.R;

public class DemoAnimation extends Activity {

	private ImageView lightImage;
	private LinearLayout layoutMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo_animation);

		// The casts assume the layout declares these ids with these widget types; any other type
		// throws ClassCastException at startup.
		lightImage = (ImageView) findViewById(R.id.light);
		layoutMain = (LinearLayout) findViewById(R.id.layout_main);
	}

}
