/*
 * Shows a received alarm-bit model as a read-only list of YES/NO rows. onCreate reads the
 * GBRAlarmBitModel from the launching intent's "extra_gbr_alarm_byte" extra and makes the back
 * text finish the screen. Only when a model was received does it call setAlarmByteData, which
 * builds a header plus eight flag rows and hands them to the adapter.
 */
package com.lanratro.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratro.adapter.EvenAlarmChangeAdapter;
import com.lanratro.listener.Item;
import com.lanratro.model.EventAlarmChangeModel;
import com.lanratro.model.GBRAlarmBitModel;
import com.lanratro.model.HeaderSection;

import java.util.ArrayList;

/**
 * Display data in list view format.
 */
public class GBREventAlarmChangeActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "GBREventAlarmChange";
    private TextView txtBack;
    private ListView lstEventData;

    /**
     * Stays null when the intent lacks the extra or reading it throws, and the list is then left
     * empty.
     */
    private GBRAlarmBitModel alarmBitModel;

    ArrayList<Item> eventList = new ArrayList<Item>();
    EvenAlarmChangeAdapter eventAdapter;
    int mDeviceStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eventalarm_changescreen);

        // A failure while reading the parcelable is only logged, so the screen still opens with a
        // working back control.
        try {
            //Get Intent data information
            Intent gbrintent = getIntent();
            if (gbrintent != null) {
                alarmBitModel = gbrintent.getParcelableExtra("extra_gbr_alarm_byte");
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }

        txtBack = (TextView) findViewById(R.id.eventalarm_change_txtback);
        lstEventData = (ListView) findViewById(R.id.eventalarm_change_lst_eventdata);
        txtBack.setOnClickListener(this);

        //Populated data in list view.
        if (alarmBitModel != null) {
            setAlarmByteData();
        }
    }

    /**
     * This method use to populated data into list view
     */
    private void setAlarmByteData() {
        // One HeaderSection and the EventAlarmChangeModel rows share the Item list, so the adapter
        // receives both kinds. Each row turns one boolean flag into the text YES or NO.
        eventList.add(new HeaderSection("Alarm Status"));
        eventList.add(new EventAlarmChangeModel("Probe 1 Faulty", alarmBitModel.isProb1Faulty() ? "YES" : "NO"));
        eventList.add(new EventAlarmChangeModel("Probe 2 Faulty", alarmBitModel.isProb2Faulty() ? "YES" : "NO"));
        eventList.add(new EventAlarmChangeModel("Low Voltage", alarmBitModel.isLowVoltage() ? "YES" : "NO"));
        eventList.add(new EventAlarmChangeModel("High Voltage", alarmBitModel.isHighVoltage() ? "YES" : "NO"));
        eventList.add(new EventAlarmChangeModel("Compressor running continuously for more than 24 hours", alarmBitModel.isCompressorRunning() ? "YES" : "NO"));
        eventList.add(new EventAlarmChangeModel("Temperature is below 0 Deg C", alarmBitModel.isTempBelowZero() ? "YES" : "NO"));
        eventList.add(new EventAlarmChangeModel("Temperature is above 10 Deg C", alarmBitModel.isTempAboveTen() ? "YES" : "NO"));
        eventList.add((new EventAlarmChangeModel("Eco mode", alarmBitModel.isEcoModeOn() ? "YES" : "NO")));
        // The adapter is attached only after all nine entries are in the list, so they appear
        // together.
        eventAdapter = new EvenAlarmChangeAdapter(GBREventAlarmChangeActivity.this, eventList);
        lstEventData.setAdapter(eventAdapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eventalarm_change_txtback:
                finish();
                break;
        }
    }
}
