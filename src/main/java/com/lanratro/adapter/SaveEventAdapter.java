/*
 * Binds a list of saved device events to list rows, one row per SavedEventModel. getView inflates
 * or recycles a row and caches its seven TextViews in a ViewHolder. It writes the event id and
 * time, then switches on the saved event type and, for several types, on the deviceType given to
 * the constructor. Those choices set the labels, units and which of the four data fields are
 * shown. Alarm rows for some device types turn the first data field into an underlined link that
 * starts EventAlarmChangeActivity with alarm and status models as extras. Any exception while
 * binding is logged, and the row is still returned.
 */
package com.lanratro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.bugfender.MyBugfender;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanratro.main.EventAlarmChangeActivity;
import com.lanratro.main.R;
import com.lanratro.model.AlarmBitModel;
import com.lanratro.model.AlarmBitModelSollatek;
import com.lanratro.model.AlarmBitModelSollatekFFA;
import com.lanratro.model.DoorEventModel;
import com.lanratro.model.EnvironmentEventModel;
import com.lanratro.model.EventAlarmModel;
import com.lanratro.model.EventBitModel;
import com.lanratro.model.HealthEventModel;
import com.lanratro.model.MotionEventModel;
import com.lanratro.model.OperationStatusModelSollatekFFA;
import com.lanratro.model.PowerEventModel;
import com.lanratro.model.RelayStatusModelSollatekFFA;
import com.lanratro.model.SavedEventModel;
import com.lanratro.model.StatusBitModelSollatek;
import com.lanratro.model.TestDeviceModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Rows are recycled, so each bind resets visibility, colour, underline and clickability of the
 * data fields. Each branch of the switch must then set whatever it depends on, or the row keeps
 * values from an earlier event.
 */
public class SaveEventAdapter extends BaseAdapter {
    /**
     * Tag passed to MyBugfender.Log.e for both the door date-parse failure and the outer bind
     * failure.
     */
    private static final String TAG = "SaveEventAdapter";
    /**
     * Holder of the row currently being bound. getView reassigns it at the start of every call
     * before any use, and the click listeners never read it, so it carries nothing between rows.
     */
    ViewHolder holder;
    /**
     * Selects the per-type display branch. The constructor always overwrites the zero default, and
     * the switch only checks the values 1, 2, 3 and 5, so any other value skips every inner device
     * check.
     */
    byte deviceType = 0;
    /**
     * Supplies strings, colours and the inflater, and is the context the click listeners use to
     * start EventAlarmChangeActivity.
     */
    private Context mcontext;
    private LayoutInflater layoutInflater;
    /**
     * Kept by reference from the constructor, not copied. getCount and getItem index it directly
     * and so need it non-null, while getView also tolerates null or empty.
     */
    private ArrayList<SavedEventModel> arrListOfSaveEvent = null;

    /**
     * Stores the caller's list and device type; the inflater is obtained once from the same
     * context and reused for every row.
     */
    public SaveEventAdapter(Context context, ArrayList<SavedEventModel> object, byte deviceType) {
        mcontext = context;
        arrListOfSaveEvent = object;
        layoutInflater = LayoutInflater.from(context);
        this.deviceType = deviceType;
    }

    @Override
    public int getCount() {
        // The list view asks for exactly this many rows, so positions passed to getView range from
        // 0 to size minus one.
        return arrListOfSaveEvent.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the SavedEventModel at that position; an out-of-range index throws as
        // ArrayList.get does.
        return arrListOfSaveEvent.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return i;
    }

    @Override
    public View getView(final int position, View childView, ViewGroup viewGroup) {

        // Only a missing row is inflated. The holder caches the seven lookups and is stored as the
        // view's tag, so a recycled row skips findViewById and just reads the tag back.
        if (childView == null) {
            childView = layoutInflater.inflate(R.layout.inflate_save_event_lanratro, null);
            holder = new ViewHolder();
            holder.txtEventTitle = (TextView) childView.findViewById(R.id.inflate_saveEvent_txtEventTitle);
            holder.txtEventTime = (TextView) childView.findViewById(R.id.inflate_saveEvent_txtEventTime);
            holder.txtEventId = (TextView) childView.findViewById(R.id.inflate_saveEvent_txtEventId);
            holder.txtdata1 = (TextView) childView.findViewById(R.id.inflate_saveEvent_data1);
            holder.txtdata2 = (TextView) childView.findViewById(R.id.inflate_saveEvent_data2);
            holder.txtdata3 = (TextView) childView.findViewById(R.id.inflate_saveEvent_data3);
            holder.txtdata4 = (TextView) childView.findViewById(R.id.inflate_saveEvent_data4);
            childView.setTag(holder);
        } else {
            holder = (ViewHolder) childView.getTag();
        }

        // Covers the whole bind. A null sub-model or null temperature string for an event type
        // throws here, is logged, and the row is returned with whatever had been set before the
        // failure.
        try {
            if (arrListOfSaveEvent != null && arrListOfSaveEvent.size() > 0) {
                SavedEventModel saveEventModel = arrListOfSaveEvent.get(position);
                // Appending an empty string turns the id into text, so a numeric id is passed to
                // setText as characters rather than as a resource id.
                holder.txtEventId.setText(saveEventModel.getEventId() + "");
                // The time is shown exactly as the model returns it. The door case parses the same
                // string with the date_format resource pattern, so it is a formatted date, not a
                // raw number.
                holder.txtEventTime.setText(mcontext.getResources().getString(R.string.streventtime) + " : " + saveEventModel.getCurrentEpochTime());
                // Defaults for every bind: title shown, data1 and data4 hidden but keeping their
                // space, data2 and data3 shown. The default case hides the title, so this line
                // restores it when the row is reused.
                holder.txtEventTitle.setVisibility(View.VISIBLE);
                holder.txtdata1.setVisibility(View.INVISIBLE);
                holder.txtdata2.setVisibility(View.VISIBLE);
                holder.txtdata3.setVisibility(View.VISIBLE);
                holder.txtdata4.setVisibility(View.INVISIBLE);
                // Event types handled are 0, 4, 7, 10, 12, 13 and 14; anything else reaches
                // default and hides every field.
                switch (saveEventModel.getSavedEventType()) {
                    // Health event. The layout of the three temperature fields depends on
                    // deviceType, and a deviceType other than 1, 2 or 5 leaves only the title and
                    // the defaults.
                    case 0:
                        holder.txtEventTitle.setText(mcontext.getResources().getString(R.string.strhealthevent));
                        HealthEventModel healthModel = saveEventModel.getHealthEventModel();
                        // For deviceType 2 the labels are literal English text rather than string
                        // resources, and only two probe temperatures are shown.
                        if (deviceType == 2) {
                            // A value equal to N/A, in any letter case, is shown without the
                            // Celsius unit. For example, N/A shows as the label followed by N/A,
                            // while 4.5 shows as the label, a space, 4.5, a space and the Celsius
                            // string.
                            if (healthModel.getCoolerTemparature().equalsIgnoreCase("N/A")) {
                                holder.txtdata1.setText("Probe1 Temperature: " +" :" + healthModel.getCoolerTemparature());
                            } else {
                                holder.txtdata1.setText("Probe1 Temperature:" + " " + healthModel.getCoolerTemparature()
                                        + " " + mcontext.getResources().getString(R.string.celsius));
                            }
                            if (healthModel.getEvaporatorTemparature().equalsIgnoreCase("N/A")) {
                                holder.txtdata2.setText("Probe2 Temperature: " +" :" + healthModel.getEvaporatorTemparature());
                            } else {
                                holder.txtdata2.setText("Probe2 Temperature:" + " " + healthModel.getEvaporatorTemparature()
                                        + " " + mcontext.getResources().getString(R.string.celsius));
                            }
                            // GONE collapses the third field's space, unlike the INVISIBLE used
                            // elsewhere, so the row is shorter for this device.
                            holder.txtdata3.setVisibility(View.GONE);
                            // Case 13 can underline data1, colour it blue and make it clickable,
                            // so a recycled row is returned to plain black, non-clickable text
                            // here.
                            holder.txtdata1.setPaintFlags(holder.txtdata1.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                            holder.txtdata1.setTextColor(mcontext.getResources().getColor(R.color.black));
                            holder.txtdata1.setClickable(false);
                            holder.txtdata1.setVisibility(View.VISIBLE);
                            holder.txtdata2.setVisibility(View.VISIBLE);
                            holder.txtdata4.setVisibility(View.INVISIBLE);

                        } else if (deviceType == 1) {
                            if (healthModel.getCoolerTemparature().equalsIgnoreCase("N/A")) {
                                holder.txtdata1.setText(mcontext.getResources().getString(R.string.strcoolertemp) + " :" + healthModel.getCoolerTemparature());
                            } else {
                            holder.txtdata1.setText(mcontext.getResources().getString(R.string.strcoolertemp) + " :" + healthModel.getCoolerTemparature()
                                        + mcontext.getResources().getString(R.string.celsius));
                            }
                            if (healthModel.getEvaporatorTemparature().equalsIgnoreCase("N/A")) {
                                holder.txtdata2.setText(mcontext.getResources().getString(R.string.strevaporatorTemperature) + " :" + healthModel.getEvaporatorTemparature());
                            } else {
                                holder.txtdata2.setText(mcontext.getResources().getString(R.string.strevaporatorTemperature) + " :" + healthModel.getEvaporatorTemparature()
                                        + mcontext.getResources().getString(R.string.celsius));
                            }
                            if (healthModel.getCondensorTemparature().equalsIgnoreCase("N/A")) {
                                holder.txtdata3.setText(mcontext.getResources().getString(R.string.strcodnesortemperature) + " :" + healthModel.getCondensorTemparature());
                            } else {
                                holder.txtdata3.setText(mcontext.getResources().getString(R.string.strcodnesortemperature) + " :" + healthModel.getCondensorTemparature()
                                        + mcontext.getResources().getString(R.string.celsius));
                            }
                            holder.txtdata1.setPaintFlags(holder.txtdata1.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                            holder.txtdata1.setTextColor(mcontext.getResources().getColor(R.color.black));
                            holder.txtdata1.setClickable(false);
                            holder.txtdata1.setVisibility(View.VISIBLE);
                            holder.txtdata2.setVisibility(View.VISIBLE);
                            holder.txtdata3.setVisibility(View.VISIBLE);
                            holder.txtdata4.setVisibility(View.INVISIBLE);
                        } else if (deviceType == 5) {
                            if (healthModel.getCoolerTemparature().equalsIgnoreCase("N/A")) {
                                holder.txtdata1.setText(mcontext.getResources().getString(R.string.strcoolertemp) + " :" + healthModel.getCoolerTemparature());
                            } else {
                                holder.txtdata1.setText(mcontext.getResources().getString(R.string.strcoolertemp) + " :" + healthModel.getCoolerTemparature()
                                        + mcontext.getResources().getString(R.string.celsius));
                            }
                            if (healthModel.getEvaporatorTemparature().equalsIgnoreCase("N/A")) {
                                holder.txtdata2.setText(mcontext.getResources().getString(R.string.strevaporatorTemperature) + " :" + healthModel.getEvaporatorTemparature());
                            } else {
                                holder.txtdata2.setText(mcontext.getResources().getString(R.string.strevaporatorTemperature) + " :" + healthModel.getEvaporatorTemparature()
                                        + mcontext.getResources().getString(R.string.celsius));
                            }
                            if (healthModel.getCondensorTemparature().equalsIgnoreCase("N/A")) {
                                holder.txtdata3.setText(mcontext.getResources().getString(R.string.strcodnesortemperature) + " :" + healthModel.getCondensorTemparature());
                            } else {
                                holder.txtdata3.setText(mcontext.getResources().getString(R.string.strcodnesortemperature) + " :" + healthModel.getCondensorTemparature()
                                        + mcontext.getResources().getString(R.string.celsius));
                            }
                            holder.txtdata1.setPaintFlags(holder.txtdata1.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                            holder.txtdata1.setTextColor(mcontext.getResources().getColor(R.color.black));
                            holder.txtdata1.setClickable(false);
                            holder.txtdata1.setVisibility(View.VISIBLE);
                            holder.txtdata2.setVisibility(View.VISIBLE);
                            holder.txtdata3.setVisibility(View.VISIBLE);
                            holder.txtdata4.setVisibility(View.INVISIBLE);
                        }
                        break;

                    // Door event: status, timeout flag, last open time, and in data4 an open
                    // duration computed from two date strings.
                    case 4:
                        holder.txtEventTitle.setText(mcontext.getResources().getString(R.string.strdoorevent));
                        DoorEventModel doorEventModel = saveEventModel.getDoorEventModel();
                        holder.txtdata1.setText(mcontext.getResources().getString(R.string.strdoorstatus) + " :" + doorEventModel.getDoorStatus());
                        // Only a timeout value of exactly 1 shows yes; every other value,
                        // including 0 or 2, shows no.
                        holder.txtdata2.setText(mcontext.getResources().getString(R.string.strdoortimeout) + " :" + ((doorEventModel.getDoorOpenTimeout() == 1)
                                ? mcontext.getResources().getString(R.string.stryes) : mcontext.getResources().getString(R.string.strno)));
                        holder.txtdata3.setText(mcontext.getResources().getString(R.string.strlastdooropentime) + " :" + doorEventModel.getLastDoorOpenTime());
                        holder.txtdata1.setTextColor(mcontext.getResources().getColor(R.color.black));
                        holder.txtdata1.setPaintFlags(holder.txtdata1.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                        holder.txtdata1.setClickable(false);
                        // Door open duration = event time minus last door open time
                        SimpleDateFormat format = new SimpleDateFormat(mcontext.getResources().getString(R.string.date_format), Locale.getDefault());
                        Date currentDate;
                        Date lastOpenDate;
                        // Both strings must match the date_format pattern. If either does not,
                        // parse throws, the inner catch logs it, and data4 is not given new text
                        // during this bind.
                        try {
                            currentDate = format.parse(saveEventModel.getCurrentEpochTime());
                            lastOpenDate = format.parse(doorEventModel.getLastDoorOpenTime());
                            // Example: if the event time is 90,500 ms after the last open time,
                            // toSeconds truncates to 90. If the last open time is later than the
                            // event time, the difference and the shown seconds are negative.
                            long millisDate = currentDate.getTime() - lastOpenDate.getTime();
                            long seconds = TimeUnit.MILLISECONDS.toSeconds(millisDate);
                            holder.txtdata4.setText(String.format(mcontext.getResources().getString(R.string.str_event_duration_door_open), seconds));
                        } catch (Exception e) {
                            MyBugfender.Log.e(TAG, e);
                        }
                        holder.txtdata1.setVisibility(View.VISIBLE);
                        holder.txtdata2.setVisibility(View.VISIBLE);
                        holder.txtdata3.setVisibility(View.VISIBLE);
                        holder.txtdata4.setVisibility(View.VISIBLE);
                        break;

                    // Motion event: start time and duration in data1 and data2. The duration gets
                    // the seconds string appended, and data3 and data4 are hidden.
                    case 7:
                        holder.txtEventTitle.setText(mcontext.getResources().getString(R.string.strmotionevent));
                        holder.txtdata1.setPaintFlags(holder.txtdata1.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                        MotionEventModel motionEventModel = saveEventModel.getMotionEventModel();
                        holder.txtdata1.setText(mcontext.getResources().getString(R.string.strstartmovement) + " : " + motionEventModel.getStartTimeOfMovement());
                        holder.txtdata2.setText(mcontext.getResources().getString(R.string.strdurationofmovement) + " : " + String.valueOf(motionEventModel.getDurationOfMovement()) + " " + mcontext.getResources().getString(R.string.strsecond));
                        holder.txtdata1.setTextColor(mcontext.getResources().getColor(R.color.black));
                        holder.txtdata1.setClickable(false);
                        holder.txtdata1.setVisibility(View.VISIBLE);
                        holder.txtdata2.setVisibility(View.VISIBLE);
                        holder.txtdata3.setVisibility(View.INVISIBLE);
                        holder.txtdata4.setVisibility(View.INVISIBLE);
                        break;

                    // Environment event: temperature with the N/A rule from the health case, and
                    // cooler voltage with no unit; data3 and data4 are hidden.
                    case 10:
                        holder.txtEventTitle.setText(mcontext.getResources().getString(R.string.strenviromentevent));
                        holder.txtdata1.setPaintFlags(holder.txtdata1.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                        EnvironmentEventModel enviormentModel = saveEventModel.getEnviormentEventModel();
                        if(enviormentModel.getEnvironmentTemperature().equalsIgnoreCase("N/A")) {
                            holder.txtdata1.setText(mcontext.getResources().getString(R.string.strenviortemperature) + " :" + enviormentModel.getEnvironmentTemperature());
                        } else {
                            holder.txtdata1.setText(mcontext.getResources().getString(R.string.strenviortemperature) + " :" + enviormentModel.getEnvironmentTemperature()
                                    + mcontext.getResources().getString(R.string.celsius));
                        }
                       if(enviormentModel.getCoolerVoltage().equalsIgnoreCase("N/A")) {
                            holder.txtdata2.setText(mcontext.getResources().getString(R.string.strcoolervoltage) + " :" +enviormentModel.getCoolerVoltage());
                        }else {
                            holder.txtdata2.setText(mcontext.getResources().getString(R.string.strcoolervoltage) + " :" + enviormentModel.getCoolerVoltage());
                        }
                        holder.txtdata1.setTextColor(mcontext.getResources().getColor(R.color.black));
                        holder.txtdata1.setClickable(false);
                        holder.txtdata1.setVisibility(View.VISIBLE);
                        holder.txtdata2.setVisibility(View.VISIBLE);
                        holder.txtdata3.setVisibility(View.INVISIBLE);
                        holder.txtdata4.setVisibility(View.INVISIBLE);
                        break;

                    // Power event. Fields are set only when both the model and its power type are
                    // non-null; otherwise only the title and the top-of-bind defaults apply.
                    case 12:
                        holder.txtEventTitle.setText(mcontext.getResources().getString(R.string.strpowerevent));
                        PowerEventModel powerEventModel = saveEventModel.getPowerEventModel();
                        if (powerEventModel != null) {
                            if (powerEventModel.getPowerType() != null) {
                                holder.txtdata1.setText(mcontext.getResources().getString(R.string.strpowerstatus) + " :" + powerEventModel.getPowerType());
                                holder.txtdata1.setPaintFlags(holder.txtdata1.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                                holder.txtdata1.setTextColor(mcontext.getResources().getColor(R.color.black));
                                holder.txtdata1.setClickable(false);
                                holder.txtdata1.setVisibility(View.VISIBLE);
                                holder.txtdata2.setVisibility(View.INVISIBLE);
                                holder.txtdata3.setVisibility(View.INVISIBLE);
                                holder.txtdata4.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;

                    // Alarm event. The title, link and extras depend first on the subsequence and
                    // then on deviceType.
                    case 13:
                        final EventAlarmModel eventAlarmModel = saveEventModel.getEventAlarmModel();
                        // Clears text and listener so a recycled row cannot keep a link left from
                        // an earlier event. Branches that make data1 a link set text and listener
                        // again.
                        holder.txtdata1.setText("");
                        holder.txtdata1.setOnClickListener(null);
                        holder.txtdata1.setClickable(false);
                        // Subsequence 1 is tested before deviceType, so it wins for every device
                        // and shows a fixed no-communication message with the error code.
                        if (eventAlarmModel.getSubsequence() == 1) {
                            holder.txtEventTitle.setText(mcontext.getResources().getString(R.string.strerrorevent));
                            holder.txtdata1.setPaintFlags(holder.txtdata1.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                            holder.txtdata1.setTextColor(mcontext.getResources().getColor(R.color.black));
                            holder.txtdata1.setText(mcontext.getResources().getString(R.string.strerrorcode) + " : " + String.valueOf(eventAlarmModel.getErrorCode()));
                            holder.txtdata1.setClickable(false);
                            holder.txtdata2.setText(mcontext.getResources().getString(R.string.strerrormsg) + mcontext.getResources().getString(R.string.str_event_no_communication));
                            holder.txtdata2.setVisibility(View.VISIBLE);
                            holder.txtdata1.setVisibility(View.VISIBLE);
                            holder.txtdata3.setVisibility(View.INVISIBLE);
                            holder.txtdata4.setVisibility(View.INVISIBLE);
                            holder.txtdata3.setText("");
                            holder.txtdata4.setText("");
                            // Breaking here skips the shared visibility lines at the end of the
                            // case, so this branch sets all four visibilities and clears data3 and
                            // data4 itself.
                            break;
                        } else if (deviceType == 2) {
                            holder.txtEventTitle.setText("Alarm/Status Change Event");
                            holder.txtdata1.setText(mcontext.getResources().getString(R.string.strdetails));
                            holder.txtdata1.setTextColor(mcontext.getResources().getColor(R.color.blue));
                            holder.txtdata1.setPaintFlags(holder.txtdata1.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                            // Clearing then setting the flag leaves data1 underlined whatever
                            // state the recycled row had.
                            holder.txtdata1.setPaintFlags(holder.txtdata1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            holder.txtdata2.setVisibility(View.INVISIBLE);
                            holder.txtdata1.setClickable(true);
                            holder.txtdata1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The listener looks the event up again by the captured
                                    // position at click time. If the list changed in the meantime,
                                    // the model at that index is the one sent.
                                    EventAlarmModel eventAlarmModel = arrListOfSaveEvent.get(position).getEventAlarmModel();
                                    StatusBitModelSollatek statusBitModelSollatek = eventAlarmModel.getStatusBitModelSollatek();
                                    AlarmBitModelSollatek alarmBitModelSollatek = eventAlarmModel.getAlarmBitModelSollatek();
                                    Intent alarmAndSatusIntent = new Intent(mcontext, EventAlarmChangeActivity.class);
                                    // The extras are stored under these exact key strings and read
                                    // by EventAlarmChangeActivity; renaming a key changes what
                                    // that screen receives.
                                    alarmAndSatusIntent.putExtra("DeviceType", deviceType);
                                    alarmAndSatusIntent.putExtra("alarmBitModelSollatek", alarmBitModelSollatek);
                                    alarmAndSatusIntent.putExtra("statusBitModelSollatek", statusBitModelSollatek);
                                    mcontext.startActivity(alarmAndSatusIntent);
                                }
                            });

                        } else if (deviceType == 5) {
                            if ((eventAlarmModel.getSubsequence()) == 3) {
                                holder.txtdata2.setVisibility(View.INVISIBLE);
                                holder.txtEventTitle.setText("Alarm/Status Change Event");
                                holder.txtdata1.setText(mcontext.getResources().getString(R.string.strdetails));
                                holder.txtdata1.setTextColor(mcontext.getResources().getColor(R.color.blue));
                                holder.txtdata1.setPaintFlags(holder.txtdata1.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                                holder.txtdata1.setPaintFlags(holder.txtdata1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                holder.txtdata1.setClickable(true);
                                holder.txtdata1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        EventAlarmModel eventAlarmModel = arrListOfSaveEvent.get(position).getEventAlarmModel();
                                        AlarmBitModelSollatekFFA alarmBitModelSollatekFFA = eventAlarmModel.getAlarmBitModelSollatekFFA();
                                        OperationStatusModelSollatekFFA operationStatusModelSollatekFFA = eventAlarmModel.getOperationStatusModelSollatekFFA();
                                        RelayStatusModelSollatekFFA relayStatusModelSollatekFFA = eventAlarmModel.getRelayStatusModelSollatekFFA();
                                        Intent alarmAndSatusIntent = new Intent(mcontext, EventAlarmChangeActivity.class);
                                        alarmAndSatusIntent.putExtra("DeviceType", deviceType);
                                        // Three FFA models are sent: alarm bits, operation status
                                        // and relay status, each under its own key.
                                        alarmAndSatusIntent.putExtra("alarmBitModelSollatekFFA", alarmBitModelSollatekFFA);
                                        alarmAndSatusIntent.putExtra("operationStatusModelSollatekFFA", operationStatusModelSollatekFFA);
                                        alarmAndSatusIntent.putExtra("relayStatusModelSollatekFFA", relayStatusModelSollatekFFA);
                                        mcontext.startActivity(alarmAndSatusIntent);
                                    }
                                });
                            }
                        } else if (deviceType == 1) {
                            if (eventAlarmModel.getSubsequence() == 0) {
                                holder.txtEventTitle.setText(mcontext.getResources().getString(R.string.stralarmchangevent));
                                holder.txtdata1.setText(mcontext.getResources().getString(R.string.strdetails));
                                holder.txtdata1.setTextColor(mcontext.getResources().getColor(R.color.blue));
                                holder.txtdata1.setPaintFlags(holder.txtdata1.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                                holder.txtdata1.setPaintFlags(holder.txtdata1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                holder.txtdata2.setVisibility(View.INVISIBLE);
                                holder.txtdata1.setClickable(true);
                                holder.txtdata1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        EventAlarmModel eventAlarmModel = arrListOfSaveEvent.get(position).getEventAlarmModel();
                                        AlarmBitModel alarmBitModel = eventAlarmModel.getAlarmBitModel();
                                        EventBitModel evenBitModel = eventAlarmModel.getEvenBitModel();
                                        Intent alarmAndSatusIntent = new Intent(mcontext, EventAlarmChangeActivity.class);
                                        alarmAndSatusIntent.putExtra("eventbitmodel", evenBitModel);
                                        alarmAndSatusIntent.putExtra("alarmbitmodel", alarmBitModel);
                                        mcontext.startActivity(alarmAndSatusIntent);
                                    }
                                });
                            }
                        }
                        saveEventModel.setEventAlarmModel(eventAlarmModel);
                        // Shared by every subsequence other than 1. data2 visibility is left to
                        // each branch, which hides it for links and otherwise keeps the
                        // top-of-bind default.
                        holder.txtdata1.setVisibility(View.VISIBLE);
                        holder.txtdata3.setVisibility(View.INVISIBLE);
                        holder.txtdata4.setVisibility(View.INVISIBLE);
                        break;

                    // Test-device results appear only when deviceType is 3. Otherwise the title
                    // and fields keep the defaults and whatever text the row last held.
                    case 14:
                        if (deviceType == 3) {
                            holder.txtEventTitle.setText(mcontext.getResources().getString(R.string.strtestdeviceevent));
                            TestDeviceModel testDeviceModel = saveEventModel.getTestDeviceModel();
                            if (testDeviceModel != null) {
                                String pass = mcontext.getString(R.string.strpass);
                                String fail = mcontext.getString(R.string.strfail);
                                holder.txtdata1.setPaintFlags(holder.txtdata1.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                                // Each of the four boolean results is shown as the pass or fail
                                // string, one per data field.
                                holder.txtdata1.setText(mcontext.getResources().getString(R.string.strrssitestpass) + "= " + (testDeviceModel.isRSSITestPastBit() ? pass : fail));
                                holder.txtdata2.setText(mcontext.getResources().getString(R.string.strconnectiontestpass) + "= " + (testDeviceModel.isConnectionTestPassBit() ? pass : fail));
                                holder.txtdata3.setText(mcontext.getResources().getString(R.string.strtemptestpass) + "= " + (testDeviceModel.isTemperatureTestPassBit() ? pass : fail));
                                holder.txtdata4.setText(mcontext.getResources().getString(R.string.strdoortestpass) + "= " + (testDeviceModel.isDoorStatusPassBit() ? pass : fail));
                                // The title set a few lines above is replaced with the command
                                // serial number whenever the model is present.
                                holder.txtEventTitle.setText(mcontext.getResources().getString(R.string.strcmdsrno) + " " +testDeviceModel.getCmdSerialNo());
                                holder.txtdata1.setVisibility(View.VISIBLE);
                                holder.txtdata2.setVisibility(View.VISIBLE);
                                holder.txtdata3.setVisibility(View.VISIBLE);
                                holder.txtdata4.setVisibility(View.VISIBLE);
                            }
                        }
                        break;

                    // Unknown event types hide all five fields. The next bind of this row makes
                    // the title visible again at the top, and each case restores the data fields
                    // it uses.
                    default:
                        holder.txtEventTitle.setVisibility(View.GONE);
                        holder.txtdata1.setVisibility(View.GONE);
                        holder.txtdata2.setVisibility(View.GONE);
                        holder.txtdata3.setVisibility(View.GONE);
                        holder.txtdata4.setVisibility(View.GONE);
                        break;
                }
            }
        } catch (Exception e) {
            // Logs the failure instead of rethrowing, so one malformed event cannot stop the list
            // from drawing.
            MyBugfender.Log.e(TAG, e);
        }
        // Always returns a row, even when binding failed partway.
        return childView;
    }

    /**
     * Static so it keeps no reference to the adapter. The fields hold the title, time, id and four
     * generic data TextViews found once per inflated row.
     */
    static class ViewHolder {
        TextView txtEventTitle;
        TextView txtEventTime;
        TextView txtEventId;
        TextView txtdata1;
        TextView txtdata2;
        TextView txtdata3;
        TextView txtdata4;
    }

}
