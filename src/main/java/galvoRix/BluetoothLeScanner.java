package galvoRix;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.support.bugfender.MyBugfender;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs an LE scan with the platform scanner for the background service. Each advertisement goes to
 * a LeScanParser on one worker thread, in the order it arrived. A timed scan stops by itself and
 * then reports onScanFinished on the main thread, after the parsers queued before the end.
 */
public class BluetoothLeScanner {
    private final String TAG;
    private final Context mContext;
    private final ScannerCallback mScannerCallback;
    private final boolean isLimitLocation, isClientRole;
    private final Integer userId;
    private final BluetoothLeDeviceStore mDeviceStore = new BluetoothLeDeviceStore();
    private final Handler mHandler;
    private final ExecutorService mParserExecutor = Executors.newSingleThreadExecutor();
    private android.bluetooth.le.BluetoothLeScanner mLeScanner;
    private volatile ScanType mScanType = ScanType.All;

    public BluetoothLeScanner(String tag, Context context, ScannerCallback scannerCallback, boolean isLimitLocation, boolean isClientRole, Integer userId) {
        this.TAG = tag;
        this.mContext = context;
        this.mScannerCallback = scannerCallback;
        this.isLimitLocation = isLimitLocation;
        this.isClientRole = isClientRole;
        this.userId = userId;
        this.mHandler = new Handler(context.getMainLooper());
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            byte[] scanRecord = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            mParserExecutor.execute(new LeScanParser(BluetoothLeScanner.this, mDeviceStore, mScannerCallback, mContext,
                    mScanType, result.getDevice(), result.getRssi(), scanRecord, isLimitLocation, isClientRole, userId));
        }

        @Override
        public void onScanFailed(int errorCode) {
            MyBugfender.Log.e(TAG, "LE scan failed: " + errorCode);
        }
    };

    private final Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
            mParserExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mScannerCallback.onScanFinished(BluetoothLeScanner.this, mDeviceStore, mContext);
                        }
                    });
                }
            });
        }
    };

    /**
     * enable starts a new scan with an empty device store; otherwise the running scan stops. A
     * positive duration (ms) ends the scan with onScanFinished; -1 scans until stopScan. Without an
     * adapter or with Bluetooth off no advertisement arrives, and a timed scan finishes empty.
     */
    public synchronized void scanLeDevice(int duration, boolean enable, ScanType scanType) {
        stopScan();
        if (!enable) return;
        mScanType = scanType;
        mDeviceStore.clear();
        BluetoothAdapter adapter = BluetoothUtils.getBluetoothAdapter(mContext, true);
        mLeScanner = (adapter == null || !adapter.isEnabled()) ? null : adapter.getBluetoothLeScanner();
        if (mLeScanner != null) {
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            mLeScanner.startScan(new ArrayList<ScanFilter>(), settings, mScanCallback);
        } else {
            MyBugfender.Log.w(TAG, "No LE scanner: Bluetooth is off or missing");
        }
        if (duration > 0) {
            mHandler.postDelayed(mScanTimeout, duration);
        }
    }

    /**
     * Stops the scan without reporting onScanFinished.
     */
    public synchronized void stopScan() {
        mHandler.removeCallbacks(mScanTimeout);
        try {
            if (mLeScanner != null) mLeScanner.stopScan(mScanCallback);
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
        mLeScanner = null;
    }
}
