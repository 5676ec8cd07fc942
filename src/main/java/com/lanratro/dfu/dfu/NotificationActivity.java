package com.lanratro.dfu.dfu;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened from the DFU progress notification. The screen that follows the update is still below it
 * when the app runs; otherwise the app is started from its launcher activity.
 */
public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isTaskRoot())
			startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
		finish();
	}
}
