package com.ralvovex.photoillusion;

import android.app.Activity;
import android.os.Bundle;

/**
 * The Help menu item's screen: the help text.
 */
public class HelpActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
