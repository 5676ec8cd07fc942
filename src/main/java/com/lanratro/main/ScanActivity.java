/*
 * Scans for Bluetooth LE devices and lists them in an expandable list, one group per device,
 * fetching tag info from a web service for each newly found device. onCreate keeps the CPU and
 * screen awake, builds the views and the ScanDevice, then starts scanning. ScanDevice reports
 * through addScanDevice and updateScanDevice, and both switch to the UI thread before editing
 * listDataHeader and notifying the adapter. Web replies arrive in onTaskComplete or onCloudInfo
 * and fill hashTagInfoModel by device address, which updateScanDevice copies onto later updates. A
 * Bluetooth state receiver, onActivityResult and onResume each restart the scan, and onDestroy
 * tears everything down.
 */
package com.lanratro.main;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.bugfender.MyBugfender;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanratro.adapter.ExpandableListAdapter;
import com.lanratro.ble.ScanDevice;
import com.lanratro.common.ExtendedBluetoothDeviceComparator;
import com.lanratro.common.Utils;
import com.lanratro.listener.ScanInterface;
import com.lanratro.location.GetLocationUtils;
import com.lanratro.model.ExtendedBluetoothDevice;
import com.lanratro.model.LanratroDeviceModel;
import com.lanratro.model.TagInfoModel;
import com.lanratro.model.WebRequestModel;
import com.lanratro.model.WebResponseModel;
import com.lanratro.services.UploadDataService;
import com.lanratro.webservice.WebAsyncTask;
import com.lanratro.webservice.WebInterfaceComplete;
import com.zendeto.androidlelibrary.Config;
import com.zendeto.configuration.SPreferences;

import galvoRix.BluetoothUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

public class ScanActivity extends AppCompatActivity implements View.OnClickListener,
        ScanInterface, WebInterfaceComplete {

    private static final String TAG = "ScanActivity";
    /**
     * Partial wake lock acquired in onCreate with no timeout and released only in onDestroy, so
     * the CPU stays awake for the whole life of this screen.
     */
    protected PowerManager.WakeLock mWakeLock;
    private BluetoothAdapter btAdapter;
    private ScanDevice scandevice;
    private ImageView imgExpand, imgStop;
    private ExpandableListAdapter listAdapter;
    private ExpandableListView expListView;
    /**
     * Device rows handed to the adapter at construction; addScanDevice appends to it and
     * updateScanDevice replaces entries in it, each followed by a re-sort and
     * notifyDataSetChanged.
     */
    private ArrayList<ExtendedBluetoothDevice> listDataHeader;
    /**
     * Toggle state of imgExpand: false means the next tap runs the expand pass and true means the
     * next tap collapses every group.
     */
    private boolean isExpand = false;
    private RelativeLayout rl_show_scanning_progress;
    private GetLocationUtils getLocationUtils = null;
    private Toolbar toolbar;
    private SPreferences mSPreferences;
    /**
     * Tag info returned by the web service, keyed by device Bluetooth address; onTaskComplete
     * writes it and updateScanDevice reads it. clearDeviceList leaves it untouched, so fetched
     * info outlives a list refresh.
     */
    private Hashtable<String, TagInfoModel> hashTagInfoModel = null;

    /**
     * Single reusable lookup probe: updateScanDevice sets its address and passes it to indexOf,
     * which calls its equals against each list element. Because it is mutated before every lookup,
     * it relies on all lookups running on the UI thread.
     */
    private final ExtendedBluetoothDevice.AddressComparator comparator = new ExtendedBluetoothDevice.AddressComparator();
    private SwipeRefreshLayout swipeContainer;
    /**
     * Kept so onDestroy can remove the self-reposting refresh runnable; otherwise it would keep
     * firing after the activity is gone.
     */
    private Handler refreshHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // as we manage the action bar view ourself, we make the window usual title invisible
        // this is useful to make the activity fullscreen for example
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scan);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock and the keep-screen-on flag together stop the device from sleeping while
        // scanning runs.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
        //Acquire the lock
        mWakeLock.acquire();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mSPreferences = (SPreferences) LanratroApplication.get().getSecurePreferences();
        // Order matters: initialization assigns the views and scandevice that setclickListener and
        // startScan dereference.
        initialization();
        setclickListener();
        startScan();

    }

    /**
     * Shows the progress overlay, which the first addScanDevice call hides. The scan starts only
     * when Bluetooth is already on and LE is supported. Otherwise the user is asked to enable it,
     * and the state receiver restarts the scan once the adapter reports STATE_ON.
     */
    private void startScan() {
        rl_show_scanning_progress.setVisibility(View.VISIBLE);
        if (checkBluetooth(true)) {
            if (scandevice != null) {
                scandevice.startScan();
            }
        }
    }

    private void setclickListener() {
        imgExpand.setOnClickListener(this);
        imgStop.setOnClickListener(this);
    }

    private void initialization() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        hashTagInfoModel = new Hashtable<>();
        expListView = (ExpandableListView) findViewById(R.id.activity_home_expandableList);
        rl_show_scanning_progress = (RelativeLayout) findViewById(R.id.rl_show_scanning_progress);
        imgExpand = (ImageView) toolbar.findViewById(R.id.activity_home_img_expand);
        imgStop = (ImageView) toolbar.findViewById(R.id.activity_home_img_stop);
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        scandevice = new ScanDevice(this);
        listDataHeader = new ArrayList<>();
        listAdapter = new ExpandableListAdapter(this, listDataHeader, expListView);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        expListView.setAdapter(listAdapter);
        // The runnable re-posts itself every 1000 ms, so the adapter redraws each second even with
        // no scan events. The loop ends only when onDestroy removes the handler's callbacks.
        final Handler h = new Handler();
        refreshHandler = h;
        // refresh the list once a second
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                listAdapter.notifyDataSetChanged();
                h.postDelayed(this, 1000);
            }
        }, 1000);

        // Returning true consumes the tap, so the group does not expand. Type 4 is always blocked.
        // Types 2 and 5 expand only when power is on and both communication and standby are off;
        // for example power=true, comm=false, standby=false gives false and the group opens. Every
        // other type expands only when all three flags are off.
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view,
                                        int groupPosition, long id) {
                boolean retval = false;
                if (listAdapter != null) {
                    Object obj = listAdapter.getItem(groupPosition);
                    if (obj != null && obj instanceof ExtendedBluetoothDevice) {
                        ExtendedBluetoothDevice bluetoothDevice = (ExtendedBluetoothDevice) obj;
                        if (bluetoothDevice != null) {
                            LanratroDeviceModel deviceModel = bluetoothDevice.model;
                            if (deviceModel != null) {
                                if (deviceModel.getDeviceType() == 4) {
                                    retval = true;
                                } else if (deviceModel.getDeviceType() != 5 &&
                                        deviceModel.getDeviceType() != 2) {
                                    if (deviceModel.getBitFieldModel().isPowerStatus()
                                            || deviceModel.getBitFieldModel().isCommunicationStatus()
                                            || deviceModel.getBitFieldModel().isStandByControlStatus()) {
                                        retval = true;
                                    }
                                } else if (!deviceModel.getBitFieldModel().isPowerStatus() ||
                                        deviceModel.getBitFieldModel().isCommunicationStatus()
                                        || deviceModel.getBitFieldModel().isStandByControlStatus()) {
                                    retval = true;
                                }
                            }
                        }
                    }
                }
                return retval;
            }
        });

        // Pull-to-refresh empties the list and restarts the scan. The spinner is hidden at once
        // because clearing does not wait for new results.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listAdapter != null) {
                    clearDeviceList();
                }
                swipeContainer.setRefreshing(false);
            }
        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        IntentFilter btFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Unregistered in onDestroy; the receiver restarts scanning whenever the adapter turns on.
        registerReceiver(mBroadcastReceiver1, btFilter);
        MyBugfender.Log.e(TAG, "isRunAsService => " + mSPreferences.getRunAsService(this));
        // The upload service starts only if the run-as-service preference is set, Bluetooth is on
        // with LE support, and the service is not already running. With the preference off it is
        // stopped. With the preference on but Bluetooth off, nothing changes.
        if (mSPreferences.getRunAsService(this)) {
            if (checkBluetooth(true)) {
                if (!Utils.isServiceRunning(getApplicationContext(),
                        UploadDataService.class.getName())) {
                    getApplicationContext().startService(new Intent(getApplicationContext(),
                            UploadDataService.class));
                }
            }
        } else {
            getApplicationContext().stopService(new Intent(getApplicationContext(),
                    UploadDataService.class));
        }
        getLocationUtils = new GetLocationUtils(this, null, true, false, true);
        // Permission results for this helper are forwarded in onRequestPermissionsResult.
        getLocationUtils.onCreate();

    }

    /**
     * Empties both the scanner's own device list and the adapter's values, then stops and restarts
     * the scan, so devices still in range return through addScanDevice as new entries.
     */
    protected void clearDeviceList() {
        if (scandevice != null) {
            scandevice.clearDeviceList();
        }
        listAdapter.mListValues.clear();
        listAdapter.notifyDataSetChanged();
        if (scandevice != null) {
            scandevice.stopScan();
        }
        startScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        MyBugfender.Log.e(TAG, getClass().getSimpleName() + " onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        // The Bluetooth request restarts the scan. The location request checks GPS again. If GPS
        // is still off, the location prompt is shown again. If it is on, scanning starts only when
        // location setup succeeds and Bluetooth is enabled; otherwise the Bluetooth prompt is shown.
        switch (requestCode) {
            case Utils.REQUEST_ENABLE_BT:
                if (scandevice != null) {
                    scandevice.startScan();
                }
                break;
            case Utils.REQUEST_ENABLE_LOCATION:
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    if (Utils.adialog != null && Utils.adialog.isShowing()) {
                        Utils.adialog.dismiss();
                    }
                    Utils.showDialogTostartLocation(this);
                } else {
                    if (Utils.initLocation(this) && btAdapter != null) {
                        if (btAdapter != null && btAdapter.isEnabled()) {
                            if (scandevice != null) {
                                scandevice.startScan();
                            }
                        } else {
                            Utils.showBluetoothDialog("Alert", getString(R.string.turnonBluetooth), this);
                        }
                    }
                    if (Utils.adialog != null && Utils.adialog.isShowing()) {
                        Utils.adialog.dismiss();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The expand pass opens groups under the same flag rules as a tap for types 2 and 5. Type
        // 4 falls into the else branch here, so unlike a tap it is expanded when all three flags
        // are off. The icon switches to close after the pass.
        if (view == imgExpand) {
            if (!isExpand) {
                if (listAdapter != null) {
                    int groupCount = listAdapter.getGroupCount();
                    for (int i = 0; i < groupCount; i++) {
                        if (listAdapter != null) {
                            Object obj = listAdapter.getItem(i);
                            if (obj != null && obj instanceof ExtendedBluetoothDevice) {
                                ExtendedBluetoothDevice bluetoothDevice = (ExtendedBluetoothDevice) obj;
                                if (bluetoothDevice != null) {
                                    LanratroDeviceModel deviceModel = bluetoothDevice.model;
                                    if (deviceModel != null) {
                                        if (deviceModel.getDeviceType() == 5 ||
                                                deviceModel.getDeviceType() == 2) {
                                            if (deviceModel.getBitFieldModel().isPowerStatus()
                                                    && !deviceModel.getBitFieldModel().isCommunicationStatus()
                                                    && !deviceModel.getBitFieldModel().isStandByControlStatus()) {
                                                expListView.expandGroup(i);
                                            }
                                        } else {
                                            if (!(deviceModel.getBitFieldModel().isPowerStatus()
                                                    || deviceModel.getBitFieldModel().isCommunicationStatus() || deviceModel.getBitFieldModel().isStandByControlStatus())) {
                                                expListView.expandGroup(i);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    isExpand = true;
                    imgExpand.setImageResource(R.drawable.close);
                }
            } else {
                // Collapses every group regardless of type and restores the expand icon.
                if (listAdapter != null) {
                    int groupCount = listAdapter.getGroupCount();
                    for (int i = 0; i < groupCount; i++) {
                        expListView.collapseGroup(i);
                    }
                    isExpand = false;
                    imgExpand.setImageResource(R.drawable.expand);
                }
            }

        } else if (view == imgStop) {
            // Only stops the scan; the list and any visible overlay are left as they are.
            if (scandevice != null)
                scandevice.stopScan();
        }
    }

    /**
     * Runs on the UI thread because it touches views and the adapter's list. The whole list is
     * re-sorted after each append, and a tag-info request is sent for every added device. There is
     * no address check here, so each call appends a new entry.
     */
    @Override
    public void addScanDevice(final LanratroDeviceModel lanratroDeviceModel, final int rssi) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rl_show_scanning_progress.getVisibility() == View.VISIBLE) {
                    rl_show_scanning_progress.setVisibility(View.GONE);
                }
                final ExtendedBluetoothDevice device = new ExtendedBluetoothDevice(lanratroDeviceModel,
                        rssi);
                if (listDataHeader != null) {
                    listDataHeader.add(device);
                    Collections.sort(listDataHeader, new ExtendedBluetoothDeviceComparator());
                    listAdapter.notifyDataSetChanged();
                }
                callWebServiceForTagInfo(lanratroDeviceModel);
            }
        });
    }

    /**
     * Copies any cached tag info for this address onto the incoming model before the row is
     * located. If the address is in the list, for example at index 3, that row gets the new model
     * and is put back at index 3, then the list is re-sorted. An address not in the list (index
     * -1) is ignored.
     */
    @Override
    public void updateScanDevice(final LanratroDeviceModel model, final int rssi) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listAdapter != null) {
                    if (hashTagInfoModel != null && hashTagInfoModel.size() > 0 &&
                            hashTagInfoModel.containsKey(model.getMdevice().getAddress())) {
                        TagInfoModel infoModel = hashTagInfoModel.get(model.getMdevice().getAddress());
                        model.setTaginfoModel(infoModel);
                    }
                    comparator.address = model.getMdevice().getAddress();
                    int index = listDataHeader.indexOf(comparator);
                    if (index >= 0) {
                        ExtendedBluetoothDevice bluetoothdevice = listDataHeader.get(index);
                        bluetoothdevice.model = model;
                        listDataHeader.remove(index);
                        listDataHeader.add(index, bluetoothdevice);
                        Collections.sort(listDataHeader, new ExtendedBluetoothDeviceComparator());
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Builds a tag-info request from the stored token and the device address as the tag id. The
     * URL is the base URL for the stored prefix index plus the tagurl string. The device model
     * also goes to the task, and onTaskComplete later takes the cache key from
     * webResponseModel.getLanratroDeviceModel().
     */
    private void callWebServiceForTagInfo(LanratroDeviceModel lanratroDeviceModel) {
        WebRequestModel webRequestModel = new WebRequestModel();
        webRequestModel.setWebRequestType(Utils.WEB_REQUEST_GET_TAGINFO);
        webRequestModel.setBdToken(mSPreferences.getBdToken(this));
        webRequestModel.setTagId(lanratroDeviceModel.getMdevice().getAddress());
        int prefixIndex = mSPreferences.getPrefix_Index(this);
        webRequestModel.setUrl(Config.getBaseURL(this, prefixIndex, mSPreferences) + getString(R.string.tagurl));
        new WebAsyncTask(this, Utils.WEB_REQUEST_GET_TAGINFO, webRequestModel, null, lanratroDeviceModel, prefixIndex).execute();
    }

    public void stopScan() {
        if (scandevice != null) {
            scandevice.stopScan();
        }
    }

    /**
     * The refresh loop is removed first so no adapter update runs after destruction. Each
     * remaining teardown step has its own try block, so a failure in one does not skip the later
     * ones.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
        try {
            if (getLocationUtils != null) {
                getLocationUtils.onDestroy();
            }
            if (scandevice != null) {
                scandevice.stopScan();
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }

        try {
            if (mBroadcastReceiver1 != null) {
                unregisterReceiver(mBroadcastReceiver1);
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        try {
            mWakeLock.release();
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Stops the upload service if running, clears the stored login and marks the logout in
     * preferences. It then opens LoginActivity with NEW_TASK and CLEAR_TASK so the existing back
     * stack is discarded.
     */
    private void logoutUser() {
        if (mSPreferences != null) {
            if (Utils.isServiceRunning(this, UploadDataService.class.getName())) {
                stopService(new Intent(getApplicationContext(), UploadDataService.class));
            }
            mSPreferences.logoutUser(this);
            mSPreferences.setIsLogout(this, true);
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Only successful responses carrying tag info are cached. A repeated address overwrites the
     * earlier entry. Rows already shown receive the info on their next updateScanDevice, not
     * immediately.
     */
    @Override
    public void onTaskComplete(WebResponseModel webResponseModel) {
        if (webResponseModel != null) {
            if (webResponseModel.getStatusCode() == Utils.WEB_RESPONSE_SUCCESS) {
                if (webResponseModel != null && webResponseModel.getTagInfo() != null) {
                    TagInfoModel infoModel = webResponseModel.getTagInfo();
                    if (infoModel != null && hashTagInfoModel != null) {
                        LanratroDeviceModel lanratroDeviceModel = webResponseModel.getLanratroDeviceModel();
                        hashTagInfoModel.put(lanratroDeviceModel.getMdevice().getAddress(), infoModel);
                    }
                }
            }
        }
    }

    /**
     * Only the STATE_ON transition acts; turning Bluetooth off does not stop or clear anything
     * here.
     */
    private final BroadcastReceiver mBroadcastReceiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        if (scandevice != null) {
                            scandevice.startScan();
                        }
                        break;
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Because onResume also follows onCreate, the first launch stops the scan that onCreate
        // started and starts it again on an empty list.
        clearDeviceList();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyBugfender.Log.d(TAG, getClass().getSimpleName() + " onRequestPermissionsResult requestCode => " + requestCode);
        if (getLocationUtils != null) {
            getLocationUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key means the activity closes only through the exit confirmation's
        // yes button.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //Prevent exiting
            //Ask a confirmation to the user
            appCloseConfirmation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so the user must choose. Yes
     * runs logoutUser, which already finishes the activity, followed by another finish.
     */
    private void logOutConfirmation() {
        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(
                this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.strlogout))
                .setMessage(
                        String.format(getResources().getString(R.string.strareyousure),
                                getResources().getString(R.string.strlogout).toLowerCase()))
                .setPositiveButton(getResources().getString(R.string.stryes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logoutUser();
                                finish();
                                return;
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.strno), null).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void appCloseConfirmation() {
        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(
                this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.strexit))
                .setMessage(
                        String.format(getResources().getString(R.string.strareyousure),
                                getResources().getString(R.string.strexit).toLowerCase()))
                .setPositiveButton(getResources().getString(R.string.stryes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                return;
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.strno), null).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.lanratro.main.R.menu.menu_activity_scan, menu);
        // Hiding the backup item means the action_db_backup branch in onOptionsItemSelected is not
        // reachable from this menu.
        MenuItem backupItem = menu.findItem(com.lanratro.main.R.id.action_db_backup);
        if (backupItem != null) {
            backupItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_log_out) {
            logOutConfirmation();
            return true;
        } else if (i == R.id.action_vh_config) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        } else if (i == com.lanratro.main.R.id.action_db_backup) {
            Utils.copyDBToLocal(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Bluetooth state is read before the user is asked, so a prompt cannot change this call's
     * result. It returns true only if Bluetooth was already on and LE is supported.
     */
    private boolean checkBluetooth(boolean withUserQuestion) {
        final boolean isOn = BluetoothUtils.isBluetoothOn(getApplicationContext());
        final boolean isLEsupported = BluetoothUtils.isBluetoothLeSupported(getApplicationContext());
        if (withUserQuestion) {
            BluetoothUtils.askUserToEnableBluetoothIfNeeded(this);
        }
        return isOn && isLEsupported;
    }

    @Override
    public void onCloudInfo(WebResponseModel webResponseModel) {
        MyBugfender.Log.e(TAG, "onCloudInfo");
        // Cloud replies go through the same caching path as tag-info replies.
        onTaskComplete(webResponseModel);
    }

    @Override
    public void onAppVersionCheck() {

    }

}
