/*
 * Runs the main screen for one connected Bluetooth LE device. It reads the device type and status
 * flags from the launching Intent, then offers four tabs that swap fragments in one container and
 * a drawer menu whose rows depend on the device type. On creation it registers a broadcast
 * receiver and opens a connection through a BluetoothDeviceActor; the receiver then sends each
 * device action to the visible fragment, or shows a toast or dialog. Menu commands go through a
 * confirmation dialog that asks the shared Utils.BDA to apply a password for a named command. The
 * firmware-update path copies a raw resource to external storage, scans for an advertiser whose
 * name contains "DFU-", and starts DfuService with a progress listener, sharing fragment_current,
 * progressDialog and the DFU dialog views with the other paths.
 */
package com.lanratro.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratro.ble.BluetoothDeviceActor;
import com.lanratro.common.Utils;
import com.lanratro.dfu.dfu.DfuService;
import com.lanratro.dfu.scanner.ScannerServiceParser;
import com.lanratro.enums.PasswordType;
import com.lanratro.fragments.BluetoothFragment;
import com.lanratro.fragments.CloudFragment;
import com.lanratro.fragments.DeviceFragment;
import com.lanratro.fragments.EmdFragment;
import com.lanratro.listener.CommandExecution;
import com.lanratro.listener.LocationInterface;
import com.lanratro.model.LanratroDeviceModel;
import com.lanratro.model.TagInfoModel;
import com.lanratro.model.WriteParamaterValueModel;
import com.lanratro.services.UploadDataService;
import com.zendeto.configuration.SPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * Displays different Fragments such as Device fragment, Bluetooth
 * configuration fragment, EMD view fragment, Cloud fragment and provides
 * Diagnostic Facility Also provides Reset, Retrieve events and Shutoff
 * facility to the user
 */

@SuppressWarnings("deprecation")
@SuppressLint("SetTextI18n")
public class HomeActivity extends AppBaseActivity implements View.OnClickListener, LocationInterface, CommandExecution {

    private static final boolean DEVICE_NOT_BONDED = false;
    /**
     * Log tag passed to every MyBugfender call in this class.
     */
    private static final String TAG = "HomeActivity";

    /**
     * Drawer panel passed to openDrawer and closeDrawer by the menu icon and by each menu row
     * before it acts.
     */
    private LinearLayout drawerLin;
    private DrawerLayout mDrawerLayout;
    private DrawerLayout.DrawerListener myDrawerListener;
    /**
     * The four tab rows; onClick switches fragments on their ids.
     */
    private RelativeLayout relDevices, relBluetooth, relEmd, relCloud;
    /**
     * Selection markers under the tabs; each tab switch in onClick shows its own marker and hides
     * the other three.
     */
    private ImageView imgMenu, imgDeviceSelected, imgBluetoothSelected, imgEmdSelected, imgCloudSelected;
    /**
     * Partial wake lock acquired once in initScreen and released in onDestroy, so the CPU keeps
     * running for the whole life of the screen.
     */
    protected PowerManager.WakeLock mWakeLock;
    private TextView textViewEMD;

    /**
     * Drawer menu rows; initScreen makes a per-type subset visible and setListener routes all
     * eight into onClick.
     */
    private LinearLayout layoutChangeSerialNumber, layoutUnreadEventData, layoutDiagnostic, layoutEventData, layoutResetDevice, layoutFactoryResetDevice, layoutStopAdvertisement, layoutPutDeviceInDFU;

    private Context context;
    /**
     * Device type byte from the Intent, default 0; it picks the tab label, the menu rows, which
     * tabs open, how the date broadcast is read and which firmware file is used.
     */
    public byte deviceType = 0;
    private TextView homescreen_txt_configuration;
    /**
     * Stays empty unless the Intent's tag model carries a non-empty cooler id; passed to every
     * EmdFragment built here.
     */
    String coolerId = "";
    TagInfoModel tagInfoModel;
    /**
     * Initialised while the activity is constructed; several methods declare a local
     * FragmentManager of the same name that shadows this field.
     */
    FragmentManager fm = getSupportFragmentManager();
    /**
     * Records which tab was last requested. Only its type is ever tested (instanceof). The
     * instance stored here is not the one in the FragmentManager, because addfragements builds or
     * reuses its own fragment under a tag.
     */
    Fragment fragment_current;
    /**
     * Power, communication and standby flags from the Intent; EMD-tab access and the diagnostics
     * row both depend on them.
     */
    private boolean powerStatus;
    private boolean communicationStatus;
    private boolean deviceStandbyStatus;
    /**
     * True when the Intent says the tag is running; a disconnect or confirmed exit then starts the
     * upload service.
     */
    private boolean isVHRunning;

    /**
     * Serial number and MAC are read only for device types 2 and 5; for other types both stay
     * empty when handed to CloudFragment.
     */
    private String srNumber = "";
    private String deviceMacId = "";
    /**
     * Read from the same extra as deviceStandbyStatus, but type 4 overrides only
     * deviceStandbyStatus. This value goes to DeviceFragment and to the second EMD-tab check.
     */
    private boolean standByStatus = false;
    private SPreferences mSPreferences;
    /**
     * connectdevice builds a new progress dialog and BluetoothDeviceActor only while this is 0.
     * The connect and disconnect broadcasts set it back to 0, and this class never sets it to
     * anything else.
     */
    int tryAgainToConnectCounter = 0;
    /**
     * Main-thread handler created in onCreate; it runs the timeout that ends each DFU scan round.
     */
    private Handler mHandler;

    private TextView txtFileNameToUpdate, txtDfuStatus, txtCurrentStatus, txtDeviceNameToUpdate;
    /**
     * Set on the first connected broadcast and not cleared in this class.
     */
    boolean isOnceConnected;

    /**
     * Chooses the title of the exit confirmation; the connect and disconnect broadcasts keep it
     * current.
     */
    private boolean isDeviceConnected = false;
    private BluetoothAdapter btAdapter;
    /**
     * Actor built by connectdevice. Other code here goes through the static Utils.BDA instead of
     * this field.
     */
    BluetoothDeviceActor BDA;

    private UUID mUuid;
    /**
     * startScanForDFU sets this to true, so mLEScanCallback passes each scan record through the
     * advertisement decoder.
     */
    private boolean mIsCustomUUID;
    /**
     * First scanned device whose name contains "DFU-". The scan timeout restarts scanning only
     * while this is still null.
     */
    private BluetoothDevice mSelectedDevice;
    /**
     * Empty until processFirmwareFile builds it. startDfuUpdate checks it for ".zip" to pick the
     * MIME and file type.
     */
    private String dfuFilePath;

    public String deviceName = "";

    //DFU
    private ProgressBar dfuProgressBar;
    /**
     * Shared "connecting" dialog. onUpdate rewrites its message, and several broadcast branches
     * dismiss it once a result arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * Length of one DFU scan round in milliseconds, 30000 ms being 30 s; the timeout in
     * startScanForDFU uses it.
     */
    private static final long SCAN_DURATION = 30000;
    /**
     * True between startLeScan and stopScan; it lets stopScan skip stopLeScan when no scan is
     * running.
     */
    private boolean mIsScanning = false;
    private Dialog dfuDialog = null;
    /**
     * Firmware file name found for device type 1 or 4. For any other type it keeps its earlier
     * value, "" at first, and the DFU dialog shows that.
     */
    private String storedFileName = "";

    /**
     * Reads all Intent extras before initScreen and setListener, since both depend on deviceType.
     * It then shows the device tab, registers the receiver and connects.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView; the platform throws if a
        // feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);

        // A Handler built with no Looper binds to the calling thread's looper, here the main
        // thread, so its delayed tasks can touch views.
        mHandler = new Handler();
        dfuFilePath = "";

        mSPreferences = (SPreferences) LanratroApplication.get().getSecurePreferences();

        btAdapter = BluetoothAdapter.getDefaultAdapter();

        Intent i = getIntent();
        // Read unconditionally with a false default; the same extra is read again below into
        // deviceStandbyStatus.
        standByStatus = i.getBooleanExtra("extra_stand_by_status", false);
        if (getIntent().hasExtra("extra_tag_model")) {
            tagInfoModel = i.getParcelableExtra("extra_tag_model");
            // Keeps coolerId as "" when the model, its id, or the id text is missing or empty.
            if (tagInfoModel != null && tagInfoModel.getCoolerId() != null && !tagInfoModel.getCoolerId().equalsIgnoreCase(""))
                coolerId = tagInfoModel.getCoolerId();
        }

        // Each flag below is set only when its extra is present; otherwise it keeps the field
        // default false.
        if (getIntent().hasExtra("battery_status_emd")) {
            powerStatus = i.getBooleanExtra("battery_status_emd", false);
            MyBugfender.Log.d(TAG, "onCreate: power Stauts " + powerStatus);
        }
        if (getIntent().hasExtra("extra_communication_status")) {
            communicationStatus = i.getBooleanExtra("extra_communication_status", false);
            MyBugfender.Log.d(TAG, "onCreate: communicationStatus => " + communicationStatus);
        }
        if (getIntent().hasExtra("extra_stand_by_status")) {
            deviceStandbyStatus = i.getBooleanExtra("extra_stand_by_status", false);
            MyBugfender.Log.d(TAG, "onCreate: deviceStandbyStatus => " + deviceStandbyStatus);
        }

        if(getIntent().hasExtra("extra_vh_running_tag")) {
            isVHRunning = i.getBooleanExtra("extra_vh_running_tag", false);
            MyBugfender.Log.d(TAG, "onCreate: isVHRunning Stauts " + isVHRunning);
        }

        // Must be read before initScreen, which uses deviceType to decide which menu rows become
        // visible.
        deviceType = i.getByteExtra("extra_device_type", (byte) 0);
        initScreen();

        //IMB-SH0111 Hardcoded values
        if (deviceType == 4) {
            // Set after the extras were read, so for type 4 these three flags are true whatever
            // the Intent sent; standByStatus keeps the Intent value.
            powerStatus = true;
            communicationStatus = true;
            deviceStandbyStatus = true;
        }

        // Types 1 and 3 get one label and types 2 and 5 another; any other type keeps the label
        // from the layout.
        if (deviceType == 1 || deviceType == 3)
            textViewEMD.setText(R.string.strcif);
        else if (deviceType == 2 || deviceType == 5)
            textViewEMD.setText(R.string.strcontroller);

        if (deviceType == 5 || deviceType == 2) {
            if (getIntent().hasExtra("extra_ffa_device_serial_number")) {
                srNumber = i.getStringExtra("extra_ffa_device_serial_number");
            }
            if (getIntent().hasExtra("extra_ffa_device_mac_id")) {
                deviceMacId = i.getStringExtra("extra_ffa_device_mac_id");
            }
        }

        if (i.hasExtra("extra_device_name")) {
            deviceName = i.getStringExtra("extra_device_name");
        }

        MyBugfender.Log.d(TAG, "onCreate: deviceName " + deviceName);

        // Must come after initScreen, which finds the views that get listeners here; before it
        // they would still be null.
        setListener();
        try {
            // The first DeviceFragment is built with the Intent standby flag. A construction or
            // commit failure is logged, and the screen carries on with no tab content.
            fragment_current = new DeviceFragment(this, standByStatus);
            addfragements("tag_device_fragment");
        } catch (Exception exep) {
            MyBugfender.Log.e(TAG, exep);
        }
        // Registered before connectdevice so the connection broadcasts are caught; onDestroy
        // unregisters it.
        registerReceiver(mGattUpdateReceiver, Utils.makeIntentFilter());
        connectdevice();

    }

    /**
     * Initializes the views and mapping them to the activity
     */
    private void initScreen() {
        // Kept so click handlers and addfragements can build fragments from this activity.
        context = this;
        relDevices = (RelativeLayout) findViewById(R.id.homescreen_rel_devices);
        relBluetooth = (RelativeLayout) findViewById(R.id.homescreen_rel_bluetooth);
        relEmd = (RelativeLayout) findViewById(R.id.homescreen_rel_emd);
        relCloud = (RelativeLayout) findViewById(R.id.homescreen_rel_cloud);

        imgDeviceSelected = (ImageView) findViewById(R.id.homescreen_img_deviceselection);
        imgBluetoothSelected = (ImageView) findViewById(R.id.homescreen_img_bluetoothselection);
        imgEmdSelected = (ImageView) findViewById(R.id.homescreen_img_emdselection);
        imgCloudSelected = (ImageView) findViewById(R.id.homescreen_img_cloudselection);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLin = (LinearLayout) findViewById(R.id.homeactivity_lin_slidingLin);
        mDrawerLayout.setDrawerListener(myDrawerListener);
        imgMenu = (ImageView) findViewById(R.id.homescreen_img_menu);
        homescreen_txt_configuration = (TextView) findViewById(R.id.homescreen_txt_configuration);
        textViewEMD = (TextView) findViewById(R.id.homescreen_txt_emd);

        //**Menu
        layoutChangeSerialNumber = (LinearLayout) findViewById(R.id.layout_change_serial_number);
        layoutDiagnostic = (LinearLayout) findViewById(R.id.layout_diagnostic);
        layoutEventData = (LinearLayout) findViewById(R.id.layout_event_data);
        layoutUnreadEventData = (LinearLayout) findViewById(R.id.layout_unread_event_data);
        layoutResetDevice = (LinearLayout) findViewById(R.id.layout_restart_device);
        layoutFactoryResetDevice = (LinearLayout) findViewById(R.id.layout_factory_reset_device);
        layoutStopAdvertisement = (LinearLayout) findViewById(R.id.layout_stop_advertisement_device);
        layoutPutDeviceInDFU = (LinearLayout) findViewById(R.id.layout_put_device_in_dfu);

        // The wake lock stops the CPU from sleeping, and the window flag keeps the screen lit,
        // while the activity is alive; onDestroy releases the lock.
        PowerManager pm = (PowerManager) getSystemService(
                Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Types 5 and 2 show the same rows: change serial, both resets, both event lists and stop
        // advertisement. Type 1 swaps change serial for diagnostics, type 4 shows only the two
        // resets, and other types change nothing here.
        if (deviceType == 5) {
            //Change Serial Number
            layoutChangeSerialNumber.setVisibility(View.VISIBLE);
            //Resets
            layoutResetDevice.setVisibility(View.VISIBLE);
            layoutFactoryResetDevice.setVisibility(View.VISIBLE);
            //Events
            layoutEventData.setVisibility(View.VISIBLE);
            layoutUnreadEventData.setVisibility(View.VISIBLE);
            //Stop Advertisement
            layoutStopAdvertisement.setVisibility(View.VISIBLE);
        } else if (deviceType == 2) {
            //Change Serial Number
            layoutChangeSerialNumber.setVisibility(View.VISIBLE);
            //Resets
            layoutResetDevice.setVisibility(View.VISIBLE);
            layoutFactoryResetDevice.setVisibility(View.VISIBLE);
            //Events
            layoutEventData.setVisibility(View.VISIBLE);
            layoutUnreadEventData.setVisibility(View.VISIBLE);
            //Stop Advertisement
            layoutStopAdvertisement.setVisibility(View.VISIBLE);
        } else if (deviceType == 1) {
            //Resets
            layoutResetDevice.setVisibility(View.VISIBLE);
            layoutFactoryResetDevice.setVisibility(View.VISIBLE);
            //Events
            layoutEventData.setVisibility(View.VISIBLE);
            layoutUnreadEventData.setVisibility(View.VISIBLE);
            //Stop Advertisement
            layoutStopAdvertisement.setVisibility(View.VISIBLE);
            //Diagnostic
            layoutDiagnostic.setVisibility(View.VISIBLE);
        } else if (deviceType == 4) {
            //Resets
            layoutResetDevice.setVisibility(View.VISIBLE);
            layoutFactoryResetDevice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets Call backs of views for interacting with user. For each click event
     * respective actions will be taken
     */
    private void setListener() {
        // Tabs, menu icon and all eight menu rows share this activity as listener; onClick tells
        // them apart by view id.
        relDevices.setOnClickListener(this);
        relBluetooth.setOnClickListener(this);
        relEmd.setOnClickListener(this);
        relCloud.setOnClickListener(this);
        imgMenu.setOnClickListener(this);

        //Menu
        layoutChangeSerialNumber.setOnClickListener(this);
        layoutUnreadEventData.setOnClickListener(this);
        layoutDiagnostic.setOnClickListener(this);
        layoutEventData.setOnClickListener(this);
        layoutResetDevice.setOnClickListener(this);
        layoutFactoryResetDevice.setOnClickListener(this);
        layoutStopAdvertisement.setOnClickListener(this);
        layoutPutDeviceInDFU.setOnClickListener(this);
    }

    /**
     * Connects to the device held in Utils.getModel(); if that returns null nothing happens and no
     * dialog appears.
     */
    private void connectdevice() {
        final LanratroDeviceModel model = Utils.getModel();
        if (model != null) {
            // Header text is set on the UI thread and only when the model holds a BluetoothDevice;
            // it shows the stored MAC above the serial derived from the device address and type.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (model.getMdevice() != null) {
                        String serialNo = com.zendeto.androidlelibrary.Utils.getDeviceSerialFromMac(model.getMdevice().getAddress(), deviceType, false);
                        homescreen_txt_configuration.setText(model.getDeviceMac() + "\n" + serialNo);
                    }
                }
            });

            MyBugfender.Log.d(TAG, "connectdevice: deviceName " + deviceName);
            // The dialog and the actor are created only while the retry counter is 0. Any other
            // value reuses the existing BDA.
            if (tryAgainToConnectCounter == 0) {
                // Dismisses any earlier connecting dialog so two are never stacked.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.strconnecting));
                progressDialog.setTitle(deviceName);
                // Outside touches don't close it, but the back key still can, since setCancelable
                // is left at its default.
                progressDialog.setCanceledOnTouchOutside(false);

                progressDialog.show();
                BDA = new BluetoothDeviceActor(this, model.getMdevice(), deviceType);
            }
            // Asks the actor to run the "Get Date Time" command once it is ready; the reply comes
            // back as the date broadcast handled in mGattUpdateReceiver.
            BDA.deviceIsReadyForCommunication("Get Date Time", null, true, null);
        }
    }

    /**
     * Switches between the tab fragments and handles the menu actions
     */
    @Override
    public void onClick(View v) {
        // Each tab case moves the selection marker, then builds a fragment only when
        // fragment_current is not already that type, so tapping the active tab again keeps its
        // fragment.
        switch (v.getId()) {
            case R.id.homescreen_img_menu:
                mDrawerLayout.openDrawer(drawerLin);
                break;
            case R.id.homescreen_rel_devices: {
                imgDeviceSelected.setVisibility(View.VISIBLE);
                imgBluetoothSelected.setVisibility(View.INVISIBLE);
                imgEmdSelected.setVisibility(View.INVISIBLE);
                imgCloudSelected.setVisibility(View.INVISIBLE);
                if (fragment_current == null || !(fragment_current instanceof DeviceFragment)) {
                    fragment_current = new DeviceFragment(context);
                    addfragements("tag_device_fragment");
                }
                break;
            }

            case R.id.homescreen_rel_bluetooth: {
                // The Bluetooth tab, like the EMD tab below, ignores taps entirely for device type
                // 4, leaving markers and fragment unchanged.
                if (deviceType != 4) {
                    imgDeviceSelected.setVisibility(View.INVISIBLE);
                    imgBluetoothSelected.setVisibility(View.VISIBLE);
                    imgEmdSelected.setVisibility(View.INVISIBLE);
                    imgCloudSelected.setVisibility(View.INVISIBLE);
                    if (fragment_current == null || !(fragment_current instanceof BluetoothFragment)) {
                        fragment_current = new BluetoothFragment(context);
                        addfragements("tag_bluetooth_fragment");
                    }

                }
                break;
            }

            case R.id.homescreen_rel_emd: {
                if (deviceType != 4) {
                    imgDeviceSelected.setVisibility(View.INVISIBLE);
                    imgBluetoothSelected.setVisibility(View.INVISIBLE);
                    imgEmdSelected.setVisibility(View.VISIBLE);
                    imgCloudSelected.setVisibility(View.INVISIBLE);

                    // Any type with power true, communication false and standby false gets the EMD
                    // tab. Otherwise types 1 and 3 need all three false (standby taken from
                    // standByStatus), and types 2 and 5 get their own toast. For example, type 1
                    // with power false, communication false and standby false opens the tab
                    // through the second branch.
                    if (powerStatus == true && communicationStatus == false && deviceStandbyStatus == false) {
                        if (fragment_current == null || !(fragment_current instanceof EmdFragment)) {
                            fragment_current = new EmdFragment(context, coolerId);
                            addfragements("tag_emd_fragment");
                        }
                    } else if (deviceType == 1 ||
                            deviceType == 3 || deviceType == 4) {
                        if (powerStatus == false && communicationStatus == false && standByStatus == false) {
                            if (fragment_current == null || !(fragment_current instanceof EmdFragment)) {
                                fragment_current = new EmdFragment(context, coolerId);
                                addfragements("tag_emd_fragment");
                            }
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.str_no_controller_communication_for_cmd), Toast.LENGTH_SHORT).show();
                        }
                    } else if (deviceType == 2) {
                        Toast.makeText(this, getResources().getString(R.string.str_no_controller_communication_for_gbr4), Toast.LENGTH_SHORT).show();
                    } else if (deviceType == 5) {
                        Toast.makeText(this, getResources().getString(R.string.str_no_controller_communication_for_ffmb), Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            }
            case R.id.homescreen_rel_cloud: {
                imgDeviceSelected.setVisibility(View.INVISIBLE);
                imgBluetoothSelected.setVisibility(View.INVISIBLE);
                imgEmdSelected.setVisibility(View.INVISIBLE);
                imgCloudSelected.setVisibility(View.VISIBLE);
                if (fragment_current == null || !(fragment_current instanceof CloudFragment)) {
                    fragment_current = new CloudFragment(context, tagInfoModel, srNumber, deviceMacId);
                    addfragements("tag_cloud_fragment");
                }
                break;
            }

            // menu click
            case R.id.layout_change_serial_number:
                break;
            // Opens the event list in unread mode (extra_event_type true); the full list below
            // passes false.
            case R.id.layout_unread_event_data:
                mDrawerLayout.closeDrawer(drawerLin);
                Intent intent = new Intent(HomeActivity.this, EventDataActivity.class);
                intent.putExtra("extra_device_type", deviceType);
                intent.putExtra("extra_event_type", true);
                startActivity(intent);
                break;
            case R.id.layout_diagnostic:
                mDrawerLayout.closeDrawer(drawerLin);
                // Diagnostics open only when power, communication and device standby are all
                // false. Otherwise types 1 to 4 get the EMD message and other types the controller
                // message, each followed by the device name.
                if (powerStatus == false && communicationStatus == false && deviceStandbyStatus == false) {
                    intent = new Intent(this, DiagnosticsActivity.class);
                    intent.putExtra("extra_device_type", deviceType);
                    intent.putExtra("extra_device_name", deviceName);
                    startActivity(intent);
                } else {
                    if (deviceType == 1 || deviceType == 2 || deviceType == 3 || deviceType == 4) {
                        Toast.makeText(this, getResources().getString(R.string.str_no_emd_communication) + deviceName, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.str_no_controller_communication) + deviceName, Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case R.id.layout_event_data:
                mDrawerLayout.closeDrawer(drawerLin);

                // Type 4 opens the hub event screen with no extras; other types open the shared
                // event list.
                if (deviceType == 4) {
                    Intent intentHub = new Intent(this, HubEventDetailActivity.class);
                    startActivity(intentHub);
                } else {
                    intent = new Intent(HomeActivity.this, EventDataActivity.class);
                    intent.putExtra("extra_device_type", deviceType);
                    intent.putExtra("extra_event_type", false);
                    startActivity(intent);
                }
                break;
            case R.id.layout_restart_device:
                mDrawerLayout.closeDrawer(drawerLin);
                // The numbers passed as task pick the command in executeCommandConfirmation: 1
                // restart, 2 factory reset, 3 deep sleep, 0 firmware upgrade. A null message means
                // a generic "are you sure" text is built there.
                executeCommandConfirmation(getResources().getString(R.string.strrestatdevice).toLowerCase(),
                        null, 1);
                break;
            case R.id.layout_factory_reset_device:
                mDrawerLayout.closeDrawer(drawerLin);
                executeCommandConfirmation(getResources().getString(R.string.factoryreset).toLowerCase(),
                        getResources().getString(R.string.factory_reset_msg),
                        2);
                break;
            case R.id.layout_stop_advertisement_device:
                mDrawerLayout.closeDrawer(drawerLin);
                executeCommandConfirmation(getResources().getString(R.string.put_device_in_deep_sleep).toLowerCase(),
                        getResources().getString(R.string.stop_advertisement_msg),
                        3);
                break;
            case R.id.layout_put_device_in_dfu:
                mDrawerLayout.closeDrawer(drawerLin);
                // The title is not lowercased here, but executeCommandConfirmation lowercases and
                // capitalises every title the same way.
                executeCommandConfirmation(getResources().getString(R.string.strdevicefirmwareupgrade),
                        null,
                        0);
                break;

        }
    }

    /**
     * Shows a yes/no dialog and, on yes, asks Utils.BDA to apply the group-one password for the
     * command picked by task. The title must be non-empty, since its first character is taken with
     * substring(0, 1).
     */
    private void executeCommandConfirmation(String title, String message, final int task) {
        // With no message, e.g. title "Restart Device", the text becomes the formatted "are you
        // sure" string with "restart device" inserted, plus "?".
        if (TextUtils.isEmpty(message))
            message = String.format(getResources().getString(R.string.strareyousure), title.toLowerCase())
                    + "?";

        // The title is lowercased and then its first letter is raised, so "FACTORY RESET" becomes
        // "Factory reset".
        AlertDialog dialog =
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(
                                title.toLowerCase().substring(0, 1).toUpperCase() +
                                        title.toLowerCase().substring(1))
                        .setMessage(message)
                        .setPositiveButton(getResources().getString(R.string.stryes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // A task value other than 0 to 3 falls through the switch,
                                        // so yes just closes the dialog.
                                        switch (task) {

                                            case 0: // put device in DFU
                                                MyBugfender.Log.d(TAG, "onClick: task " + task + " device Type " + deviceType);
                                                //Group One Password
                                                if (Utils.getBDA() != null) {
                                                    Utils.BDA.applyPassword(PasswordType.PWD_GROUP_ONE, null, false, "DFU");
                                                }
                                                break;

                                            case 1: // reset device
                                                // With no shared actor, e.g. after a disconnect,
                                                // confirming does nothing and shows no message.
                                                if (Utils.BDA != null) {
                                                    WriteParamaterValueModel paramaterValueModel = new WriteParamaterValueModel();
                                                    // The command name string tells the actor which
                                                    // action to run once the password is applied.
                                                    Utils.BDA.applyPassword(PasswordType.PWD_GROUP_ONE,
                                                            paramaterValueModel, false, "Reset Device");
                                                }
                                                break;
                                            case 2: // factory reset device
                                                if (Utils.BDA != null) {
                                                    WriteParamaterValueModel paramaterValueModel = new WriteParamaterValueModel();
                                                    Utils.BDA.applyPassword(PasswordType.PWD_GROUP_ONE,
                                                            paramaterValueModel, false,
                                                            "Factory Reset Device");
                                                }
                                                break;

                                            case 3: // stop advertisement (deep sleep)
                                                if (Utils.BDA != null) {
                                                    WriteParamaterValueModel paramaterValueModel = new WriteParamaterValueModel();
                                                    Utils.BDA.applyPassword(PasswordType.PWD_GROUP_ONE,
                                                            paramaterValueModel, false,
                                                            "Set Deep Sleep Enable/Disable");
                                                }
                                                break;
                                        }

                                    }
                                }
                        )
                        .setNegativeButton(getResources().getString(R.string.strno),
                                null)
                        .create();
        // Outside touches are ignored, but back still dismisses, since cancelable stays at its
        // default.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Adds the corresponding fragment on respective click event
     */
    private void addfragements(String frag_tag) {
        // Switches tabs in one transaction. Every tagged tab fragment is detached, then the
        // requested one is re-attached or, on first use, added under its tag.
        FragmentManager fm = getSupportFragmentManager();
        DeviceFragment mFragmentDevices = (DeviceFragment) fm.findFragmentByTag("tag_device_fragment");
        EmdFragment mFragmentEMD = (EmdFragment) fm.findFragmentByTag("tag_emd_fragment");
        CloudFragment mFragmentCloud = (CloudFragment) fm.findFragmentByTag("tag_cloud_fragment");
        BluetoothFragment mFragmentBluetooth = (BluetoothFragment) fm.findFragmentByTag("tag_bluetooth_fragment");

        // Detach removes the view but keeps the fragment in the manager, so a later switch
        // re-attaches the same instance and skips a rebuild.
        FragmentTransaction ft = fm.beginTransaction();
        if (mFragmentDevices != null)
            ft.detach(mFragmentDevices);
        if (mFragmentEMD != null)
            ft.detach(mFragmentEMD);
        if (mFragmentCloud != null)
            ft.detach(mFragmentCloud);
        if (mFragmentBluetooth != null)
            ft.detach(mFragmentBluetooth);
        // Tags are compared ignoring case. An unknown tag leaves all four detached and the
        // container empty.
        if (frag_tag.equalsIgnoreCase("tag_device_fragment")) {
            if (mFragmentDevices == null)
                ft.add(R.id.homeactivity_rel_fragment, new DeviceFragment(HomeActivity.this, standByStatus), "tag_device_fragment");
            else
                ft.attach(mFragmentDevices);
        } else if (frag_tag.equalsIgnoreCase("tag_emd_fragment")) {
            if (mFragmentEMD == null)
                ft.add(R.id.homeactivity_rel_fragment, new EmdFragment(HomeActivity.this, coolerId), "tag_emd_fragment");
            else
                ft.attach(mFragmentEMD);
        } else if (frag_tag.equalsIgnoreCase("tag_cloud_fragment")) {
            if (mFragmentCloud == null)
                ft.add(R.id.homeactivity_rel_fragment, new CloudFragment(HomeActivity.this, tagInfoModel, srNumber, deviceMacId), "tag_cloud_fragment");
            else
                ft.attach(mFragmentCloud);
        } else if (frag_tag.equalsIgnoreCase("tag_bluetooth_fragment")) {
            if (mFragmentBluetooth == null)
                ft.add(R.id.homeactivity_rel_fragment, new BluetoothFragment(context), "tag_bluetooth_fragment");
            else
                ft.attach(mFragmentBluetooth);
        }
        // commit is asynchronous, so a fragment added here may not be found by findFragmentByTag
        // until the transaction runs. Committing after the state has been saved throws
        // IllegalStateException.
        ft.commit();
    }

    /**
     * Turns on run-as-service mode with frequency 2 in preferences, then starts UploadDataService
     * unless it already runs. The logged check and the real check call two different Utils
     * classes.
     */
    private void startVHUpload() {
        MyBugfender.Log.d(TAG, "isServiceRunning => " + com.zendeto.androidlelibrary.Utils.isServiceRunning(HomeActivity.this, UploadDataService.class.getName()));
        mSPreferences.setRunAsService(HomeActivity.this, true);
        mSPreferences.setServiceFrequency(HomeActivity.this, 2);
        if (!Utils.isServiceRunning(getApplicationContext(), UploadDataService.class.getName()))
            getApplicationContext().startService(new Intent(getApplicationContext(), UploadDataService.class));
    }

    /**
     * Reads the event count of the device
     */
    private void fetchEventIndex() {
        // Sends "Read Event Count" under the group-two password. The provide-password broadcast
        // calls this directly for type 4; other types reach it only after the Tx power reply.
        if (Utils.BDA != null) {
            Utils.BDA.applyPassword(PasswordType.PWD_GROUP_TWO, null, false, "Read Event Count");
        }
    }

    /**
     * Reads the global Tx power of the device
     */
    private void fetchGlobalPowerTxValue() {
        // Sends "Global Power Tx" under the default password. Its reply branch in the receiver
        // updates the device tab and then calls fetchEventIndex, which makes up the read sequence
        // for non-hub devices.
        if (Utils.BDA != null) {
            Utils.BDA.applyPassword(PasswordType.PWD_GROUP_DEFAULT, null, false, "Global Power Tx");
        }
    }

    /**
     * This method unregisters all receivers and closes local bluetooth gatt
     * server.
     */
    @Override
    protected void onDestroy() {
        // Unregisters the receiver first so no broadcast reaches half-torn-down state, then closes
        // the link, stops any DFU scan and releases the wake lock before super.onDestroy.
        MyBugfender.Log.d(TAG, "onDestroy()");
        if (mGattUpdateReceiver != null) {
            unregisterReceiver(mGattUpdateReceiver);
        }
        try {

            // Disconnects and closes the shared actor, then nulls the static, so later code sees
            // no actor and skips any use of a closed one.
            if (Utils.BDA != null) {
                Utils.BDA.disconnect(false);
                Utils.BDA.close();
                Utils.BDA = null;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, "onDestroy()", e);
        }

        try {
            // stopScan does nothing when no scan runs. The listener is unregistered here as well
            // because onUploadCanceled finishes without doing so.
            stopScan();
            if (mDfuProgressListener != null)
                DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }


        // Pairs with the single acquire in initScreen; releasing a lock that is not held throws.
        mWakeLock.release();
        super.onDestroy();
    }

    protected void generateToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUpdate(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage(message);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Checks GPS on every activity result, whatever the request code. If GPS is on it closes
        // the location prompt and asks a visible cloud tab to fetch a position; if not it shows
        // the prompt again.
        super.onActivityResult(requestCode, resultCode, data);
        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean enabled = service
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (enabled) {
            if (Utils.adialog != null && Utils.adialog.isShowing()) {
                Utils.adialog.dismiss();
            }
            // Only a cloud tab that is current and visible fetches the location; with any other
            // tab the check ends here.
            if (fragment_current != null && fragment_current instanceof CloudFragment) {
                FragmentManager fm = getSupportFragmentManager();
                CloudFragment mFragmentCloud = (CloudFragment) fm.findFragmentByTag("tag_cloud_fragment");
                if (mFragmentCloud.isVisible()) {
                    mFragmentCloud.fetchMobileLocation();
                }
            }
        } else {
            if (Utils.adialog != null && Utils.adialog.isShowing()) {
                Utils.adialog.dismiss();
            }
            Utils.showDialogTostartLocation(this);
        }
    }

    @Override
    public void LocationValue(double latitude, double longitude) {
        // Coordinates are forwarded only to a cloud tab that is current and visible; otherwise
        // they are dropped.
        if (fragment_current != null && fragment_current instanceof CloudFragment) {
            FragmentManager fm = getSupportFragmentManager();
            CloudFragment mFragmentCloud = (CloudFragment) fm.findFragmentByTag("tag_cloud_fragment");
            if (mFragmentCloud.isVisible()) {
                mFragmentCloud.updateUIWithMobileLocation(latitude, longitude);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open drawer unless the drawer is locked open; otherwise it asks to
        // confirm leaving. Returning true consumes the key, so back never finishes the activity on
        // its own.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int lockMode = mDrawerLayout.getDrawerLockMode(GravityCompat.START);
            if (mDrawerLayout.isDrawerVisible(GravityCompat.START)
                    && (lockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);

            } else
                appCloseConfirmation();
            return true;

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * To confirm if user wants to exit the app
     */
    private void appCloseConfirmation() {
        // The title says disconnect or close depending on isDeviceConnected; the message is always
        // the disconnect text.
        String title = isDeviceConnected ? getResources().getString(R.string.disconnect) : getResources().getString(R.string.strclose);
        AlertDialog dialog =
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(title)
                        .setMessage("Are you sure you want to disconnect?")
                        .setPositiveButton(getResources().getString(R.string.stryes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        MyBugfender.Log.d(TAG, "appCloseConfirmation isVHRunning " + isVHRunning);
                                        // On yes, the upload service is started first when the tag
                                        // is running, then the activity finishes and onDestroy
                                        // closes the link.
                                        if(isVHRunning) //If vh connected start upload service
                                            startVHUpload();
                                        HomeActivity.this.finish();
                                    }
                                }
                        )
                        .setNegativeButton(getResources().getString(R.string.strno),
                                null)
                        .create();
        // Not cancelable, so the user must pick yes or no.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void deviceDisconnectedMsg() {
        // Shown when the link drops outside a firmware update. Its only button finishes the
        // screen, and back can't dismiss it.
        AlertDialog dialog =
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getResources().getString(R.string.strdisconnecttitle))
                        .setMessage(getResources().getString(R.string.strdisconnectmsg))
                        .setCancelable(false)
                        .setPositiveButton(
                                getResources().getString(R.string.strhttp_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        HomeActivity.this.finish();

                                    }
                                }
                        )
                        .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch matches one action string. Most forward the data to the tab fragment
            // found by tag, but only when fragment_current is that tab's type and the fragment is
            // visible.
            final String action = intent.getAction();
            MyBugfender.Log.d(TAG, "onReceive: action => " + action);
            if ("com.lanratro.common.ACTION_DEVICE_CONNECTED".equals(action)) {
                // A successful connect marks the link up and sets the retry counter back to 0
                // before the toast.
                isDeviceConnected = true;
                tryAgainToConnectCounter = 0;
                isOnceConnected = true;
                generateToast(getResources().getString(R.string.strconnected));
            } else if ("com.lanratro.common.ACTION_DEVICE_DISCONNECTED".equals(action)) {
                MyBugfender.Log.d(TAG, "onReceive: ACTION_DEVICE_DISCONNECTED " + isVHRunning);

                // Defaults to false when the extra is missing. A disconnect flagged as part of a
                // firmware update skips the dialog that would finish the screen, so the DFU dialog
                // stays open.
                boolean isDFUCommand = false;
                if (intent.hasExtra("isDFUCommand"))
                    isDFUCommand = intent.getBooleanExtra("isDFUCommand", false);

                isDeviceConnected = false;
                tryAgainToConnectCounter = 0;
                generateToast(getResources().getString(R.string.strdisconnected));
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (!isDFUCommand) {
                    deviceDisconnectedMsg();
                }

                // Any disconnect starts the upload service when the tag is running, whether or not
                // a firmware update caused it.
                if(isVHRunning) //If vh connected start upload service
                    startVHUpload();

            } else if ("com.lanratro.common.ACTION_COMMAND_WRITE".equals(action)) {
                generateToast(getResources().getString(R.string.strallcommandwrite));
            } else if ("com.lanratro.common.ACTION_DATE".equals(action)) {
                // Non-hub types read the date from "StringValue". Type 4 reads the hub date and
                // firmware version, where a missing version gives 0, and uses the two-argument
                // update. An empty or missing date is ignored.
                if (deviceType != 4) {
                    String value = intent.getStringExtra("StringValue");
                    if (!TextUtils.isEmpty(value)) {
                        if (fragment_current != null && fragment_current instanceof DeviceFragment) {
                            FragmentManager fm = getSupportFragmentManager();
                            DeviceFragment mFragmentDevices = (DeviceFragment) fm.findFragmentByTag("tag_device_fragment");
                            if (mFragmentDevices.isVisible()) {
                                mFragmentDevices.updateDateTime(value);
                            }
                        }
                    }
                } else if (deviceType == 4) {
                    String value = intent.getStringExtra("extra_hub_date_type");
                    float version = intent.getFloatExtra("extra_hub_firmware_version", 0);
                    if (!TextUtils.isEmpty(value)) {
                        if (fragment_current != null && fragment_current instanceof DeviceFragment) {
                            FragmentManager fm = getSupportFragmentManager();
                            DeviceFragment mFragmentDevices = (DeviceFragment) fm.findFragmentByTag("tag_device_fragment");
                            if (mFragmentDevices.isVisible()) {
                                mFragmentDevices.updateDateTime(value, version);
                            }
                        }
                    }
                }
            } else if ("com.lanratro.common.ACTION_FIRMWARE_VERSION".equals(action)) {
                // Both firmware broadcasts, current version and old hub firmware, update the
                // device tab the same way.
                String value = intent.getStringExtra("StringValue");
                MyBugfender.Log.d(TAG, "onReceive: ACTION_FIRMWARE_VERSION " + value);
                if (fragment_current != null && fragment_current instanceof DeviceFragment) {
                    FragmentManager fm = getSupportFragmentManager();
                    DeviceFragment mFragmentDevices = (DeviceFragment) fm.findFragmentByTag("tag_device_fragment");
                    if (mFragmentDevices.isVisible()) {
                        mFragmentDevices.updateFirmware(value);
                    }
                }
            } else if ("com.lanratro.common.ACTION_HUB_FIRMWARE_OLD".equals(action)) {
                String value = intent.getStringExtra("StringValue");
                MyBugfender.Log.d(TAG, "onReceive: ACTION_HUB_FIRMWARE_OLD " + value);
                if (fragment_current != null && fragment_current instanceof DeviceFragment) {
                    FragmentManager fm = getSupportFragmentManager();
                    DeviceFragment mFragmentDevices = (DeviceFragment) fm.findFragmentByTag("tag_device_fragment");
                    if (mFragmentDevices.isVisible()) {
                        mFragmentDevices.updateFirmware(value);
                    }
                }
            } else if ("com.lanratro.common.ACTION_INTERVAL".equals(action)) {
                // The interval text goes to the device tab only when that tab is current and
                // visible.
                String value = intent.getStringExtra("StringValue");
                intent.getStringExtra("extra_mac_address");
                MyBugfender.Log.d(TAG, "onReceive: ACTION_INTERVAL " + value);
                if (fragment_current != null
                        && fragment_current instanceof DeviceFragment) {
                    FragmentManager fm = getSupportFragmentManager();
                    DeviceFragment mFragmentDevices = (DeviceFragment) fm
                            .findFragmentByTag("tag_device_fragment");
                    if (mFragmentDevices.isVisible()) {
                        mFragmentDevices.updateInterval(value);
                    }
                }
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 1000);

            } else if ("com.lanratro.common.ACTION_PROVIDE_MULTIPLE_PASSWORD".equalsIgnoreCase(action)) {
                // Uses equalsIgnoreCase, unlike the other branches. It continues the read sequence
                // after the password step: type 4 goes straight to the event count, other types
                // read Tx power first.
                MyBugfender.Log.d(TAG, action);
                if (deviceType == 4) {
                    fetchEventIndex();
                } else {
                    fetchGlobalPowerTxValue();
                }
            } else if ("com.lanratro.common.ACTION_CYCLE_RSSI_TEMPOFFSET".equals(action)) {

                // Forwards the test cycle text to the device tab. One second later the connecting
                // dialog is closed, but only for type 3.
                String value = intent.getStringExtra("StringValue");
                if (fragment_current != null
                        && fragment_current instanceof DeviceFragment) {
                    FragmentManager fm = getSupportFragmentManager();
                    DeviceFragment mFragmentDevices = (DeviceFragment) fm
                            .findFragmentByTag("tag_device_fragment");
                    if (mFragmentDevices.isVisible()) {
                        mFragmentDevices.updateTestCycle(value);
                    }
                }

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //closing progress dialog
                        if (deviceType == 3) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                }, 1000);

            } else if ("com.lanratro.common.ACTION_SENSOR_THRESOLD".equals(action)) {
                // The next several branches each call one success or state method on the visible
                // device tab and carry no data of their own.
                if (fragment_current != null
                        && fragment_current instanceof DeviceFragment) {
                    FragmentManager fm = getSupportFragmentManager();
                    DeviceFragment mFragmentDevices = (DeviceFragment) fm
                            .findFragmentByTag("tag_device_fragment");
                    if (mFragmentDevices.isVisible()) {
                        mFragmentDevices.setSensorThresold();
                    }
                }
            } else if ("com.lanratro.common.ACTION_SETTING_TEST_DEVICE".equals(action)) {
                if (fragment_current != null
                        && fragment_current instanceof DeviceFragment) {
                    FragmentManager fm = getSupportFragmentManager();
                    DeviceFragment mFragmentDevices = (DeviceFragment) fm
                            .findFragmentByTag("tag_device_fragment");
                    if (mFragmentDevices.isVisible()) {
                        mFragmentDevices.setTestDeviceSuccess();
                    }
                }
            } else if ("com.lanratro.common.ACTION_SET_ADVERTISMENT_INTERVAL".equals(action)) {
                if (fragment_current != null
                        && fragment_current instanceof DeviceFragment) {
                    FragmentManager fm = getSupportFragmentManager();
                    DeviceFragment mFragmentDevices = (DeviceFragment) fm
                            .findFragmentByTag("tag_device_fragment");
                    if (mFragmentDevices.isVisible()) {
                        mFragmentDevices.setAdvertismentSuccess();
                    }
                }
            } else if ("com.lanratro.common.ACTION_RESET_DEVICE".equals(action)) {
                if (fragment_current != null
                        && fragment_current instanceof DeviceFragment) {
                    FragmentManager fm = getSupportFragmentManager();
                    DeviceFragment mFragmentDevices = (DeviceFragment) fm
                            .findFragmentByTag("tag_device_fragment");
                    if (mFragmentDevices.isVisible()) {
                        mFragmentDevices.resetDevice();
                    }
                }
            } else if ("com.lanratro.common.ACTION_FACTORY_RESET_DEVICE".equals(action)) {
                if (fragment_current != null
                        && fragment_current instanceof DeviceFragment) {
                    FragmentManager fm = getSupportFragmentManager();
                    DeviceFragment mFragmentDevices = (DeviceFragment) fm
                            .findFragmentByTag("tag_device_fragment");
                    if (mFragmentDevices.isVisible()) {
                        mFragmentDevices.factoryResetDevice();
                    }
                }
            } else if ("com.lanratro.common.ACTION_SET_INTERVAL".equals(action)) {
                if (fragment_current != null
                        && fragment_current instanceof DeviceFragment) {
                    FragmentManager fm = getSupportFragmentManager();
                    DeviceFragment mFragmentDevices = (DeviceFragment) fm
                            .findFragmentByTag("tag_device_fragment");
                    if (mFragmentDevices.isVisible()) {
                        mFragmentDevices.setIntervalSuccess();
                    }
                }
            } else if ("com.lanratro.common.ACTION_PUT_IN_DEEP_SLEEP".equals(action)) {
                if (fragment_current != null
                        && fragment_current instanceof DeviceFragment) {
                    FragmentManager fm = getSupportFragmentManager();
                    DeviceFragment mFragmentDevices = (DeviceFragment) fm
                            .findFragmentByTag("tag_device_fragment");
                    if (mFragmentDevices.isVisible()) {
                        mFragmentDevices.deepSleepDevice();
                    }
                }
            } else if ("com.lanratro.common.ACTION_SET_STANDBY_ONOFF".equals(action)) {
                if (fragment_current != null
                        && fragment_current instanceof DeviceFragment) {
                    FragmentManager fm = getSupportFragmentManager();
                    DeviceFragment mFragmentDevices = (DeviceFragment) fm
                            .findFragmentByTag("tag_device_fragment");
                    if (mFragmentDevices.isVisible()) {
                        mFragmentDevices.setStandByStatus();
                    }
                }
            } else if ("com.lanratro.common.ACTION_EMD_LIST".equals(action)) {
                // The parcelable list is passed as a raw ArrayList to the visible EMD tab.
                final ArrayList list = intent
                        .getParcelableArrayListExtra("arrayList");
                if (fragment_current != null
                        && fragment_current instanceof EmdFragment) {
                    FragmentManager fm = getSupportFragmentManager();
                    EmdFragment mFragmentEmd = (EmdFragment) fm
                            .findFragmentByTag("tag_emd_fragment");
                    if (mFragmentEmd.isVisible()) {
                        mFragmentEmd.updateParameter(list);
                    }
                }
            } else if ("com.lanratro.common.ACTION_SUCCESS".equals(action)) {
                if (fragment_current != null
                        && fragment_current instanceof EmdFragment) {
                    FragmentManager fm = getSupportFragmentManager();
                    EmdFragment mFragmentEmd = (EmdFragment) fm
                            .findFragmentByTag("tag_emd_fragment");
                    if (mFragmentEmd.isVisible()) {
                        mFragmentEmd.success();
                    }
                }
            } else if ("com.lanratro.common.ACTION_PARAMETER_READ_FAILED".equals(action)) {
                // Type 5 gets the read-failure text; every other type gets the write-failure text.
                // The toast shows even when the EMD tab is not open.
                int message = R.string.strfailetowrite;
                if (deviceType == 5) {
                    message = R.string.strfailetoffaread;
                }
                generateToast(getResources().getString(message));
                if (fragment_current != null
                        && fragment_current instanceof EmdFragment) {
                    FragmentManager fm = getSupportFragmentManager();
                    EmdFragment mFragmentEmd = (EmdFragment) fm
                            .findFragmentByTag("tag_emd_fragment");
                    if (mFragmentEmd.isVisible()) {
                        mFragmentEmd.failed();
                    }
                }
            } else if ("com.lanratro.common.ACTION_FAILED".equals(action)) {
                // A generic failure closes the connecting dialog so it doesn't stay up after the
                // command ends.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                generateToast(getResources().getString(R.string.strfailetowrite));
            } else if ("com.lanratro.common.ACTION_EMD_PARAMETER_PROGRESS_UPDATE".equals(action)) {
                if (fragment_current != null
                        && fragment_current instanceof EmdFragment
                        && intent != null) {
                    // Missing extras give 0 for both counts before they reach the EMD tab's
                    // progress display.
                    int currentParameter = intent.getIntExtra("extra_emd_current_parameter_value", 0);
                    int totalParameter = intent.getIntExtra("extra_emd_total_parameter_value", 0);
                    FragmentManager fm = getSupportFragmentManager();
                    EmdFragment mFragmentEmd = (EmdFragment) fm
                            .findFragmentByTag("tag_emd_fragment");
                    if (mFragmentEmd.isVisible()) {
                        mFragmentEmd.updateEMDParameterProgress(currentParameter, totalParameter);
                    }
                }
            } else if ("com.lanratro.common.ACTION_DFU".equals(action)) {
                // The device signals it is ready for a firmware update; openDialogForDFU takes
                // over from here.
                openDialogForDFU();

            } else if ("com.lanratro.common.ACTION_EMD_NOT_ATTACHED".equals(action)) {
                if (fragment_current != null
                        && fragment_current instanceof EmdFragment) {
                    FragmentManager fm = getSupportFragmentManager();
                    EmdFragment mFragmentEmd = (EmdFragment) fm
                            .findFragmentByTag("tag_emd_fragment");
                    if (mFragmentEmd.isVisible()) {
                        mFragmentEmd.errEmdNotAttached();
                    }
                }
            } else if ("com.lanratro.common.ACTION_EMD_IN_DIAGNOSTICMODE".equals(action)) {
                if (fragment_current != null
                        && fragment_current instanceof EmdFragment) {
                    FragmentManager fm = getSupportFragmentManager();
                    EmdFragment mFragmentEmd = (EmdFragment) fm
                            .findFragmentByTag("tag_emd_fragment");
                    if (mFragmentEmd.isVisible()) {
                        mFragmentEmd.errEmd();
                    }
                }
            } else if ("com.lanratro.common.ACTION_ERROR_IN_DOWNLOADING_FIRMWARE".equals(action)) {
                if (fragment_current != null
                        && fragment_current instanceof DeviceFragment) {
                    FragmentManager fm = getSupportFragmentManager();
                    DeviceFragment mFragmentDevices = (DeviceFragment) fm
                            .findFragmentByTag("tag_device_fragment");
                    // The error flag is read from the extras bundle only inside the device-tab
                    // branch.
                    boolean errorStatus = intent.getExtras().getBoolean("key_downloading_error_status");
                    if (mFragmentDevices.isVisible()) {
                        mFragmentDevices.hideFirmwareUpdateView(errorStatus);
                    }
                }

            } else if ("com.lanratro.common.action_write_mac_address".equals(action)) {
                // Confirms a serial-number write by closing the connecting dialog and showing a
                // toast.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                generateToast(getResources().getString(R.string.str_serial_number_changed));
            } else if ("com.lanratro.common.ACTION_MULTIPLE_PASSWORD_FAILED".equals(action)) {
                // The device's error text is shown as it comes.
                String errorMessage = intent.getExtras().getString("extra_multiple_password_error_message");
                Toast.makeText(HomeActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            } else if ("com.lanratro.common.ACTION_READ_EDDYSTONE_PARAMETER".equals(action)) {
                // Looks up the Bluetooth tab by tag directly, without checking fragment_current
                // first.
                String parameters = intent.getExtras().getString("extra_eddystone_parameter");
                FragmentManager fm = getSupportFragmentManager();
                BluetoothFragment mFragmentBluetooth = (BluetoothFragment) fm.findFragmentByTag("tag_bluetooth_fragment");
                if (mFragmentBluetooth.isVisible()) {
                    mFragmentBluetooth.updateUIForEddystone(parameters);
                }
            } else if ("com.lanratro.common.ACTION_READ_GLOBAL_POWER_TX".equals(action)) {
                // After passing the Tx power to the device tab, the event count is requested,
                // which finishes the read sequence for non-hub devices.
                String value = intent.getStringExtra("extra_read_global_power_tx");
                if (fragment_current != null
                        && fragment_current instanceof DeviceFragment) {
                    FragmentManager fm = getSupportFragmentManager();
                    DeviceFragment mFragmentDevices = (DeviceFragment) fm
                            .findFragmentByTag("tag_device_fragment");
                    if (mFragmentDevices.isVisible()) {
                        mFragmentDevices.updateGlobalPowerTx(value);
                    }
                }
                fetchEventIndex();
            } else if ("com.lanratro.common.ACTION_WRITE_GLOBAL_POWER_TX".equals(action)) {
                if (fragment_current != null
                        && fragment_current instanceof DeviceFragment) {
                    // The toast shows only while the device tab is current.
                    generateToast(getResources().getString(R.string.str_global_tx_updated));
                }
            } else if ("com.lanratro.common.ACTION_BEACON_FRAME_TYPE".equals(action)) {
                if (fragment_current != null
                        && fragment_current instanceof BluetoothFragment) {
                    FragmentManager fm = getSupportFragmentManager();
                    BluetoothFragment mBluetoothFragment = (BluetoothFragment) fm
                            .findFragmentByTag("tag_bluetooth_fragment");
                    if (mBluetoothFragment.isVisible()) {
                        // Missing extra gives false, which then goes to the Bluetooth tab's step
                        // update.
                        boolean step = intent.getBooleanExtra("extra_set_eddystone_message",false);
                        mBluetoothFragment.updateStep(step);
                    }
                }
            } else if ("com.lanratro.common.ACTION_READ_EVENT_COUNT".equals(action)) {

                // Both indices default to 0 when missing. The connecting dialog is closed one
                // second after the update; a second identical close finds nothing left to close.
                int currentIndex = intent.getIntExtra("extra_current_index_count",0);
                int lastIndex = intent.getIntExtra("extra_last_index_count",0);

                if (fragment_current != null
                        && fragment_current instanceof DeviceFragment) {
                    FragmentManager fm = getSupportFragmentManager();
                    DeviceFragment mFragmentDevices = (DeviceFragment) fm
                            .findFragmentByTag("tag_device_fragment");
                    if (mFragmentDevices.isVisible()) {
                        mFragmentDevices.updateEventIndex(currentIndex, lastIndex);
                    }
                }

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //closing progress dialog
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 1000);

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //closing progress dialog
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 1000);

            }
        }
    };

    /*******************************************************DFU Code Start**************************************************************************************************/

    private BluetoothAdapter.LeScanCallback mLEScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Since startScanForDFU sets mIsCustomUUID to true, each record goes through
            // decodeDeviceAdvData. Only a match reaches addScannedDevice, and a decode exception
            // just skips that record.
            if (device != null) {
                MyBugfender.Log.e(TAG, "mLEScanCallback device name => " + device.getName());
                if (mIsCustomUUID) {
                    try {
                        boolean decode = ScannerServiceParser.decodeDeviceAdvData(
                                scanRecord,
                                mUuid);
                        if (decode) {
                            addScannedDevice(
                                    device,
                                    ScannerServiceParser.decodeDeviceName(scanRecord),
                                    rssi, false);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Passes every scanned device, with the name decoded from its scan record, to
                    // addScannedDevice.
                    addScannedDevice(device,
                            ScannerServiceParser.decodeDeviceName(scanRecord), rssi, false);
                }

            }
        }
    };

    /**
     * Needs the views bound by openDialogForDFU, since it writes the scan status into the DFU
     * dialog first.
     */
    private void startScanForDFU() {
        txtCurrentStatus.setText(R.string.scanning_dfu_device);
        MyBugfender.Log.e(TAG, "startScanForDFU");
        mIsCustomUUID = true;
        if (mIsCustomUUID) {
            // Starts an unfiltered LE scan; filtering happens in mLEScanCallback.
            btAdapter.startLeScan(mLEScanCallback);
        } else {
            final UUID[] uuids = new UUID[1];
            uuids[0] = mUuid;
            btAdapter.startLeScan(uuids, mLEScanCallback);
        }
        mIsScanning = true;

        // After 30 s, a scan that is still running is stopped, and a new round starts when no DFU
        // device has been picked. Scanning thus repeats in 30 s rounds until a match.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsScanning) {
                    stopScan();
                    if (mSelectedDevice == null) {
                        startScanForDFU();
                    }
                }
            }
        }, SCAN_DURATION);

    }

    private void addScannedDevice(BluetoothDevice device, String name,
                                  int rssi, boolean isScanedFromNormalMode) {
        // Ignores devices with no decoded name. A name such as "DFU-A1" contains "DFU-", so that
        // device is picked, the scan stops and the upload starts at once.
        if (!TextUtils.isEmpty(name)) {
            MyBugfender.Log.e(TAG, "addScannedDevice device name => " + device.getName());
            if (name.contains("DFU-")) {
                MyBugfender.Log.e(TAG, "addScannedDevice device name => " + name);
                if (device != null) {
                    mSelectedDevice = device;
                    // Stopping here makes the first matching device win for this round.
                    stopScan();
                    txtDeviceNameToUpdate.setText("Device : " + name);
                    startDfuUpdate(mSelectedDevice);
                }
            }
        }
    }

    /**
     * Guarded by mIsScanning, so calling it when no scan runs does nothing.
     */
    private void stopScan() {
        if (mIsScanning) {
            btAdapter.stopLeScan(mLEScanCallback);
            mIsScanning = false;
        }
    }

    /**
     * Drops the current GATT link, registers the progress listener before any upload starts so no
     * event is missed, then prepares the file, shows the dialog and starts scanning.
     */
    private void openDialogForDFU() {
        if (Utils.BDA != null && Utils.BDA.mBluetoothGatt != null) {
            Utils.BDA.mBluetoothGatt.disconnect();
        }
        DfuServiceListenerHelper.registerProgressListener(HomeActivity.this, mDfuProgressListener);
        MyBugfender.Log.d(TAG, "openDialogForDFU");

        // Runs before the dialog is built, so storedFileName and dfuFilePath are set when the file
        // name is shown and the upload starts.
        processFirmwareFile();

        dfuDialog = new Dialog(HomeActivity.this);
        dfuDialog.setContentView(R.layout.dialog_dfu_process);
        dfuDialog.setCancelable(false);
        dfuDialog.setCanceledOnTouchOutside(false);

        // These dialog views are the ones the scan, the progress listener and startDfuUpdate write
        // to, so none of them may run before this point.
        dfuProgressBar = (ProgressBar) dfuDialog.findViewById(R.id.dfuProgressBar);
        txtFileNameToUpdate = (TextView) dfuDialog.findViewById(R.id.txtFileNameToUpdate);
        txtDeviceNameToUpdate = (TextView) dfuDialog.findViewById(R.id.txtDeviceNameToUpdate);
        txtCurrentStatus = (TextView) dfuDialog.findViewById(R.id.txtCurrentStatus);
        txtDfuStatus = (TextView) dfuDialog.findViewById(R.id.txtDfuStatus);

        dfuDialog.setTitle("Device Firmware Upgrade");
        txtFileNameToUpdate.setText("File : " + storedFileName);

        dfuDialog.show();

        // The first scan starts 100 ms after the dialog is shown, on the main thread's handler.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startScanForDFU();
            }
        }, 100);
    }

    /**
     * Success path: closes the dialog, clears the actor's static DFU flag when an actor exists,
     * unregisters the listener, then toasts and finishes.
     */
    private void onTransferCompleted() {
        if (dfuDialog != null && dfuDialog.isShowing())
            dfuDialog.dismiss();

        if (Utils.BDA != null)
            BluetoothDeviceActor.isDFUCommand = false;
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
        showToast(R.string.dfu_success);
        finish();
    }

    private void showErrorMessage(final String message) {
        // Prefixes the library message before showing it as a toast.
        showToast("Upload failed: " + message);
    }

    /**
     * Abort path: same as success but leaves the listener registered, so onDestroy unregisters it
     * once finish runs.
     */
    public void onUploadCanceled() {
        if (dfuDialog != null && dfuDialog.isShowing())
            dfuDialog.dismiss();
        if (Utils.BDA != null)
            BluetoothDeviceActor.isDFUCommand = false;
        showToast(R.string.dfu_aborted);
        finish();
    }

    /**
     * Receives DFU service events. Each state callback sets the bar to indeterminate, clears the
     * percentage text and shows a status string.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            MyBugfender.Log.e(TAG, "onDeviceConnecting");
            dfuProgressBar.setIndeterminate(true);
            txtDfuStatus.setText("");
            txtCurrentStatus.setText(R.string.dfu_status_connecting);
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            MyBugfender.Log.e(TAG, "onDfuProcessStarting");
            dfuProgressBar.setIndeterminate(true);
            txtDfuStatus.setText("");
            txtCurrentStatus.setText(R.string.dfu_status_starting);
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            MyBugfender.Log.e(TAG, "onEnablingDfuMode");
            dfuProgressBar.setIndeterminate(true);
            txtDfuStatus.setText("");
            txtCurrentStatus.setText(R.string.dfu_status_switching_to_dfu);
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            MyBugfender.Log.e(TAG, "onFirmwareValidating");
            dfuProgressBar.setIndeterminate(true);
            txtDfuStatus.setText("");
            txtCurrentStatus.setText(R.string.dfu_status_validating);
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            MyBugfender.Log.e(TAG, "onDeviceDisconnecting");
            dfuProgressBar.setIndeterminate(true);
            txtDfuStatus.setText("");
            txtCurrentStatus.setText(R.string.dfu_status_disconnecting);
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            // Shows the completed status, then after 200 ms closes the screen and cancels the
            // notification with id 283.
            MyBugfender.Log.e(TAG, "onDfuCompleted => " + deviceAddress);
            txtDfuStatus.setText("");
            txtCurrentStatus.setText(R.string.dfu_status_completed);
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTransferCompleted();
                    // cancel the DFU notification
                    final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(283);
                }
            }, 200);
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            // Shows the aborted status, then after 200 ms runs the cancel path and cancels the
            // same notification.
            MyBugfender.Log.e(TAG, "onDfuAborted");
            txtDfuStatus.setText("");
            txtCurrentStatus.setText(R.string.dfu_status_aborted);
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onUploadCanceled();
                    // cancel the DFU notification
                    final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(283);
                }
            }, 200);
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            // Example: percent 42 with partsTotal 1 shows "Updating...  42%"; with partsTotal 2
            // and currentPart 1 it shows the part string filled with 1 and 2. The bar stops being
            // indeterminate and follows the percentage.
            txtCurrentStatus.setText("");
            MyBugfender.Log.e(TAG, String.valueOf(percent) + "%");
            dfuProgressBar.setIndeterminate(false);
            dfuProgressBar.setProgress(percent);
            txtDfuStatus.setText(getString(R.string.dfu_uploading_percentage, percent));
            if (partsTotal > 1)
                txtDfuStatus.setText(getString(R.string.dfu_status_uploading_part, currentPart, partsTotal));
            else
                txtDfuStatus.setText("Updating...  " + String.valueOf(percent) + "%");
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            // Logs and shows the error, then after 200 ms cancels the notification and clears the
            // actor's static DFU flag.
            MyBugfender.Log.e(TAG, "onError => " + message + " error => " + error + " errorType => " + errorType);
            showErrorMessage(message);
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(283);
                    BluetoothDeviceActor.isDFUCommand = false;

                    // When a device had already been picked, its name is shown again with the
                    // retry status and a new scan round starts.
                    if (mSelectedDevice != null) {
                        //Start scan again
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                txtDeviceNameToUpdate.setText("Device : " + mSelectedDevice.getName());
                            }
                        });
                        txtDfuStatus.setText("");
                        txtCurrentStatus.setText(R.string.dfu_retry);

                        startScanForDFU();
                    }
                }
            }, 200);
        }
    };

    /**
     * Builds the DfuService Intent from the device address and name plus the file path; a null
     * device starts nothing.
     */
    private void startDfuUpdate(BluetoothDevice device) {
        MyBugfender.Log.e(TAG, "startDfuUpdate");
        if (device != null) {
            MyBugfender.Log.e(TAG, "startDfuUpdate Address => " + device.getAddress());
            MyBugfender.Log.e(TAG, "startDfuUpdate Name => " + device.getName());
            if (dfuProgressBar != null)
                dfuProgressBar.setVisibility(View.VISIBLE);

            final Intent service = new Intent(this, DfuService.class);
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS",
                    device.getAddress());
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME",
                    device.getName());

            // Any path containing ".zip" is sent with the zip MIME type and file type 0x00. Any
            // other path, including one with no extension, gets the octet-stream MIME type and
            // 0x04.
            if (dfuFilePath.indexOf(".zip") > -1) {
                service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE",
                        "application/zip");
                service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE",
                        0x00);
            } else {
                service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE",
                        "application/octet-stream");
                service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE",
                        0x04);
            }
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH",
                    dfuFilePath);
            startService(service);
        }

    }

    /**
     * Resource-id overload used for fixed DFU messages; the String overload below shows built
     * text.
     */
    private void showToast(final int messageResId) {
        Toast.makeText(HomeActivity.this, messageResId,
                Toast.LENGTH_SHORT).show();
    }

    private void showToast(final String message) {
        Toast.makeText(HomeActivity.this, message,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Initialize the DFU process
     */
    private void processFirmwareFile() {
        // Builds dfuFilePath and copies the matching raw firmware resource there, so
        // startDfuUpdate has a file to send.
        Context context = HomeActivity.this;
        //path to sd card(external storage)
        File appDir = new File(context.getExternalFilesDir(null) +
                "/LanratroSmartCooler");

        // Type 1 and type 4 each look up their own firmware key to get the stored file name. For
        // other types storedFileName keeps its current value before the modified name is derived.
        String modifyHexFileName = null;
        String hexFileName = "";
        if (deviceType == 1) {
            hexFileName = "EMD-CD0111";
            storedFileName = com.zendeto.androidlelibrary.Utils.getFirmwareInfo(context, hexFileName).getFileName();
        } else if (deviceType == 4) {
            hexFileName = "IMB-SH0111";
            storedFileName = com.zendeto.androidlelibrary.Utils.getFirmwareInfo(context, hexFileName).getFileName();
        }
        modifyHexFileName = com.zendeto.androidlelibrary.Utils.GetModifiedHexFileName(storedFileName, false);

        // Creates the target folder under the app's external files directory the first time.
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        String extensionName = "";
        // The extension runs from the last '.' to the end, e.g. "fw_v2.zip" gives ".zip". A
        // non-empty name must contain a dot, since lastIndexOf returns -1 and substring(-1)
        // throws.
        if (storedFileName == null || storedFileName.length() == 0) {
            extensionName = "";
        } else {
            extensionName = storedFileName.substring(storedFileName.lastIndexOf('.'), storedFileName.length());
        }
        // The path is set even when no raw resource matches below, so the upload is started with
        // this path either way.
        dfuFilePath = appDir.toString() + "/" + modifyHexFileName + extensionName;

        // getIdentifier returns 0 when no raw resource has that name, which skips the copy.
        int rawId = getResources().getIdentifier(modifyHexFileName, "raw", getPackageName());

        if (rawId != 0) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = getResources().openRawResource(rawId);
                fos = new FileOutputStream(dfuFilePath);
                com.zendeto.androidlelibrary.Utils.copy(is, fos);
                // The stream is nulled after a successful close so the finally block doesn't close
                // it twice. A failed copy is only logged, and the path stays set.
                fos.close();
                fos = null;
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            } finally {
                // Closes whatever is still open after a failure; each close error is logged
                // without hiding the other close.
                if (fos != null) {
                    try {
                        fos.close();
                        fos = null;
                    } catch (IOException e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                }


                if (is != null) {
                    try {
                        is.close();
                        is = null;
                    } catch (IOException e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                }


            }

        }

        File file = new File(dfuFilePath);

        // Only logs the path when the file exists; a missing file doesn't stop the flow here.
        if (file.exists()) {
            MyBugfender.Log.d(TAG, "DFU File Path => " + file.getAbsolutePath());

        }
    }

    /*******************************************************DFU Code Over**************************************************************************************************/

}
