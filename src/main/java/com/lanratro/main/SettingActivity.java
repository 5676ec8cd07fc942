/*
 * Lets the user edit the stored scanning and notification preferences and applies the
 * run-as-service choice right away. onCreate copies the stored values into the check boxes,
 * spinner and frequency field. onApply writes them back, then starts or stops the upload service
 * and closes the screen. onCancel closes without saving.
 */
package com.lanratro.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanratro.services.UploadDataService;
import com.zendeto.androidlelibrary.Utils;
import com.zendeto.configuration.SPreferences;

public class SettingActivity extends AppCompatActivity {

    private static final String TAG = SettingActivity.class.getCanonicalName();

    private EditText serviceFrequency = null;
    private CheckBox useNotificationVibration, useNotificationSound, runAsService,
            useGPSService;
    private Spinner enable_notification_spinner;
    private SPreferences mSPreferences;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mSPreferences = (SPreferences) LanratroApplication.get().getSecurePreferences();

        Context context = getApplicationContext();
        runAsService = (CheckBox) findViewById(R.id.runAsService);
        runAsService.setChecked(mSPreferences.getRunAsService(context));

        useGPSService = (CheckBox) findViewById(R.id.useGPSService);
        useGPSService.setChecked(mSPreferences.getUseGPSService(context));

        // The stored notification flag is pushed into the library's Utils before the screen shows.
        Utils.setNotificationEnabled(mSPreferences.getEnableNotification(context));
        useNotificationVibration = (CheckBox) findViewById(R.id.useNotificationVibration);
        useNotificationVibration.setChecked(mSPreferences.getUseNotificationVibration(context));
        useNotificationSound = (CheckBox) findViewById(R.id.useNotificationSound);
        useNotificationSound.setChecked(mSPreferences.getUseNotificationSound(context));

        enable_notification_spinner = (Spinner) findViewById(R.id.enable_notification_spinner);
        // Spinner position 0 means enabled and 1 means disabled; onCreate maps the stored boolean
        // to that index and onApply maps 0 back to true.
        String[] language = new String[]{
                "Enable",
                "Disable"
        };

        ArrayAdapter<String> adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, language);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        enable_notification_spinner.setAdapter(adapter);
        enable_notification_spinner.setSelection(mSPreferences.getEnableNotification(context) ? 0 : 1);

        serviceFrequency = (EditText) findViewById(R.id.serviceFrequency);
        serviceFrequency.setText(mSPreferences.getServiceFrequency(context).toString());
        // Places the cursor after the loaded frequency text.
        serviceFrequency.setSelection(serviceFrequency.getText().length());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.status_bar_color));
        }

    }

    public void onApply(View v) {
        Context context = getApplicationContext();

        // The notification choice is saved before the frequency is parsed, so it is kept even when
        // a bad frequency makes the method return early.
        Integer index = enable_notification_spinner.getSelectedItemPosition();
        mSPreferences.setEnableNotification(context, (index == 0 ? true : false));

        String value = serviceFrequency.getText().toString();
        // An empty field falls back to 5. For non-numeric or out-of-range text nothing after this
        // line is saved.
        value = (value.isEmpty() == true ? "5" : value);
        int frequency;
        try {
            frequency = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            MyBugfender.Log.e(TAG, e);
            return;
        }
        // Reached only with a parsed integer; no range check is made, so 0 or negative values are
        // stored as entered.
        mSPreferences.setServiceFrequency(context, frequency);
        Boolean isRunAsService = runAsService.isChecked();
        mSPreferences.setRunAsService(context, isRunAsService);
        mSPreferences.setUseNotificationVibration(context, useNotificationVibration.isChecked());
        mSPreferences.setUseNotificationSound(context, useNotificationSound.isChecked());
        mSPreferences.setUseGPSService(context, useGPSService.isChecked());
        MyBugfender.Log.e(TAG, "onApply: isRunAsService => " + isRunAsService + " LogOut Status => " + mSPreferences.getIsLogout(this));
        // A checked box starts the upload service unless it is already running. An unchecked box
        // stops it.
        if (isRunAsService) {
            boolean isServiceRunning = Utils.isServiceRunning(getApplicationContext(),
                    UploadDataService.class.getName());
            MyBugfender.Log.e(TAG, "onApply: isServiceRunning => " + isServiceRunning);
            if (!isServiceRunning) {
                startService(new Intent(getApplicationContext(), UploadDataService.class));
            }
        } else {
            getApplicationContext().stopService(new Intent(getApplicationContext(),
                    UploadDataService.class));
        }
        // Closes only after a successful save; a parse failure leaves the screen open with nothing
        // after the notification choice stored.
        finish();
    }

    public void onCancel(View v) {

        finish();
    }

}
