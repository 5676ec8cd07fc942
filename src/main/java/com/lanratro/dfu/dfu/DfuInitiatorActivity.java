package com.lanratro.dfu.dfu;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanratro.dfu.scanner.ScannerFragment;
import com.lanratro.main.R;

/**
 * Lets the user pick a device in the scanner dialog and starts the {@link DfuService} for it,
 * using the file and options passed in the launching intent.
 */
public class DfuInitiatorActivity extends AppCompatActivity implements ScannerFragment.OnDeviceSelectedListener {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		final boolean hasFile = intent.hasExtra(DfuService.EXTRA_FILE_PATH);
		if (!hasFile) { // The file has to be set
			finish();
		}

		if (savedInstanceState == null) { // Create fragment on the first run only
			// Otherwise the older one may be recreated (and shown) e.g. on screen orientation change

			final ScannerFragment fragment = ScannerFragment.getInstance(null);
			fragment.show(getFragmentManager(), null);
		}
	}

	@Override
	public void onDeviceSelected(final BluetoothDevice device, final String name) {
		// Prefer the device name passed when the activity was created,
		// otherwise use the one received from the scanner
		final Intent in = getIntent();
		String deviceName = in.getStringExtra(DfuService.EXTRA_DEVICE_NAME);
		final String filePath = in.getStringExtra(DfuService.EXTRA_FILE_PATH);
		final String initFilePath = in.getStringExtra(DfuService.EXTRA_INIT_FILE_PATH);
		final String deviceAddress = device.getAddress();
		// The name is taken from the intent extra first, then from the scanner, then from the
		// not_available string, so the service never gets a null name.
		if (deviceName == null) {
			deviceName = name != null ? name : getString(R.string.not_available);
		}

		// Read file type from the input (if user was allowed to choose one).
		int fileType = in.getIntExtra(DfuService.EXTRA_FILE_TYPE, DfuService.TYPE_AUTO);

		// When the extra is absent, the bond is not kept.
		final boolean keepBond = in.getBooleanExtra(DfuService.EXTRA_KEEP_BOND, false);

		final Intent service = new Intent(this, DfuService.class);
		service.putExtra(DfuService.EXTRA_DEVICE_ADDRESS, deviceAddress);
		service.putExtra(DfuService.EXTRA_DEVICE_NAME, deviceName);
		service.putExtra(DfuService.EXTRA_FILE_TYPE, fileType);
		service.putExtra(DfuService.EXTRA_FILE_PATH, filePath);
		// The init file path is forwarded only when it was given, so the service sees no extra
		// rather than a null value.
		if (in.hasExtra(DfuService.EXTRA_INIT_FILE_PATH))
			service.putExtra(DfuService.EXTRA_INIT_FILE_PATH, initFilePath);
		service.putExtra(DfuService.EXTRA_KEEP_BOND, keepBond);
		startService(service);

		// The update runs in the service, so this activity is not needed once the service is
		// started.
		finish();
	}

	@Override
	public void onDialogCanceled() {
		// Cancelling the dialog leaves without starting any update.
		finish();
	}
}
