/*
 * Activity that sets a frame animation as an image view's background and starts it as soon as the
 * screen is created.
 */
package com.fentetra.fan;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.fentetra.cleaner.R;

public class DemoAnimationlist extends Activity {

	ImageView bgStart;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo_animationlist);
		
		bgStart = (ImageView) findViewById(R.id.bgStart);
		
		bgStart.setBackgroundResource(R.drawable.level_list_drawable);
		
		// The cast only succeeds if the drawable resource is an animation list; any other drawable
		// type throws ClassCastException here.
		AnimationDrawable animationDrawable = (AnimationDrawable) bgStart.getBackground();
		
		animationDrawable.start();
	}

}
