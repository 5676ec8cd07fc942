/*
 * Shows the virtual hub screen: a status label and a list of hub messages, both fed from the
 * shared Common holder. onCreate registers the activity with Common as a status listener and hands
 * Common its list adapter, so updates pushed there reach this screen through update(); onDestroy
 * undoes both. When the activity is started or handed a new intent with KEY_VH set to true while
 * the run-as-service preference is on, VHLaunch starts UploadDataService unless it is already
 * running.
 */
package com.lanratro.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.bugfender.MyBugfender;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratro.adapter.VirtualHubDeviceListAdapter;
import com.lanratro.common.Utils;
import com.lanratro.services.UploadDataService;
import com.lanratro.virtualhub.Common;
import com.lanratro.virtualhub.IUpdateMessageListener;
import com.zendeto.configuration.SPreferences;

import galvoRix.BluetoothUtils;

public class VirtualHubActivity extends Activity implements IUpdateMessageListener {

  private static final String TAG = "VirtualHubActivity";
  private VirtualHubDeviceListAdapter mHubListAdapter;
  private Handler handler;
  private TextView statusTextView;
  private ListView hubList;
  private BluetoothAdapter btAdapter;

  public static final String KEY_VH = "key_vh";

  private SPreferences mSPreferences;

  @SuppressLint("NewApi")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_virtual_hub);
    handler = new Handler(Looper.getMainLooper());

    statusTextView = (TextView) findViewById(R.id.virtualHub_status);
    // Seeds the label with Common's last message so it is not blank until the next update() call
    // arrives.
    statusTextView.setText(Common.lastUpdatedMessage);

    getActionBar().setDisplayHomeAsUpEnabled(true);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();

      // let the window draw the system bar backgrounds
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

      // finally change the color
      window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
    }

    // Must be assigned before VHLaunch below, which reads the run-as-service flag from it.
    mSPreferences = (SPreferences) LanratroApplication.get().getSecurePreferences();

    btAdapter = BluetoothAdapter.getDefaultAdapter();

    initialization();
    VHLaunch(true);
  }

  private void initialization() {
    // Common keeps both the message list and this adapter, so code outside the activity can
    // refresh the list while the screen is open.
    mHubListAdapter = new VirtualHubDeviceListAdapter(Common.getVirtualHubMessageList(), this);
    Common.addVirtualHubStatusListener(this);
    Common.setVirtualHubListAdapter(mHubListAdapter);

    hubList = (ListView) findViewById(R.id.main_activity_hubList);
    hubList.setAdapter(mHubListAdapter);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getSubMenu() != null) {
      return super.onOptionsItemSelected(item);
    } else {
      switch (item.getItemId()) {
        case android.R.id.home:
          finish();
          return true;
        default:
          return super.onOptionsItemSelected(item);
      }
    }
  }

  @Override
  protected void onDestroy() {
    // Unregistering first stops Common from calling update() or refreshing an adapter whose views
    // are being destroyed.
    Common.removeVirtualHubStatusListener(this);
    Common.setVirtualHubListAdapter(null);
    super.onDestroy();
  }

  @Override
  public void update(String s) {
    statusTextView.setText(s);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    MyBugfender.Log.d(TAG, "onNewIntent notification clicked");
    // Replaces the stored intent so VHLaunch reads the extras just delivered, not those the
    // activity was first started with.
    setIntent(intent);
    VHLaunch(true);
  }

  private void VHLaunch(boolean is) {

    // Nothing happens unless the intent has extras, KEY_VH is true and run-as-service is on. Both
    // callers pass true, so only the service start below runs.
    if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean(
        KEY_VH, false) && mSPreferences.getRunAsService(this)) {

      if (mSPreferences.getRunAsService(getApplicationContext())) {
        if (!Utils.isServiceRunning(getApplicationContext(), UploadDataService.class.getName())) {
          getApplicationContext().startService(
              new Intent(getApplicationContext(), UploadDataService.class));
        }
      }
      // With is false the launch also reapplies the status bar colour, shows the progress
      // indicator and calls initialization() again, which registers this listener with Common once
      // more.
      if (!is) {
        if (Build.VERSION.SDK_INT >= 21) {
          Window window = getWindow();

          // let the window draw the system bar backgrounds
          window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

          // finally change the color
          window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }

        setProgressBarIndeterminateVisibility(true);

        initialization();
      }
    }
  }
  private boolean checkBluetooth(boolean enableBtIfDisabled) {
    // Both states are read before the enable prompt, so the result reflects the device at call
    // time, not the user's answer to the prompt.
    boolean isBleEnabled =
        BluetoothUtils.isBluetoothOn(getApplicationContext());
    boolean isBleSupported =
        BluetoothUtils.isBluetoothLeSupported(getApplicationContext());

    if (enableBtIfDisabled) {
      // Ensures Bluetooth is enabled and supported on the device
      BluetoothUtils.askUserToEnableBluetoothIfNeeded(this);
    }
    return isBleEnabled && isBleSupported;
  }
}
