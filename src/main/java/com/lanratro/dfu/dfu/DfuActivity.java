/*
 * Resolves the firmware file from the app's external files directory and the name stored for this
 * serial number, then hands its path and type to DfuInitiatorActivity. After that the screen only
 * reflects the update: the registered progress listener turns each library callback into status
 * text and progress-bar state. The listener is added in onCreate, before the initiator starts, and
 * removed in onDestroy. Phases without a percentage show a spinning bar, the upload shows a
 * filling bar, and completion, abort or error hide it.
 */
package com.lanratro.dfu.dfu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanratro.common.Utils;
import com.lanratro.main.R;

import java.io.File;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * Updates a device with the firmware that the firmware check downloaded for its serial-number
 * prefix (extra key_device_serial_number). The device is picked in DfuInitiatorActivity's
 * scanner, which starts the {@link DfuService}; the library's progress and errors show here.
 */
public class DfuActivity extends AppCompatActivity {

	/**
	 * The bar and the three labels are found once in onCreate; the listener below writes to them,
	 * so they must be set before it is registered.
	 */
	private ProgressBar dfuProgressBar;
	private TextView txtCurrentStatus, txtDfuStatus, txtDeviceNameToUpdate;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_dfu_process);
		dfuProgressBar = (ProgressBar) findViewById(R.id.dfuProgressBar);
		txtCurrentStatus = (TextView) findViewById(R.id.txtCurrentStatus);
		txtDfuStatus = (TextView) findViewById(R.id.txtDfuStatus);
		txtDeviceNameToUpdate = (TextView) findViewById(R.id.txtDeviceNameToUpdate);

		final String serialNumber = getIntent().getStringExtra(Utils.KEY_DEVICE_SERIAL_NUMBER);
		// The directory is the external files path with the firmware folder string appended as
		// plain text, so that string must begin with a separator; the file name comes from the
		// preferences for this serial number.
		final File file = new File(getExternalFilesDir(null) + getString(R.string.firmware_store_file_name),
				Utils.getFirmWareFileNameFromPref(this, serialNumber));
		((TextView) findViewById(R.id.txtFileNameToUpdate)).setText("File : " + file.getName());
		// Registered before the initiator starts so that no early callback is missed; onDestroy
		// removes it.
		DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
		if (!file.isFile()) {
			txtCurrentStatus.setText(R.string.dfu_file_missing);
		} else if (savedInstanceState == null) {
			final Intent intent = new Intent(this, DfuInitiatorActivity.class);
			intent.putExtra(DfuService.EXTRA_FILE_PATH, file.getPath());
			// A zip carries its own manifest; a hex or bin file is an application image.
			intent.putExtra(DfuService.EXTRA_FILE_TYPE, file.getName().endsWith(".zip") ? DfuService.TYPE_AUTO : DfuService.TYPE_APPLICATION);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
		super.onDestroy();
	}

	/**
	 * Used for phases that have no percentage: the bar spins and the upload line is cleared.
	 */
	private void showStatus(final int status) {
		dfuProgressBar.setVisibility(ProgressBar.VISIBLE);
		dfuProgressBar.setIndeterminate(true);
		txtDfuStatus.setText("");
		txtCurrentStatus.setText(status);
	}

	private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
		@Override
		public void onDeviceConnecting(final String deviceAddress) {
			txtDeviceNameToUpdate.setText("Device : " + deviceAddress);
			showStatus(R.string.dfu_status_connecting);
		}

		@Override
		public void onDfuProcessStarting(final String deviceAddress) {
			showStatus(R.string.dfu_status_starting);
		}

		@Override
		public void onEnablingDfuMode(final String deviceAddress) {
			showStatus(R.string.dfu_status_switching_to_dfu);
		}

		@Override
		public void onFirmwareValidating(final String deviceAddress) {
			showStatus(R.string.dfu_status_validating);
		}

		@Override
		public void onDeviceDisconnecting(final String deviceAddress) {
			showStatus(R.string.dfu_status_disconnecting);
		}

		@Override
		public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
			dfuProgressBar.setIndeterminate(false);
			dfuProgressBar.setProgress(percent);
			txtCurrentStatus.setText("");
			// Multi-part images show the part count and single images the percentage: currentPart
			// 1 with partsTotal 2 gives the part text, while a single part at 40 gives the
			// percentage text.
			txtDfuStatus.setText(partsTotal > 1 ? getString(R.string.dfu_status_uploading_part, currentPart, partsTotal)
					: getString(R.string.dfu_uploading_percentage, percent));
		}

		@Override
		public void onDfuCompleted(final String deviceAddress) {
			dfuProgressBar.setVisibility(ProgressBar.GONE);
			txtCurrentStatus.setText(R.string.dfu_status_completed);
		}

		@Override
		public void onDfuAborted(final String deviceAddress) {
			dfuProgressBar.setVisibility(ProgressBar.GONE);
			txtCurrentStatus.setText(R.string.dfu_status_aborted);
		}

		@Override
		public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
			dfuProgressBar.setVisibility(ProgressBar.GONE);
			txtCurrentStatus.setText("");
			txtDfuStatus.setText("Upload failed: " + message);
		}
	};
}
