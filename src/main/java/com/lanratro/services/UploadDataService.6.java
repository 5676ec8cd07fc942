package com.lanratro.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import com.lanratro.main.R;
import com.lanratro.virtualhub.Common;
import com.lanratro.virtualhub.VirtualHubUpdateData;
import com.lanratro.virtualhub.VirtualHubUpdateType;
import com.torneren.rsaencryption.RSACipher;
import com.zendeto.androidlelibrary.Utils;
import com.zendeto.configuration.Commands;
import com.zendeto.configuration.SPreferences;
import com.zendeto.configuration.UrlPrefixUtils;
import galvoRix.HarborCredentials;
import galvoRix.ScannerCallback;
import galvoRix.SmartDevice;
import galvoRix.SmartDeviceCallback;
import galvoRix.SmartDeviceManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UploadDataService extends Service implements ScannerCallback, SmartDeviceCallback {
    private static final String TAG = UploadDataService.class.getSimpleName();

    private Calendar lastActivity = null;
    private Handler mHandler;
    /**
     * Fetch timeout in milliseconds (15 s). onDataProgress restarts it after every progress
     * report.
     */
    private int fetchDataTimeout = 15 * 1000;
    private FinalStatus finalStatus;
    private RSACipher rsaCipher;
    private SPreferences mSPreferences;
    private NotificationCompat.Builder mNotificationBuilder = null;
    private int notificationCount = 0;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm:ss");

    private SmartDeviceManager connectionManager = null;
    private SmartDevice activeDevice = null;
    private String dfuFilePath = null;
    private boolean isInAutoDfu = false;

    private boolean isRemoteCommandExecutedSuccessfully = false;
    private ProcessStep currentStep = ProcessStep.idle;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    public void updateVirtualHubDataStatus(SmartDevice device, int count, int index) {
        if (device == null) {
            return;
        }

        // Only every 100th item and the last one produce a notification. With count 250 that is
        // indexes 0, 100, 200 and 250.
        if (index % 100 == 0 || index == count) {
            String message = "Data Download" + ":" + index + "/" + count;
            String deviceName = device.getAddress();
            NotificationProgressUpdate("" + deviceName, "Data Download", message, device, index, count);
        }
    }

    private void updateProgressBar(int accumulator, int total, int percentComplete, boolean isDfuResponse) {
        lastActivity = Calendar.getInstance();
    }

    private static IntentFilter makeDfuUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        return intentFilter;
    }

    private void startDfuUpdate(SmartDevice device) {
        lastActivity = Calendar.getInstance();
        isInAutoDfu = false;
    }

    private void NotificationProgressUpdate(final String ContentTitle, final String ContentText, final String Message, final SmartDevice device, final int dataIndex, final int dataCount) {
        lastActivity = Calendar.getInstance();

        // With no device and no count there is nothing to show. lastActivity is still refreshed
        // above.
        if (device == null && dataCount == 0) {
            return;
        }
        // Notification and status work runs through mHandler, so mHandler must be set before any
        // progress call.
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    if (mNotificationBuilder == null) {
                        mNotificationBuilder = new NotificationCompat.Builder(UploadDataService.this);
                        mNotificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                    }
                    mNotificationBuilder.setContentTitle(ContentTitle);
                    int index1 = dataIndex;
                    if (dataIndex == 0) {
                        index1++;
                    }
                    // dataIndex 0 is counted as 1 so the first report is not 0%. With count 200:
                    // index 0 gives 0 (0.5 truncated), 50 gives 25, 200 gives 100. With dataCount
                    // 0 the float division gives infinity or NaN and does not throw, and the
                    // complete branch below runs.
                    int percentage = (int) (((float) index1 / dataCount) * 100f);
                    MyBugfender.Log.d(TAG, "Index : " + dataIndex + ", Count : " + dataCount + ", Percentage : " + percentage);

                    // Both branches post with id 1, so each call replaces the same foreground
                    // notification. setProgress(0, 0, false) removes the bar once done.
                    if (dataIndex >= dataCount) {
                        mNotificationBuilder.setContentText(String.format("%s Complete", ContentText));
                        mNotificationBuilder.setNumber(++notificationCount);
                        mNotificationBuilder.setProgress(0, 0, false);
                        mNotificationBuilder.setContentIntent(getHomePendingIntent());
                        UploadDataService.this.startForeground(1, mNotificationBuilder.build());
                    } else {
                        mNotificationBuilder.setContentText(String.format("%s (" + percentage + "%%)", ContentText));
                        mNotificationBuilder.setNumber(++notificationCount);
                        mNotificationBuilder.setProgress(dataCount, dataIndex, false);
                        mNotificationBuilder.setContentIntent(getHomePendingIntent());
                        UploadDataService.this.startForeground(1, mNotificationBuilder.build());
                    }

                    // Keeps the badge number bounded by wrapping it back to 0 after 10000.
                    if (notificationCount > 10000) {
                        notificationCount = 0;
                    }

                    Date currentTime = Calendar.getInstance().getTime();
                    Common.addToMessageList(TAG, currentTime, Message);
                    String message = dateFormatter.format(currentTime) + " " + Message;
                    Common.updateVirtualHubStatus(message);

                    if (device != null) {
                        updateVirtualHubStatus(device, Message);
                    }

                    if (currentStep == ProcessStep.idle) {
                        Common.resetVirtualHubStatus();
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
        });

        VirtualHubUpdateData updateData = new VirtualHubUpdateData();
        updateData.DataIndex = dataIndex;
        updateData.DataCount = dataCount;
        // A DataDownload update is sent only when index or count is non-zero.
        if (dataIndex != 0 || dataCount != 0) {
            updateVirtualHubStatus(device, VirtualHubUpdateType.DataDownload, updateData);
        }
    }

    public void updateVirtualHubImageStatus(SmartDevice device, String text) {
        VirtualHubUpdateData updateData = new VirtualHubUpdateData();
        updateData.ImageStatus = text;
        updateVirtualHubStatus(device, VirtualHubUpdateType.ImageDownload, updateData);

    }

    public void updateVirtualHubStatus(SmartDevice device, String text) {
        VirtualHubUpdateData updateData = new VirtualHubUpdateData();
        updateData.DeviceStatus = text;
        updateVirtualHubStatus(device, VirtualHubUpdateType.Message, updateData);
    }

    /**
     * Posted so Common.updateVirtualHubStatus runs on the handler's thread and not the caller's.
     */
    private void updateVirtualHubStatus(final SmartDevice device, final VirtualHubUpdateType updateType, final VirtualHubUpdateData updateData) {
        mHandler.post(new Runnable() {
            public void run() {
                Common.updateVirtualHubStatus(device, updateType, updateData);
            }
        });
    }

    private void updateFinalStatus(SmartDevice device, String message) {
        if (finalStatus == null) {
            return;
        }

        VirtualHubUpdateData update = new VirtualHubUpdateData();
        // An empty message falls back to the status name turned into a sentence. Statuses not
        // listed below keep the default black colour.
        update.DeviceStatus = TextUtils.isEmpty(message) ? Utils.properCaseToSentence(finalStatus.toString()) : message;
        update.Color = "#000000";
        switch (finalStatus) {
            case Connecting:
                update.Color = "#0000FF";
                break;
            case SkippedDueToDistance:
                update.Color = "#FF06E4";
                break;
            case ConnectionFailed:
                update.Color = "#FF0000";
                break;
            case DataDownloadFailed:
                update.Color = "#FF0000";
                break;
            case EraseData:
                update.Color = "#FF6D01";
                break;
            case EraseDataFailed:
                update.Color = "#FF0000";
                break;
            case ImageUploaded:
                update.Color = "#0000FF";
                break;
            case ImageUploadFailed:
                update.Color = "#FF0000";
                break;
            case DataDownloadedImageFailed:
                update.Color = "#FF0000";
                break;
            case ImageDownloadFailed:
                update.Color = "#FF0000";
                break;
            case DataDownloaded:
                update.Color = "#FF6D01";
                break;
            case DataUploaded:
                update.Color = "#0000FF";
                break;
            case DataUploadFailed:
                update.Color = "#FF0000";
                break;
            case RemoteCommandExecutionFailed:
                update.Color = "#FF0000";
                break;
            case SkippedNoData:
                update.Color = "#FF06E4";
                break;
            case DataDownloadedAndClockSet:
                update.Color = "#FF6D01";
                break;
            case DataDownloadedButClockNotSet:
                update.Color = "#00CCFF";
                break;
            case DataNotDownloadedButClockSet:
                update.Color = "#00CCFF";
                break;
            case DataDownloadedSetRTCAndUnlockCIF:
                update.Color = "#0909EF";
                break;
            case DataDownloadedSetRTCAndUnlockCIFFailed:
                update.Color = "#0909EF";
                break;
            default:
                break;
        }

        // A failed status is shown as a success when the command really succeeded. The flag is
        // reset so only one report uses it.
        if (finalStatus == FinalStatus.RemoteCommandExecutionFailed && isRemoteCommandExecutedSuccessfully) {
            update.DeviceStatus = "Remote command executed successfully";
            update.Color = "#D201FF";
            isRemoteCommandExecutedSuccessfully = false;
        }
        updateVirtualHubStatus(device, VirtualHubUpdateType.Message, update);
    }

    /**
     * The arguments are swapped on purpose: updateVirtualHubDataStatus takes (count, index).
     */
    @Override
    public void onDataProgress(int progress, int count) {
        updateVirtualHubDataStatus(activeDevice, count, progress);

        // Still downloading: restart the fetch timeout
        if (progress < count) {
            mHandler.removeCallbacks(cancelCommand);
            mHandler.postDelayed(cancelCommand, fetchDataTimeout);
        }
    }

    private void Vibrate() {
        MyBugfender.Log.d(TAG, "Vibrate");

        // Runs off the calling thread. Both preferences are read on every call, so changes apply
        // to the next alert.
        new Thread(new Runnable() {
            public void run() {
                if (mSPreferences.getUseNotificationVibration(UploadDataService.this.getApplicationContext())) {
                    try {
                        Vibrator v = (Vibrator) UploadDataService.this.getSystemService(Context.VIBRATOR_SERVICE);
                        if (v != null && v.hasVibrator()) {
                            // 30 ms pulse.
                            v.vibrate(30);
                        }
                    } catch (Exception ex) {
                        MyBugfender.Log.e(TAG, ex);
                    }
                }

                if (mSPreferences.getUseNotificationSound(UploadDataService.this.getApplicationContext())) {
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        if (notification != null) {
                            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                            r.play();
                        }
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                }
            }
        }).start();
    }

    /**
     * Credentials are RSA-encrypted before being stored in Common. Any failure is logged and
     * leaves the earlier credentials in place. A null mSPreferences changes nothing.
     */
    private void setHarborCredentials() {
        try {
            if (mSPreferences != null) {
                String userName = mSPreferences.getUserName(getApplicationContext());
                userName = UrlPrefixUtils.getUserNameWithoutPrefix(userName);
                String password = mSPreferences.getPassword(getApplicationContext());
                String bdToken = mSPreferences.getBdToken(getApplicationContext());
                int prefixIndex = mSPreferences.getPrefix_Index(getApplicationContext());
                Common.harborCredentials = new HarborCredentials(rsaCipher.encrypt(userName), rsaCipher.encrypt(password), prefixIndex, rsaCipher.encrypt(bdToken));
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Turns the adapter off, then back on after 200 ms. new Handler() binds to the calling
     * thread's Looper, so this must be called from a thread that has one.
     */
    private void turnOnOffBluetooth() {
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.isEnabled();
            mBluetoothAdapter.disable();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.enable();
                }
            }, 200);
            // Logged right away, before the delayed enable has run.
            Log.e(TAG, "turnOnOffBluetooth: => " + mBluetoothAdapter.isEnabled());
        }
    }

    /**
     * Resolves the firmware file for the connected hardware and copies it from raw resources to
     * external storage. It then puts the device into DFU mode. Each failure reports itself and
     * returns before any command is sent.
     */
    private void dfu() {
        lastActivity = Calendar.getInstance();

        String newFirmwareFileName = null;
        final String dfuFileName;

        try {
            // Throws, and so ends DFU, when no firmware matches the hardware revision.
            newFirmwareFileName = connectionManager.getHardwareRevisionInfo().getFileName();
            dfuFileName = Utils.GetModifiedHexFileName(newFirmwareFileName, false);

        } catch (Exception e) {
            MyBugfender.Log.e(TAG, "No compataible Firmware file found with your device config", e);
            sendUpdate("No compataible Firmware file found with your device config", false, "dfu");
            updateCommandStatus(null, 0, true, "No compataible Firmware file found with your device config");
            return;
        }

        // The mkdirs result is not checked. A missing directory makes the copy fail, and the
        // existence check below catches that.
        String parentPath = Environment.getExternalStorageDirectory().toString() + "/SmartCooler";
        File newfile = new File(parentPath);
        if (!newfile.exists()) {
            newfile.mkdirs();
        }

        // The extension is taken from the last '.' and keeps the dot, e.g. "fw.hex" gives ".hex".
        // A name without '.' makes lastIndexOf return -1 and substring throw here, outside the
        // try.
        String newFirmwareFileNameExt = newFirmwareFileName.substring(newFirmwareFileName.lastIndexOf('.'), newFirmwareFileName.length());
        dfuFilePath = newfile.toString() + "/" + dfuFileName + newFirmwareFileNameExt;

        // Copy the bundled firmware from the raw resources to external storage
        int resId = getResources().getIdentifier(dfuFileName, "raw", getPackageName());
        if (resId != 0) {
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = getResources().openRawResource(resId);
                out = new FileOutputStream(dfuFilePath);
                Utils.copy(in, out);
                out.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Copy errors are only printed, so this existence check decides whether DFU goes ahead.
        // When resId is 0 the copy is skipped, and a file left at this path by an earlier run is
        // used.
        if (!new File(dfuFilePath).exists()) {
            String message = "Firmware file missing";
            sendUpdate(message, true, "dfu");
            updateCommandStatus(null, 0, true, message);
            return;
        }

        // The flag is set before the DFU command is sent. startDfuUpdate clears it again.
        isInAutoDfu = true;
        executeCommand(Commands.SET_DEVICE_IN_DFU, null, 0);
    }

    /**
     * Stage of the overall run. Progress notifications reset the hub status when it is idle.
     */
    private enum ProcessStep {
        idle, updateDeviceList, scanDevices, downloadDeviceData, uploadDeviceData, uploadImages, uploadFactorySetupData, uploadUserLocation, checkForUpdate, reschedule
    }

    private enum FinalStatus {
        Connecting, EraseDataFailed, DataDownloadedAndClockSet, RemoteCommandExecutionFailed,
        DataDownloaded, DataDownloadFailed, DataUploaded, DataUploadFailed, ConnectionFailed,
        SkippedDueToDistance, SkippedNoData, ImageUploaded, ImageUploadFailed, DataDownloadedImageFailed, ImageDownloadFailed, EraseData, DataDownloadedButClockNotSet, DataNotDownloadedButClockSet, DataDownloadedSetRTCAndUnlockCIF, DataDownloadedSetRTCAndUnlockCIFFailed
    }

    private enum ProcessStepForDeviceConfiguration {
        start, eventCount, readConfigurationParameter, readCameraSettings, readCamera2Settings,
        readGyroscopeData, readDeviceTime, readGlobalTxPower, readEddystoneFrameType, readEddystoneIbeaconUUID,
        readEddystoneIbeaconMajorMinor, readEddystoneIbeaconBrodcast, readEddystoneUid, readEddystoneUidBrodcast,
        readEddystoneUrl, readEddystoneUrlBrodcast, readEddystoneTlmBrodcast, idle
    }

    /**
     * Type codes start at 1, so use getCommandDataType() and not ordinal(), which starts at 0.
     */
    public enum CommandDataType {
        Byte(1), Short(2), DateTime(3), Integer(4), String(5), Float(6);
        private final int dataTypeCode;

        CommandDataType(int code) {
            this.dataTypeCode = code;
        }

        public int getCommandDataType() {
            return this.dataTypeCode;
        }
    }
}
