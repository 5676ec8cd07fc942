package com.lanratro.dfu.dfu;

import android.app.Activity;
import android.os.Build;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuServiceInitiator;

// All services must be public as required by the Android specification.
public class DfuService extends DfuBaseService {

	@Override
	public void onCreate() {
		// The service runs in the foreground, and from Android 8 its notification needs a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			DfuServiceInitiator.createDfuNotificationChannel(this);
		super.onCreate();
	}

	@Override
	protected Class<? extends Activity> getNotificationTarget() {
		// Tapping the progress notification opens NotificationActivity.
		return NotificationActivity.class;
	}
}
