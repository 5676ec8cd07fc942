package com.lanratro.dfu.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

// All services must be public as required by the Android specification.
public class DfuService extends DfuBaseService {

	@Override
	protected Class<? extends Activity> getNotificationTarget() {
		// Tapping the progress notification opens NotificationActivity.
		return NotificationActivity.class;
	}
}
