package com.lanratro.services;
import android.app.Service;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.bugfender.MyBugfender;
import com.lanratro.virtualhub.Common;
import com.lanratro.virtualhub.Constants;
import com.zendeto.androidlelibrary.Config;
import com.zendeto.androidlelibrary.DeviceDataBinaryUploadTask;
import com.zendeto.androidlelibrary.HttpTask;
import com.zendeto.androidlelibrary.Utils;
import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.androidlelibrary.model.LocalImageModel;
import com.zendeto.androidlelibrary.model.SqLiteDeviceCommand;
import com.zendeto.androidlelibrary.model.SqLiteSmartDevicePingModel;
import com.zendeto.androidlelibrary.model.SqLiteSmartDeviceTypeModel;
import com.zendeto.configuration.Commands;
import com.zendeto.configuration.SPreferences;
import galvoRix.BluetoothLeScanner;
import galvoRix.ScanType;
import galvoRix.ScannerCallback;
import galvoRix.SmartDevice;
import galvoRix.SmartDeviceCallback;
import galvoRix.SmartDeviceManager;
import galvoRix.SmartDeviceType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class UploadDataService extends Service implements ScannerCallback, SmartDeviceCallback {
    private static final String TAG = UploadDataService.class.getSimpleName();
    private Handler mHandler;


    private int currentDeviceIndex = 0;
    private Calendar lastActivity = null;

    /**
     * Timeouts are in milliseconds. They are passed to postDelayed and setConnectionTimeout.
     */
    private int imageDownloadTimeout = 5000;
    private int fetchDataTimeout = 15000;
    private int webCommandTimeout = 3000;
    private int dataUploadTimeout = 120000;

    private SPreferences mSPreferences;

    private Boolean running = false;

    private SmartDeviceManager connectionManager = null;

    private BluetoothLeScanner mScanner;

    private int commandId = 0;
    private int smartDeviceCommandId = 0;
    private int deviceCommandId = 0;
    private SmartDevice activeDevice = null;
    private SmartDeviceType smartDeviceType = null;
    private String hubMacAddress = null;
    private byte[] hubMacAddressHex;

    private List<SqLiteDeviceCommand> remoteCommands = null;

    private boolean isInAutoDfu = false;
    private boolean isDfuInProgress = false;
    private boolean isDeviceConfigurationRunning = false;
    private boolean isConfigurationChanged = false;

    private String latestStandByValue = "";
    private String latestTakePictureValue = "";

    private float STMFirmwareNumber = 0.0f;
    private int STMDfuPacketSequence = 0;
    private File STMDfuFile = null;

    private enum ProcessStep {
        idle,
        updateDeviceList,
        scanDevices,
        downloadDeviceData,
        uploadDeviceData,
        uploadImages,
        uploadFactorySetupData,
        uploadUserLocation,
        checkForUpdate,
        reschedule
    }


    private enum ProcessStepForDeviceConfiguration {
        start,
        eventCount,
        readConfigurationParameter,
        readCameraSettings,
        readCamera2Settings,
        readGyroscopeData,
        readDeviceTime,
        readGlobalTxPower,
        readEddystoneFrameType,
        readEddystoneIbeaconUUID,
        readEddystoneIbeaconMajorMinor,
        readEddystoneIbeaconBrodcast,
        readEddystoneUid,
        readEddystoneUidBrodcast,
        readEddystoneUrl,
        readEddystoneUrlBrodcast,
        readEddystoneTlmBrodcast,
        idle
    }

    private enum FinalStatus {Connecting, EraseDataFailed, DataDownloadedAndClockSet, RemoteCommandExecutionFailed, DataDownloaded, DataDownloadFailed, DataUploaded, DataUploadFailed, ConnectionFailed, SkippedDueToDistance, SkippedNoData, ImageUploaded, ImageUploadFailed, DataDownloadedImageFailed, ImageDownloadFailed, EraseData, DataDownloadedButClockNotSet, DataNotDownloadedButClockSet, DataDownloadedSetRTCAndUnlockCIF, DataDownloadedSetRTCAndUnlockCIFFailed}

    private FinalStatus finalStatus;
    private ProcessStep currentStep = ProcessStep.idle;
    Boolean downloadingImages = true;
    private Commands mCurrentCommand = null;
    private boolean IsEventDataDownloaded = false;

    private ProcessStepForDeviceConfiguration currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.start;


    private void uploadImages() {
        lastActivity = Calendar.getInstance();
        if (Utils.isNetworkAvailable(this)) {
            try {
                sendUpdate("Uploading images", true, "uploadImages");
                LocalImageModel model = new LocalImageModel();
                // Only one image is fetched per call. onSuccess deletes it and calls uploadImages
                // again, so the queue drains one image at a time until the list is empty.
                List<LocalImageModel> imageList = model.list(this, 1);
                if (imageList != null && imageList.size() > 0) {
                    final LocalImageModel imageInfo = imageList.get(0);
                    final String MacAddress = imageInfo.getMacAddress();

                    ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
                    // The payload is the hub MAC bytes, then the single byte 2, then the image
                    // bytes.
                    imageStream.write(hubMacAddressHex);
                    imageStream.write(2);
                    imageStream.write(imageInfo.getImage());

                    lastActivity = Calendar.getInstance();
                    final UploadDataService context = this;


                    setHarborCredentials();
                    HttpTask task = new HttpTask(Common.harborCredentials, new DeviceDataBinaryUploadTask(this) {

                        protected void onSuccess(byte[] result) {

                            lastActivity = Calendar.getInstance();
                            try {
                                sendUpdate("Image uploaded", true, "uploadImages");
                                imageInfo.delete(context);
                            } catch (Exception ex) {
                                MyBugfender.Log.e(TAG, ex);
                                ex.printStackTrace();
                            }
                            ImageUploaded(MacAddress, true);
                            uploadImages();
                        }

                        protected void onFailure(Exception e) {
                            lastActivity = Calendar.getInstance();
                            ImageUploaded(MacAddress, false);
                            MyBugfender.Log.e(TAG, "Upload Image failed", e);
                            sendUpdate("Upload Image failed", false, "uploadImages");
                            // A wrong step is only logged; nextStep is posted either way.
                            if (currentStep != ProcessStep.uploadImages) {
                                MyBugfender.Log.d(TAG, "Invalid step");
                            }
                            mHandler.post(nextStep);
                            MyBugfender.Log.d(TAG, "Next Step Execute");
                        }
                    });

                    // The timeout is 120000 ms, which is two minutes per image.
                    task.setConnectionTimeout(dataUploadTimeout);

                    String url = Config.getBaseURL(getApplicationContext(), mSPreferences.getPrefix_Index(getApplicationContext()), mSPreferences) + "Controllers/DataUploader.ashx";

                    task.executeFromThreadPool(url, imageStream.toByteArray(), "image/jpeg");
                    // This returns so nextStep is not posted here. The upload callbacks continue
                    // the sequence.
                    return;
                }
            } catch (Exception ex) {
                MyBugfender.Log.e(TAG, "Error sending image data", ex);
                sendUpdate("Error sending image. Skipping", false, "uploadImages");
            }
            if (currentStep != ProcessStep.uploadImages) {
                MyBugfender.Log.e(TAG, "Invalid step");
            }
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
        } else {
            // With no network the step is skipped, not retried.
            sendUpdate("Skipping " + currentStep + ": Internet not available", true, "uploadImages");
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
        }
    }

    public void uploadVHPing() {
        lastActivity = Calendar.getInstance();
        ByteArrayOutputStream vhPingStream = new ByteArrayOutputStream();
        try {
            // The payload is the hub MAC bytes followed by the single byte 23.
            vhPingStream.write(Utils.hexToBytes(hubMacAddress));

            vhPingStream.write(23);

            setHarborCredentials();

            HttpTask task = new HttpTask(Common.harborCredentials, new DeviceDataBinaryUploadTask(this) {
                protected void onSuccess(byte[] result) {
                    lastActivity = Calendar.getInstance();
                    MyBugfender.Log.d(TAG, "uploadVHPing onSuccess");
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                }

                protected void onFailure(Exception e) {
                    lastActivity = Calendar.getInstance();
                    MyBugfender.Log.e(TAG, "Could not save VH ping data", e);
                    sendUpdate("Could not save VH ping data", false, "uploadVHPing");
                    // The ping is expected to run during updateDeviceList. A mismatch is only
                    // logged.
                    if (currentStep != ProcessStep.updateDeviceList) {
                        MyBugfender.Log.e(TAG, "Invalid step");
                    }
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                }
            });

            sendUpdate("Uploading VH ping", true, "uploadVHPing");
            String url = Config.getBaseURL(getApplicationContext(), mSPreferences.getPrefix_Index(getApplicationContext()), mSPreferences) + "Controllers/DataUploader.ashx";

            task.executeFromThreadPool(url, vhPingStream.toByteArray(), "application/octet-stream");
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, "Could Not Uploading VH ping", e);
            if (currentStep != ProcessStep.updateDeviceList) {
                MyBugfender.Log.e(TAG, "Invalid step");
            }
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
        }

    }

    private void callSaveLoadDeviceList() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SaveLoadDeviceList list = new SaveLoadDeviceList();
                    // From API 11 the task runs on the thread pool, so it does not queue behind
                    // other AsyncTasks on the serial executor.
                    if (android.os.Build.VERSION.SDK_INT >= 11)
                        list.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "SaveLoadDeviceList");
                    else
                        list.execute("SaveLoadDeviceList");
                } catch (Exception ex) {
                    MyBugfender.Log.e(TAG, ex);
                    ex.printStackTrace();
                }
            }
        });
    }


    public void downloadImage() {
        lastActivity = Calendar.getInstance();
        downloadingImages = true;
        executeCommand(Commands.READ_IMAGE_DATA, null, imageDownloadTimeout);
    }

    public void onUpdate(String message) {
        MyBugfender.Log.d(TAG, "onUpdate: message " + message);
        sendUpdate(message, true, "onUpdate");
    }

    /**
     * LE Library Callbacks
     */
    @Override
    public void onConnect(SmartDevice source) {

        lastActivity = Calendar.getInstance();

        // Without a manager the callback is ignored, so no step is scheduled from here.
        if (connectionManager == null) {

            return;
        }

        activeDevice = source;

        final float firmwareNumber = connectionManager.getFirmwareNumber();
        STMFirmwareNumber = connectionManager.getSTMFirmwareNumber();

        sendUpdate("Connected. Firmware:" + Float.toString(firmwareNumber), true, "onConnect");

        String macAddress = source.getAddress();


        // Only the first ping record for this MAC gets the firmware version. Nothing is saved when
        // none exists.
        List<SqLiteSmartDevicePingModel> pingModelList = new SqLiteSmartDevicePingModel().load(getApplicationContext(), "DeviceMacAddress = ?", new String[]{macAddress});

        if (pingModelList.size() > 0) {
            SqLiteSmartDevicePingModel pingModel = pingModelList.get(0);
            pingModel.setFirmwareVersion(firmwareNumber);
            pingModel.save(this);
        }

        // remoteCommands must already be loaded here, because it is dereferenced without a null
        // check.
        if (remoteCommands.size() > 0) {
            // Execute web commands
            finalStatus = FinalStatus.RemoteCommandExecutionFailed;
            executeWebCommands();
        } else if (activeDevice.getDeviceType() == SmartDeviceType.SmartBeacon || activeDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartBeacon || activeDevice.getDeviceType() == SmartDeviceType.ThirdPartyBeacon) {
            currentDeviceIndex++;
            mHandler.post(downloadDeviceData);
        } else {
            finalStatus = FinalStatus.DataDownloadFailed;

            if (!isDeviceConfigurationRunning) {
                getDeviceData();
            }
        }
    }


    private void getDeviceData() {
        // Without a manager or a device, the download step is marked and the sequence moves on.
        if (connectionManager == null) {
            currentStep = ProcessStep.downloadDeviceData;
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
            return;
        }

        SmartDevice device = connectionManager.getDevice();
        if (device == null) {
            currentStep = ProcessStep.downloadDeviceData;
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
            return;
        }


        // The flag is cleared before each download so an earlier device's result is not carried
        // over.
        IsEventDataDownloaded = false;

        finalStatus = FinalStatus.DataDownloadFailed;

        // LanratroHub reads all saved events; other devices read only the unread ones.
        if (device.getDeviceType() == SmartDeviceType.LanratroHub) {
            executeCommand(Commands.READ_ALL_SAVED_EVENT_LANRATRO, null, fetchDataTimeout);
        } else {
            executeCommand(Commands.READ_AVAILABLE_UNREAD_EVENT, null, fetchDataTimeout);
        }

    }


    public void executeWebCommands() {

        lastActivity = Calendar.getInstance();
        Commands command = null;

        if (connectionManager == null) {
            currentStep = ProcessStep.downloadDeviceData;
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
            return;
        }

        if (remoteCommands.size() > 0) {
            SqLiteDeviceCommand smartDeviceCommand = remoteCommands.get(0);

            sendUpdate("Identifying command", true, "executeWebCommands");
            byte[] commandData = smartDeviceCommand.getCommandBytes();

            // commandData[0] is a signed byte. 0xFF is kept as -1 and every other byte becomes
            // 0..255, so 0x80 becomes 128.
            int signed = commandData[0];
            if (signed == -1) {
                commandId = signed;
            } else {
                commandId = signed & 0xFF;
            }

            // The id byte is stripped only when more bytes follow. A one-byte command keeps its id
            // byte as its data.
            if (commandData.length > 1) {
                commandData = Arrays.copyOfRange(commandData, 1, commandData.length);
            }

            // command stays null when no entry matches commandId or when the manager is not ready.
            for (int i = 0; i < Commands.values().length; i++) {
                if (Commands.values()[i].getValue() == commandId) {

                    if (connectionManager.isReady()) {
                        command = Commands.values()[i];
                    }

                    break;
                }
            }

            deviceCommandId = (int) smartDeviceCommand.getId();
            smartDeviceCommandId = smartDeviceCommand.getSmartDeviceCommandId();

            if (commandData.length >= 4) {
                // The sequence is read from the last three data bytes, low byte first, and only
                // the low 4 bits of the last byte count, so it spans 20 bits. Trailing bytes 0x34
                // 0x12 0x05 give 0x051234 = 332340; a last byte of 0x15 gives the same value.
                int web_sequence = (commandData[commandData.length - 3] & 0xFF) | ((commandData[commandData.length - 2] & 0xFF) << 8) | ((commandData[commandData.length - 1] & 0xF) << 16);

                // The command leaves the queue before it is sent, in both branches. Each queued
                // command is therefore attempted at most once per pass, whatever the outcome.
                remoteCommands.remove(0);

                // A sequence at or below the device's current one has already been applied. It is
                // reported as a success and not sent again.
                if (web_sequence <= connectionManager.getCurrentCommandSequence()) {
                    // the device has already executed this sequence, so the command is skipped
                    updateCommandStatus(null, 1, true, "Success : current command sequnce number " + web_sequence + " is less than or equal to sequence set on the device " + connectionManager.getCurrentCommandSequence());
                    return;
                }
            } else {
                remoteCommands.remove(0);
            }

            if (command == Commands.MODIFY_LAST_READ_EVENT_INDEX) {
                sendUpdate("Modifying last read event index", true, "executeWebCommands");
                // The incoming index is read high byte first. The re-encoded bytes below are
                // written low byte first, so 0x01 0x02 (258) becomes 0x02 0x01.
                int indexFromCommandData = ((commandData[0] & 0xFF) << 8) | (commandData[1] & 0xFF);
                if (indexFromCommandData < 0) {
                    // A dynamic index is taken relative to the device's current event index rather
                    // than used as an absolute value.
                    int dynamicIndex = connectionManager.getCurrentEventIndex() + indexFromCommandData;
                    int lastReadIndex = connectionManager.getLastReadEventIndex();

                    if (dynamicIndex <= connectionManager.getLastReadEventIndex()) {
                        // the device has already read past this index, so the command is skipped
                        updateCommandStatus(null, 1, true, "Success : Dynamic Last Read Event Index " + dynamicIndex + " is less than current Last Read Event Index " + lastReadIndex);
                        return;
                    }

                    byte[] newCommandData = new byte[2];
                    newCommandData[0] = (byte) (indexFromCommandData & 0xFF);
                    newCommandData[1] = (byte) ((indexFromCommandData >> 8) & 0xFF);

                    commandData = newCommandData;
                }
            }

            sendUpdate("Preparing data", true, "executeWebCommands");

            if (command == Commands.DFU) {
                isInAutoDfu = true;
                isDfuInProgress = true;
                dfu();
            } else if (command == Commands.STM_DFU) {
                SqLiteSmartDeviceTypeModel stmDfuDeviceTypeModel = new SqLiteSmartDeviceTypeModel();
                String serialNumberPrefix = connectionManager.getDevice().getName().substring(0, 10);

                List<SqLiteSmartDeviceTypeModel> typeModelList = stmDfuDeviceTypeModel.load(getApplicationContext(), " SerialNumberPrefix = ?", new String[]{serialNumberPrefix});

                SqLiteSmartDeviceTypeModel deviceTypeModel = typeModelList.get(0);

                // The firmware numbers are floats compared exactly. Any difference from the stored
                // latest value triggers the update.
                if (deviceTypeModel.getLatestSTMFirmware() != STMFirmwareNumber) {

                    String fileName = Utils.GetModifiedHexFileName(connectionManager.getHardwareRevisionInfo().getSTMFileName(), false);
                    String filePath = Constants.BASE_FOLDER.toString() + "/" + fileName + ".bin";
                    STMDfuFile = new File(filePath);

                    if (STMDfuFile.exists()) {
                        // The packet sequence is reset before the first STM packet. executeCommand
                        // announces a command only while this is 0, so later packets are not
                        // reported.
                        STMDfuPacketSequence = 0;
                        executeCommand(Commands.STM_DFU, null, Common.stmDfuCommandTimeout);
                    } else {
                        sendUpdate("Firmware file missing", true, "executeWebCommands");
                        updateCommandStatus(null, 0, true, "Fail: Firmware file missing");
                    }
                } else {
                    sendUpdate("Device already have updated STM", true, "executeWebCommands");
                    updateCommandStatus(null, 1, true, "Success: Device already have updated STM");
                }
            } else {
                sendUpdate("Executing command:" + command.toString().replace("_", " "), true, "executeWebCommands");

                executeCommand(command, commandData, webCommandTimeout);

                // The value is recorded after sending and follows the first data byte: 1 gives
                // "true", anything else "false".
                if (command == Commands.SET_STANDBY_MODE) {
                    latestStandByValue = (commandData[0] == 1 ? "true" : "false");
                }

                if (command == Commands.ENABLE_TAKE_PICTURE) {
                    latestTakePictureValue = (commandData[0] == 1 ? "true" : "false");
                }

                // After the last web command is sent, the configuration readback restarts from the
                // beginning. The running flag stops onConnect and executeWebCommands from starting
                // a data download meanwhile.
                if (remoteCommands.size() == 0) {
                    currentStepForDeviceConfiguration = ProcessStepForDeviceConfiguration.start;
                    isDeviceConfigurationRunning = true;
                    isConfigurationChanged = true;
                }
            }
        } else {

            if (activeDevice.getDeviceType() == SmartDeviceType.SmartBeacon || activeDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartBeacon || activeDevice.getDeviceType() == SmartDeviceType.ThirdPartyBeacon) {
                currentDeviceIndex++;
                MyBugfender.Log.d(TAG, "executeWebCommands: currentDeviceIndex " + currentDeviceIndex);
                mHandler.post(downloadDeviceData);
            } else {
                if (!isDeviceConfigurationRunning) {
                    getDeviceData();
                }
            }
        }
    }


    @Override
    public void onConnectStateChange(SmartDevice device, String status, Boolean connected) {
        sendUpdate(status, true, "onConnectStateChange");
    }

    @Override
    public void onDisconnect(SmartDevice device) {
        try {

            // The pending timeout is dropped so it cannot fire for a connection that is already
            // gone.
            mHandler.removeCallbacks(cancelCommand);
            if (device != null) {
                MyBugfender.Log.d(TAG, "onDisconnect " + device.getName());

                sendUpdate("Disconnected", true, "onDisconnect");
            }

            activeDevice = null;

            // Once the service has stopped, a disconnect schedules no further work.
            if (!running) {
                return;
            }

            if (isInAutoDfu) {
                // During auto DFU a disconnect is expected, so the device is looked for again in
                // DFU mode instead of moving to the next device.
                mScanner.scanLeDevice(-1, true, ScanType.DfuDevices);
            } else {
                if (mCurrentCommand == Commands.READ_AVAILABLE_UNREAD_EVENT && connectionManager != null && device != null) {
                    // save the events read before the disconnect and queue a last read event index update
                    SmartDeviceManager.CommandData commandData = connectionManager.getLastCommandData();

                    if (commandData != null && commandData.getDataList().size() > 0) {
                        int totalCount = commandData.getTotalCount();

                        ArrayList<BLETagModel> dataList = commandData.getDataList();
                        int lastEventIndex = dataList.get(dataList.size() - 1).getId();
                        // Recovers the device's current event index from the partial read. With
                        // totalCount 100, 40 events received and a last id of 5000, this gives 100
                        // - 40 + 5000 = 5060.
                        int currentEventIndex = totalCount - dataList.size() + lastEventIndex;

                        // This handles wraparound. With a last id of 65530, totalCount 100 and 40
                        // received, the index is 65590, and 65590 % 65535 = 55 is below 65530, so
                        // the index to write back drops to 0.
                        if (currentEventIndex % 65535 < lastEventIndex) {
                            lastEventIndex = 0;
                        }

                        if (smartDeviceType == SmartDeviceType.LanratroHub) {
                            MyBugfender.Log.d(TAG, "Saving Lanratro HUB data");
                            saveDataForHubInLocalDb(dataList, commandData.getRawData());
                        } else {
                            MyBugfender.Log.d(TAG, "Saving Lanratro CMD data");
                            saveDataInLocalDb(dataList, commandData.getRawData());
                        }

                        int commandId = Commands.MODIFY_LAST_READ_EVENT_INDEX.getValue();
                        // The six bytes are: command id, event index low byte first, then three
                        // zero bytes. The zero bytes fill the sequence field that
                        // executeWebCommands reads from the last three bytes.
                        byte[] commandByte = new byte[6];
                        commandByte[0] = (byte) (int) commandId;
                        commandByte[1] = (byte) (lastEventIndex & 255);
                        commandByte[2] = (byte) ((lastEventIndex >> 8) & 255);
                        commandByte[3] = (byte) 0;
                        commandByte[4] = (byte) 0;
                        commandByte[5] = (byte) 0;

                        String MacAddress = device.getAddress().replace(":", "");
                        SqLiteDeviceCommand command = new SqLiteDeviceCommand();
                        // Any earlier locally queued command of the same type for this device is
                        // removed, so only one index update is pending at a time.
                        command.delete(this, "MacAddress = ? AND SmartDeviceCommandId = 0 AND SmartDeviceTypeCommandId = ?", new String[]{MacAddress, Integer.toString(commandId)});

                        command.setMacAddress(MacAddress);
                        command.setSmartDeviceTypeCommandId(commandId);
                        command.setCommandBytes(commandByte);
                        command.save(this);
                        // The queue is reloaded so onConnect sees the new command on the next
                        // connection.
                        remoteCommands = new SqLiteDeviceCommand().load(getApplicationContext(), "ExecutedAt = 0 and macAddress = ?", new String[]{MacAddress});
                        // This returns without advancing currentDeviceIndex, so the same device is
                        // processed again and the reloaded queue runs on it.
                        mHandler.postDelayed(downloadDeviceData, 0);
                        return;
                    }
                }
                // The device index advances only while data download is the active step.
                if (currentStep == ProcessStep.downloadDeviceData) {
                    currentDeviceIndex++;
                    mHandler.post(downloadDeviceData);
                }
                updateFinalStatus(device, null);
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, "onDisconnect: exeception occured ", ex);
            ex.printStackTrace();
        }
    }


    private void executeCommand(final Commands command, final byte[] data, final Integer value) {


        // The command runs as a posted task on mHandler, after the current call returns.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                mCurrentCommand = command;

                // Any earlier timeout is removed before a new one is armed, so at most one
                // cancelCommand is pending.
                mHandler.removeCallbacks(cancelCommand);

                // value is unboxed here and must not be null. A value of 0 or less sends the
                // command with no timeout.
                if (value > 0) {
                    mHandler.postDelayed(cancelCommand, value);
                }

                String commandName = command.toString().replace("_", " ");

                if (STMDfuPacketSequence == 0) {
                    sendUpdate("Executing command:" + commandName + "-" + smartDeviceCommandId, true, "executeCommand");
                }

                connectionManager.sendCommand(command, data);
            }
        }, 0);

    }

}
