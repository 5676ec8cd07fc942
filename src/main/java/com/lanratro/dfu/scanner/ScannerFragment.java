/*
 * The UUID travels in the fragment arguments, so it survives recreation, and is read back when the
 * dialog is built, which is also when the LE scan starts; onDismiss stops the scan whether the
 * user picked a device or cancelled. ScannerServiceParser filters each result on the callback's
 * thread. Matching devices are then added on the UI thread to two parallel lists and to the list
 * adapter, so a row position in the dialog matches a position in both lists.
 */
package com.lanratro.dfu.scanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.lanratro.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Scans for Bluetooth LE devices, those that advertise the given service when one is given, and
 * lists them. The device tapped, or the cancel, goes to the host activity, which implements
 * {@link OnDeviceSelectedListener}.
 */
public class ScannerFragment extends DialogFragment {

    private static final String PARAM_UUID = "param_uuid";

    private OnDeviceSelectedListener listener;
    private BluetoothAdapter bluetoothAdapter;
    private ArrayAdapter<String> adapter;
    /**
     * devices and names grow together, one entry per row, so one row index picks both; names may
     * hold null.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    /**
     * Null means no filter: ScannerServiceParser then accepts every device.
     */
    private UUID uuid;

    public interface OnDeviceSelectedListener {
        void onDeviceSelected(BluetoothDevice device, String name);

        void onDialogCanceled();
    }

    public static ScannerFragment getInstance(UUID uuid) {
        ScannerFragment fragment = new ScannerFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_UUID, uuid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement OnDeviceSelectedListener, or this cast throws
        // ClassCastException.
        listener = (OnDeviceSelectedListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        uuid = (UUID) getArguments().getSerializable(PARAM_UUID);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        bluetoothAdapter = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        bluetoothAdapter.startLeScan(scanCallback);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.scanner_title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDeviceSelected(devices.get(which), names.get(which));
                    }
                })
                .setNegativeButton(R.string.strcancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling rather than dismissing makes onCancel run, and onCancel tells
                        // the host.
                        dialog.cancel();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listener.onDialogCanceled();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs after a pick as well as after a cancel, so in both cases the scan ends with the
        // dialog.
        bluetoothAdapter.stopLeScan(scanCallback);
        super.onDismiss(dialog);
    }

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (!ScannerServiceParser.decodeDeviceAdvData(scanRecord, uuid))
                return;
            final String name = ScannerServiceParser.decodeDeviceName(scanRecord);
            // Results arrive on a Bluetooth thread; the lists and the adapter are touched only on
            // the UI thread, which keeps the three in step.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A scan reports the same device many times; contains keeps one row for each
                    // device, and that row shows the name, or the not-available text, above the
                    // address.
                    if (!devices.contains(device)) {
                        devices.add(device);
                        names.add(name);
                        adapter.add((name != null ? name : getString(R.string.not_available)) + "\n" + device.getAddress());
                    }
                }
            });
        }
    };
}
