package com.lanratro.services;
import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.support.bugfender.MyBugfender;

import com.google.gson.Gson;
import com.lanratro.virtualhub.Common;
import com.lanratro.virtualhub.VirtualHubUpdateType;
import com.zendeto.androidlelibrary.Utils;
import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.androidlelibrary.model.CommandDataModel;
import com.zendeto.androidlelibrary.model.LocalImageModel;
import com.zendeto.androidlelibrary.model.SqLiteDeviceCommand;
import com.zendeto.androidlelibrary.model.SqLiteDeviceData;
import com.zendeto.androidlelibrary.model.SqLiteLanratroDeviceData;
import com.zendeto.configuration.Commands;
import com.zendeto.configuration.SPreferences;

import galvoRix.BluetoothLeDeviceStore;
import galvoRix.BluetoothLeScanner;
import galvoRix.ScannerCallback;
import galvoRix.SmartDevice;
import galvoRix.SmartDeviceCallback;
import galvoRix.SmartDeviceManager;
import galvoRix.SmartDeviceModel;
import galvoRix.SmartDeviceType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This background service scans for BLE devices, downloads and saves their event data and images,
 * runs queued commands, and sends STM firmware in packets. Callbacks arrive from the scanner and
 * the device manager, and each records lastActivity.
 */
public class UploadDataService extends Service implements ScannerCallback, SmartDeviceCallback {

    private static final String TAG;
    private FinalStatus finalStatus;
    private Handler mHandler;
    private int currentDeviceIndex = 0;
    private Boolean running = false;
    private SmartDeviceManager connectionManager;
    private BluetoothLeScanner mScanner;
    private SPreferences mSPreferences;
    private List<SmartDevice> scannedDevices = new ArrayList<>();
    private List<SmartDevice> validDevices = new ArrayList<>();
    private Calendar lastActivity = null;
    private int imageDownloadTimeout = 5000;
    private int fetchDataTimeout = 15000;
    private int eraseDataTimeout = 5000;
    private int commandId = 0;
    private int smartDeviceCommandId = 0;
    private int deviceCommandId = 0;
    private SmartDevice activeDevice = null;
    private SmartDeviceType smartDeviceType = null;
    private boolean isInAutoDfu = false;
    private boolean isDeviceConfigurationRunning = false;
    private boolean isConfigurationChanged = false;
    private boolean standByCommandExecuted = false;
    private boolean takePictureCommandExecuted = false;
    private String latestStandByValue = "";
    private String latestTakePictureValue = "";

    private int STMDfuPacketSequence = 0;
    private File STMDfuFile = null;
    private int STMOffsetPosition = 0;

    private boolean isRemoteCommandExecutedSuccessfully = false;
    private ProcessStep currentStep = ProcessStep.idle;
    private boolean IsEventDataDownloaded = false;

    /**
     * This enum holds the per-device outcome, which is recorded through updateFinalStatus and
     * shown as a sentence built from its name.
     */
    private enum FinalStatus {
        Connecting,
        EraseDataFailed,
        DataDownloadedAndClockSet,
        RemoteCommandExecutionFailed,
        DataDownloaded,
        DataDownloadFailed,
        DataUploaded,
        DataUploadFailed,
        ConnectionFailed,
        SkippedDueToDistance,
        SkippedNoData,
        ImageUploaded,
        ImageUploadFailed,
        DataDownloadedImageFailed,
        ImageDownloadFailed,
        EraseData,

        DataDownloadedButClockNotSet,
        DataNotDownloadedButClockSet,

        DataDownloadedSetRTCAndUnlockCIF,
        DataDownloadedSetRTCAndUnlockCIFFailed,
    }

    /**
     * This enum tracks the stage the service is in. Callbacks that arrive in an unexpected stage
     * log "Invalid step" but still continue.
     */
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

    /**
     * Records the outcome of the pending command. statusId 1 counts as success.
     */
    private void updateCommandStatus(ArrayList<CommandDataModel> commands, int statusId, boolean nextCommand, String nullResult) {
        mHandler.removeCallbacks(cancelCommand);
        // commandId 0 means no command is pending. In that case nothing is logged and the process
        // moves to the next step.
        if (validDevices == null || validDevices.size() == 0 || currentDeviceIndex >= validDevices.size() || commandId == 0) {
            if (currentStep != ProcessStep.uploadFactorySetupData) {
                MyBugfender.Log.e(TAG, "Invalid step");
            }
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
            return;
        }
        SmartDevice device = validDevices.get(currentDeviceIndex);
        String result = null;
        if (commands != null) {
            result = new Gson().toJson(commands);
            if (commandId == 0) {
                commandId = commands.get(0).Command.getValue();
            }
        } else if (nullResult != null) {
            result = nullResult;
        }
        SqLiteDeviceCommand deviceCommand = new SqLiteDeviceCommand();
        deviceCommand.setId(deviceCommandId);
        deviceCommand.setSmartDeviceCommandId(smartDeviceCommandId);
        deviceCommand.setIsSuccess(statusId == 1);
        deviceCommand.setResult(result);
        deviceCommand.setExecutedAt(Utils.getUnixTime());
        deviceCommand.setMacAddress(device.getAddress());
        // A command with no smartDeviceCommandId is identified by its type id instead.
        if (smartDeviceCommandId == 0) {
            deviceCommand.setSmartDeviceTypeCommandId(commandId);
        }
        deviceCommand.setModifiedByUserId(0);

        deviceCommand.save(this);
        sendUpdate("Command Log successfully....Updating - " + smartDeviceCommandId, true, "updateCommandStatus");
        // The ids are cleared after saving so a later reply is not logged against the same
        // command.
        smartDeviceCommandId = 0;
        deviceCommandId = 0;
        commandId = 0;
        // When nextCommand is set, the next queued command runs, and
        // isRemoteCommandExecutedSuccessfully carries this command's result.
        if (nextCommand) {
            isRemoteCommandExecutedSuccessfully = statusId == 1;
            executeWebCommands();
        }
    }

    @Override
    public void onData(ArrayList<BLETagModel> commands, ByteArrayOutputStream data) {
        // The downloaded flag is cleared for each batch and set again only by the save methods, so
        // the clock step sees whether this batch was stored.
        lastActivity = Calendar.getInstance();
        IsEventDataDownloaded = false;
        mHandler.removeCallbacks(cancelCommand);

        // Data is saved before the erase command is sent. The erase reply then triggers setting
        // the clock, while an empty batch sets the clock directly.
        if (commands.size() > 0) {
            if (smartDeviceType == SmartDeviceType.LanratroHub) {
                saveDataForHubInLocalDb(commands, data);
            } else {
                saveDataInLocalDb(commands, data);
            }

            sendUpdate("Executing erase data command", true, "onData");
            MyBugfender.Log.d(TAG, "Executing erase data command ");

            executeCommand(Commands.ERASE_EVENT_DATA, null, eraseDataTimeout);
        } else {
            MyBugfender.Log.d(TAG, "No data found.");
            sendUpdate("No data found.", true, "onData");
            setDeviceTime("onData");
        }
    }

    private void saveDataInLocalDb(ArrayList<BLETagModel> commands, ByteArrayOutputStream data) {
        if (validDevices == null || validDevices.size() == 0 || currentDeviceIndex >= validDevices.size()) {
            return;
        }
        SmartDevice device = validDevices.get(currentDeviceIndex);
        sendUpdate(commands.size() + " records. Saving in local DB", true, "saveDataInLocalDb");
        MyBugfender.Log.d(TAG, commands.size() + " records. Saving in local DB");
        SqLiteDeviceData deviceData = new SqLiteDeviceData();
        deviceData.setMacAddress(device.getAddress());
        deviceData.setData(data.toByteArray());
        deviceData.save(this);
        sendUpdate("Device data saved", true, "saveDataInLocalDb");
        IsEventDataDownloaded = true;
    }

    private void saveDataForHubInLocalDb(ArrayList<BLETagModel> commands, ByteArrayOutputStream data) {
        lastActivity = Calendar.getInstance();
        SmartDevice device = validDevices.get(currentDeviceIndex);
        sendUpdate(commands.size() + " records. Saving in local DB", true, "saveDataForHubInLocalDb");
        MyBugfender.Log.d(TAG, commands.size() + " records. Saving in local DB");
        SqLiteLanratroDeviceData mDeviceData = new SqLiteLanratroDeviceData();
        mDeviceData.setData(data.toByteArray());
        mDeviceData.setMacAddress(device.getAddress());
        mDeviceData.save(this);
        sendUpdate("Device data saved", true, "saveDataForHubInLocalDb");
        IsEventDataDownloaded = true;
    }

    private void StartStmDfuProcess() {
        lastActivity = Calendar.getInstance();
        int stmFileSize = (int) STMDfuFile.length();
        try {
            File file = new File(STMDfuFile.getAbsolutePath());
            FileInputStream in = new FileInputStream(file);
            // STMDfuPacketSequence 0 means the header has not been sent yet. Each successful
            // STM_DFU reply re-enters this method through onCommandData, which sends the next
            // packet, so the transfer runs one packet per round trip.
            if (STMDfuPacketSequence == 0) {
                STMDfuPacketSequence = 1;
                STMOffsetPosition = 0;

                byte[] fileInByteArray = new byte[stmFileSize];
                ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                in.read(fileInByteArray);
                in.close();

                ByteBuffer firmwareLengthBuffer = ByteBuffer.allocate(4);
                firmwareLengthBuffer.order(ByteOrder.BIG_ENDIAN);
                firmwareLengthBuffer.putInt(stmFileSize);
                byteOutputStream.write(firmwareLengthBuffer.array());

                short fileSizeInShort = (short) Math.ceil(stmFileSize / 20);

                ByteBuffer numberOfPacketsBuffer = ByteBuffer.allocate(2);

                // Number of 20-byte packets, rounded up
                if (stmFileSize / 20f % 1f != 0f) {
                    numberOfPacketsBuffer.order(ByteOrder.BIG_ENDIAN);
                    numberOfPacketsBuffer.putShort((short) (Math.round(stmFileSize / 20) + 1));
                } else {
                    numberOfPacketsBuffer.order(ByteOrder.BIG_ENDIAN);
                    numberOfPacketsBuffer.putShort(fileSizeInShort);
                }
                byteOutputStream.write(numberOfPacketsBuffer.array());

                // The CRC16 covers the whole file with seed 0xFFFF. Only its low 16 bits are sent,
                // big-endian.
                int crc16 = Common.getCRC(0xFFFF, fileInByteArray);
                short crc16ConvertToShort = (short) crc16;
                ByteBuffer crcBuffer = ByteBuffer.allocate(2);
                crcBuffer.order(ByteOrder.BIG_ENDIAN);
                crcBuffer.putShort(crc16ConvertToShort);

                byteOutputStream.write(crcBuffer.array());

                // The header is padded to 20 bytes, the same size as a data packet: 4 bytes of
                // length, 2 of packet count, 2 of CRC and 12 zero bytes.
                byteOutputStream.write(new byte[12]);
                executeCommand(Commands.STM_DFU, byteOutputStream.toByteArray(), 0);
            } else {
                int numberOfBytesToReadForOnePacket = 20;
                // The last packet takes only the remaining bytes. With 1005 bytes at offset 1000
                // it reads 5 bytes, and the padding below adds 15 zeros. When the offset equals
                // the file size, zero bytes remain and the upload is finished.
                if (stmFileSize - STMOffsetPosition <= 20) {
                    numberOfBytesToReadForOnePacket = stmFileSize - STMOffsetPosition;
                }

                if (numberOfBytesToReadForOnePacket > 0) {
                    byte[] fileInByteArray = new byte[numberOfBytesToReadForOnePacket];

                    // The file is reopened on every call, so the stream must skip to
                    // STMOffsetPosition before reading the next chunk.
                    in.skip(STMOffsetPosition);
                    in.read(fileInByteArray, 0, fileInByteArray.length);
                    in.close();

                    // Pad the last packet with zeros up to 20 bytes
                    ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                    if (fileInByteArray.length < 20) {
                        byteOutputStream.write(fileInByteArray);
                        byteOutputStream.write(new byte[20 - numberOfBytesToReadForOnePacket]);
                    } else {
                        byteOutputStream.write(fileInByteArray);
                    }
                    executeCommand(Commands.STM_DFU, byteOutputStream.toByteArray(), 0);
                    // The offset advances only after the packet is queued, so the next reply reads
                    // the following chunk.
                    STMOffsetPosition += numberOfBytesToReadForOnePacket;
                    sendUpdate("Uploading STM firmware file:" + STMOffsetPosition +"/" + stmFileSize,true,"StartStmDfuProcess");
                } else {
                    updateCommandStatus(null, 1, true, "Success: STM successfully uploaded");
                    sendUpdate("STM successfully uploaded",true,"StartStmDfuProcess");
                    // Resetting the sequence makes the next DFU run start again with a header
                    // packet. The error path resets it the same way.
                    STMDfuPacketSequence = 0;
                    executeWebCommands();
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, "Fail: Error upgrading STM", e);
            updateCommandStatus(null, 0, true, "Fail: Error upgrading STM");
            sendUpdate("Error upgrading STM",true,"StartStmDfuProcess");
            STMDfuPacketSequence = 0;
            executeWebCommands();
        }
    }

    @Override
    public void onCommandData(ArrayList<CommandDataModel> commands, ByteArrayOutputStream data) {
        lastActivity = Calendar.getInstance();
        CommandDataModel command = commands.get(0);
        // A device put into DFU mode is disconnected at once, and its reply is not logged.
        if (command.Command == Commands.SET_DEVICE_IN_DFU) {
            if (connectionManager != null) {
                connectionManager.disconnect(TAG + " onCommandData");
            }
            return;
        }

        if (command.Command == Commands.SET_STANDBY_MODE) {
            standByCommandExecuted = true;
            // On success the value already held is kept. On failure it falls back to what the
            // device currently reports.
            latestStandByValue = (command.StatusId == 1) ? latestStandByValue : connectionManager.getDevice().getIsStandByControlStatus().toString();
        }

        if (command.Command == Commands.ENABLE_TAKE_PICTURE) {
            takePictureCommandExecuted = true;
            latestTakePictureValue = (command.StatusId == 1) ? latestTakePictureValue : connectionManager.getDevice().getIsTakePictureEnable().toString();
        }

        if (command.Command == Commands.STM_DFU && command.StatusId != 0) {
            if (command.StatusId == 0) {
                updateCommandStatus(commands, command.StatusId, true, null);
                getDeviceData();
            } else {
                StartStmDfuProcess();
            }
            return;
        }

        // Only the reply to the command currently being logged (commandId) is written to the
        // command log. Other replies drive the download, erase and clock sequence below.
        if (command.Command.getValue() == commandId) {
            //if command is equal to commandId
            updateCommandStatus(commands, command.StatusId, true, null);
            boolean step = false;
            if (isDeviceConfigurationRunning) {
                if (command.Command == Commands.EVENT_COUNT) {
                    step = true;
                } else if (command.Command == Commands.READ_CONFIGURATION_PARAMETER) {
                    step = true;
                } else if (command.Command == Commands.CURRENT_TIME) {
                    step = true;
                } else if (command.Command == Commands.READ_CAMERA_SETTING) {
                    step = true;
                } else if (command.Command == Commands.READ_CAMERA2_SETTING) {
                    step = true;
                } else if (command.Command == Commands.READ_GLOBAL_TX_POWER) {
                    step = true;
                } else if (command.Command == Commands.READ_GYROSCOPE_DATA) {
                    step = true;
                } else if (command.Command == Commands.READ_EDDYSTONE) {
                    step = true;
                }

                if (step) {
                    // A failed READ_GLOBAL_TX_POWER ends the configuration pass and goes straight
                    // to reading device data, cancelling any pending configuration step.
                    if (command.Command == Commands.READ_GLOBAL_TX_POWER && command.StatusId == 0) {
                        mHandler.removeCallbacks(executeCurrentStepForDeviceConfiguration);
                        isDeviceConfigurationRunning = false;
                        getDeviceData();
                    } else {
                        mHandler.post(nextStepForDeviceConfiguration);
                    }
                }
            }
            if (isConfigurationChanged) {
                isConfigurationChanged = false;
                //call next step of lanratroConfiguration
                mHandler.postDelayed(nextStepForDeviceConfiguration, 400);
                return;
            }
        } else {
            if (command.Command == Commands.TAKE_PICTURE) {
                sendUpdate("Picture command result:" + command.StatusId, true, "onCommandData");
            }

            if (validDevices == null || validDevices.size() == 0 || currentDeviceIndex >= validDevices.size()) {
                MyBugfender.Log.d(TAG, "onCommandData currentDeviceIndex : " + currentDeviceIndex);
                disconnect("validDevices onCommandData");
                return;
            }
            lastActivity = Calendar.getInstance();
            SmartDevice device = validDevices.get(currentDeviceIndex);
            String deviceSerial = device.getSerialNumber();
            if (command.Command == Commands.SET_VALIDATE_PASSWORD) {
                Boolean b = (command.StatusId == 1) ? true : false;
                sendUpdate(b ? "Verified" : "Incorrect. Moving to next device", true, "onCommandData");
                if (b == false) {
                    disconnect("SET_VALIDATE_PASSWORD onCommandData");
                }
            } else if (command.Command == Commands.MODIFY_LAST_READ_EVENT_INDEX) {
                // The status is preset to DataDownloadFailed, so it stands unless a later step in
                // the sequence overwrites it.
                finalStatus = FinalStatus.DataDownloadFailed;
                executeCommand(Commands.READ_AVAILABLE_UNREAD_EVENT, null, fetchDataTimeout);
            } else if (command.Command == Commands.ERASE_EVENT_DATA) {
                mHandler.removeCallbacks(cancelCommand);
                sendUpdate(deviceSerial + " : Data erased. Setting clock", true, "onCommandData");
                if (command.StatusId == 0) {
                    finalStatus = FinalStatus.EraseDataFailed;
                } else {
                    finalStatus = FinalStatus.EraseData;
                }
                sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true, "onCommandData");
                updateFinalStatus(activeDevice, null);
                setDeviceTime("ERASE_EVENT_DATA");
            } else if (command.Command == Commands.READ_AVAILABLE_UNREAD_EVENT || command.Command == Commands.READ_OLDEST_N_EVENT) {
                // On success the second entry carries the record count as a decimal string. If it
                // is not numeric, parseInt throws.
                if (command.StatusId == 1 && commands.size() > 1) {
                    CommandDataModel dataModel = commands.get(1);
                    int recordCount = Integer.parseInt(dataModel.Data);
                    MyBugfender.Log.e(TAG, "recordCount::" + recordCount);
                    // Zero records go straight to setting the clock. Otherwise the records arrive
                    // later through onData.
                    if (recordCount == 0) {
                        IsEventDataDownloaded = false;
                        mHandler.removeCallbacks(cancelCommand);
                        sendUpdate(deviceSerial + ": No record found.", true, "onCommandData");
                        setDeviceTime("READ_AVAILABLE_UNREAD_EVENT");
                    } else {
                        sendUpdate(String.format(deviceSerial + " : Fetching %d records...", recordCount), true, "onCommandData");
                    }
                } else {
                    mHandler.removeCallbacks(cancelCommand);
                    sendUpdate(deviceSerial + " : Fetch command failed.", true, "onCommandData");
                    setDeviceTime("READ_AVAILABLE_UNREAD_EVENT else");
                }
            } else if (command.Command == Commands.SET_REAL_TIME_CLOCK) {
                // Result of setting the device clock
                Vibrate();
                sendUpdate("Set Clock: " + command.StatusId, true, "onCommandData");

                // The final status combines two outcomes: whether event data was downloaded in
                // this session and whether the clock was set.
                if (command.StatusId == 0) {
                    if (IsEventDataDownloaded) {
                        finalStatus = FinalStatus.DataDownloadedButClockNotSet;
                    } else {
                        finalStatus = FinalStatus.SkippedNoData;
                    }
                } else {
                    if (IsEventDataDownloaded) {
                        finalStatus = FinalStatus.DataDownloadedAndClockSet;
                    } else {
                        finalStatus = FinalStatus.DataNotDownloadedButClockSet;
                    }
                }
                sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true, "onCommandData");

                if (activeDevice != null) {
                    if (activeDevice.getDeviceType() == SmartDeviceType.EmberaDevices) {
                        // Only EmberaDevices with firmware above 1.27 get the unlock-and-reset
                        // command. Its reply is handled in the SERVE_UNLOCK_AND_RESET branch,
                        // which records the status and disconnects. Every other path records the
                        // status and disconnects here.
                        if (connectionManager.getFirmwareNumber() > 1.27f) {
                            //execute command to reset and unlock device
                            byte[] unlockData = new byte[1];
                            unlockData[0] = 0x04;
                            executeCommand(Commands.SERVE_UNLOCK_AND_RESET, unlockData, 0);
                        } else {
                            updateFinalStatus(activeDevice, null);
                            disconnect("SET_REAL_TIME_CLOCK");
                        }
                    } else {
                        updateFinalStatus(activeDevice, null);
                        disconnect("SET_REAL_TIME_CLOCK");
                    }
                } else {
                    updateFinalStatus(activeDevice, null);
                    disconnect("SET_REAL_TIME_CLOCK");
                }
            } else if (command.Command == Commands.SERVE_UNLOCK_AND_RESET) {
                MyBugfender.Log.d(TAG, "onCommandData: SERVE_UNLOCK_AND_RESET " + command.StatusId);
                String msg = "";
                //when serveUnlockAndReset command executed successfully
                if (command.StatusId == 1) {
                    if (!IsEventDataDownloaded) {
                        msg = "Set RTC and Unlock CIF";
                    } else {
                        msg = "Data Downloaded, Set RTC and Unlock CIF";
                    }
                    // The status value is the same whether or not data was downloaded. Only the
                    // message text tells the two cases apart.
                    finalStatus = FinalStatus.DataDownloadedSetRTCAndUnlockCIF;
                } else {
                    if (!IsEventDataDownloaded) {
                        msg = "Set RTC and Unlock CIF failed";
                    } else {
                        msg = "Data Downloaded, Set RTC and Unlock CIF failed";
                    }
                    finalStatus = FinalStatus.DataDownloadedSetRTCAndUnlockCIFFailed;
                }
                sendUpdate(msg, true, "onCommandData");
                updateFinalStatus(activeDevice, msg);
                disconnect("SERVE_UNLOCK_AND_RESET");
            }
        }
        // RESET_DEVICE disconnects whichever branch above handled the reply.
        if (command.Command == Commands.RESET_DEVICE) {
            disconnect("RESET_DEVICE");
        }
    }

    @Override
    public void onImageDownload(ByteArrayOutputStream bytesImage, Boolean isDeviceImageDownloaded, int pictureIndex, int totalImage) {
        lastActivity = Calendar.getInstance();
        if (validDevices == null || validDevices.size() == 0 || currentDeviceIndex >= validDevices.size()) {
            if (currentStep != ProcessStep.downloadDeviceData) {
                MyBugfender.Log.e(TAG, "Invalid step");
            }
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
            return;
        }

        SmartDevice device = validDevices.get(currentDeviceIndex);
        String statusString = pictureIndex + "/" + totalImage;
        // Progress is reported, and the timeout re-armed, every 100 pictures and at the last one.
        // With 250 pictures that happens at 100, 200 and 250.
        if (pictureIndex % 100 == 0 || pictureIndex == totalImage) {
            mHandler.removeCallbacks(cancelCommand);
            // While images are still arriving, cancelCommand is re-armed so a stalled download
            // times out after imageDownloadTimeout ms.
            if (!isDeviceImageDownloaded) {
                mHandler.postDelayed(cancelCommand, imageDownloadTimeout);
            }

            sendUpdate("Image Download:" + statusString, true, "onCommandData");
            updateVirtualHubImageStatus(device, statusString);
        }

        if (isDeviceImageDownloaded) {
            mHandler.removeCallbacks(cancelCommand);

            if (totalImage > 0) {
                byte[] imageByteArray = bytesImage.toByteArray();
                LocalImageModel capturedFullImage = new LocalImageModel();
                capturedFullImage.setMacAddress(device.getAddress());
                capturedFullImage.setImage(imageByteArray);
                capturedFullImage.save(this);
                sendUpdate("Image saved", true, "onCommandData");
                // An image download count of 1 starts another image download. Any other count, or
                // an empty result, moves on to reading unread events.
                if (mSPreferences.getImageDownloadCount(this) == 1) {
                    downloadImage();
                } else {
                    finalStatus = FinalStatus.DataDownloadFailed;
                    executeCommand(Commands.READ_AVAILABLE_UNREAD_EVENT, null, fetchDataTimeout);
                }
            } else {
                finalStatus = FinalStatus.DataDownloadFailed;
                executeCommand(Commands.READ_AVAILABLE_UNREAD_EVENT, null, fetchDataTimeout);
            }
        }
    }

    @Override
    public void onDeviceFound(BluetoothLeScanner scanner, BluetoothLeDeviceStore mDeviceStore, SmartDevice mSmartDevice, Context context, SmartDeviceModel mSmartDeviceModel) {
        // The work is posted to the handler so service state is touched on one thread. running is
        // checked inside the runnable because the service may stop before it runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (running == false) {
                    return;
                }
                lastActivity = Calendar.getInstance();
                if (mSmartDevice != null && mDeviceStore != null) {
                    // In auto-DFU mode the first smart device found stops the scan and starts its
                    // firmware update.
                    if (mSmartDevice.getBLEType() == SmartDevice.BLETYPE.SMART_DEVICE && isInAutoDfu == true) {
                        if (mScanner != null) {
                            mScanner.stopScan();
                        }
                        startDfuUpdate(mSmartDevice);
                    } else {
                        sendUpdate("Found " + mDeviceStore.getDeviceList().size() + " devices. Latest: " + mSmartDevice.getName() + " " + mSmartDevice.getAddress(), true, "onDeviceFound");
                        updateVirtualHubStatus(mSmartDevice, VirtualHubUpdateType.ScanRecord, null);
                    }
                }
            }
        });
    }

    @Override
    public void onScanFinished(BluetoothLeScanner scanner, BluetoothLeDeviceStore deviceStore, Context context) {
        if (running == false) {
            return;
        }
        lastActivity = Calendar.getInstance();
        if (deviceStore != null) {
            // The scanned list is replaced as a whole. The next step is posted even if the store
            // is null, so processing continues with the previous list.
            scannedDevices = deviceStore.getDeviceList();
            if (currentStep != ProcessStep.scanDevices) {
                MyBugfender.Log.e(TAG, "Invalid step");
            }
        }
        mHandler.post(nextStep);
        MyBugfender.Log.d(TAG, "Next Step Execute");
    }
}
