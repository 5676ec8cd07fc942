/*
 * Supplies an ExpandableListView with one group row per saved hub event and exactly one child row
 * under each group, both bound to the same list entry. getGroupView inflates a row or reuses one
 * through GroupViewHolder, clears the fields that depend on event type, then fills header data
 * and, for event type 1 or 2, location, a combined power/communication/standby status and, for
 * type 2 only, speed. getChildView works the same way through ChildViewHolder but fills details
 * only for type 1 events: temperatures in the unit chosen by a bit-field flag, event and alarm
 * bits, a coded voltage and door counts. The list passed to the constructor is kept as that same
 * reference and shared with callers through the public field.
 */
package com.lanratro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanratro.common.AdvertisementEventModel;
import com.lanratro.main.R;
import com.lanratro.model.AlarmBitModel;
import com.lanratro.model.BitFieldModel;
import com.lanratro.model.DoorCountModel;
import com.lanratro.model.EventBitModel;
import com.lanratro.model.GPSEventModel;
import com.lanratro.model.LatLngModel;
import com.lanratro.model.SavedHubEventModel;
import com.zendeto.androidlelibrary.Utils;

import java.util.ArrayList;

/**
 * Adapter to show all list of Hub event and it's data
 */
public class HubEventAdapter extends BaseExpandableListAdapter {

    private static final String TAG = "HubEventAdapter";
    /**
     * Used once to obtain the inflater and on every bind to look up string resources.
     */
    private Context context = null;
    /**
     * Each index is one group and also that group's only child; getGroupCount treats a null list
     * as empty.
     */
    public ArrayList<SavedHubEventModel> mListValues = new ArrayList<>();
    /**
     * Obtained once in the constructor and reused by both view builders.
     */
    private LayoutInflater infalInflater;
    private ExpandableListView expListView;

    /**
     * Stores the caller's list reference directly, so later changes the caller makes to that list
     * are what the adapter reads.
     */
    public HubEventAdapter(Context context, ArrayList<SavedHubEventModel> list, ExpandableListView expListView) {
        this.context = context;
        this.mListValues = list;
        this.expListView = expListView;
        infalInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * A null list yields zero groups, so the view shows nothing rather than calling into the list.
     */
    @Override
    public int getGroupCount() {

        return mListValues == null ? 0 : mListValues.size();
    }

    /**
     * Every event has exactly one child, the detail panel, whatever its type; for types other than
     * 1 that panel is bound but left blank.
     */
    @Override
    public int getChildrenCount(int groupPosition) {

        return 1;
    }

    /**
     * Returns the event at this index; getChild and getChildView hand out this same object.
     */
    @Override
    public Object getGroup(int groupPosition) {

        return mListValues.get(groupPosition);
    }

    /**
     * childPosition is ignored because the single child of a group is the group's own event.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return mListValues.get(groupPosition);
    }

    /**
     * Ids are plain positions, which is why hasStableIds reports false.
     */
    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    /**
     * With one child per group this is always 0.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    /**
     * Ids follow list positions, so they change whenever items are inserted or removed.
     */
    @Override
    public boolean hasStableIds() {

        return false;
    }

    /**
     * Builds or rebinds one header row: the holder caches the sub-views, the header fields are
     * always set, and the remaining fields are filled from the sub-model that matches the event
     * type.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                                     View convertView, ViewGroup parent) {
        SavedHubEventModel hubEventModel = (SavedHubEventModel) getGroup(groupPosition);
        GroupViewHolder groupViewHolder = null;
        // A fresh row looks up its sub-views once and stores them in the holder attached as the
        // row's tag; recycled rows skip the lookups.
        if (convertView == null) {
            groupViewHolder = new GroupViewHolder();
            convertView = infalInflater.inflate(R.layout.hub_event_group_item,
                    null);
            groupViewHolder.txtHubEventSrNumber = (TextView) convertView.findViewById(R.id.txtHubEventSrNumber);
            groupViewHolder.txtHubEventDeviceMac = (TextView) convertView.findViewById(R.id.txtHubEventDeviceMac);
            groupViewHolder.txtHubEventEpochTime = (TextView) convertView.findViewById(R.id.txtHubEventEpochTime);
            groupViewHolder.txtHubEventSpeed = (TextView) convertView.findViewById(R.id.txtHubEventSpeed);
            groupViewHolder.txtHubEventLatLng = (TextView) convertView.findViewById(R.id.txtHubEventLatLng);
            groupViewHolder.txtHubEventDeviceStatus = (TextView) convertView.findViewById(R.id.txtHubEventDeviceStatus);
            groupViewHolder.txtHubEventId = (TextView) convertView.findViewById(R.id.txtHubEventId);
            groupViewHolder.txtHubEventName = (TextView) convertView.findViewById(R.id.txtHubEventName);
            groupViewHolder.hubEventGPSSpeedDataLayout = (LinearLayout) convertView.findViewById(R.id.hubEventGPSSpeedDataLayout);
            groupViewHolder.hubEventGroupArrowLayout = (RelativeLayout) convertView.findViewById(R.id.hubEventGroupArrowLayout);
            convertView
                    .setTag(groupViewHolder);
        } else {
            // A recycled row still shows the previous event it displayed, which is why every bound
            // field is overwritten or cleared below.
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        //set data in view
        if (hubEventModel != null) {
            // hide arrow on group item expand
            if (isExpanded) {
                // The arrow is shown only while the group is collapsed.
                groupViewHolder.hubEventGroupArrowLayout.setVisibility(View.GONE);
            } else {
                groupViewHolder.hubEventGroupArrowLayout.setVisibility(View.VISIBLE);
            }
            // show GPS speed data only for non-advertisement events (event type 1 is advertisement)
            if (hubEventModel.getEventType() != 1) {
                // Any type other than 1, including unknown types, shows this layout, but its speed
                // text is filled only for type 2, so other types show it empty.
                groupViewHolder.hubEventGPSSpeedDataLayout.setVisibility(View.VISIBLE);
            } else {
                groupViewHolder.hubEventGPSSpeedDataLayout.setVisibility(View.GONE);
            }
            // get device serial from mac address
            String deviceSerial = Utils.getDeviceSerialFromMac(hubEventModel.getMacAddress(), 1, false);
            // bind data with view
            groupViewHolder.txtHubEventId.setText(String.valueOf(hubEventModel.getEventId()));
            // The serial comes from the MAC through the library helper and sits alongside the raw
            // MAC line.
            groupViewHolder.txtHubEventSrNumber.setText(deviceSerial);
            groupViewHolder.txtHubEventDeviceMac.setText("CMD MAC " + hubEventModel.getMacAddress());
            // The epoch time is shown exactly as the model returns it, with no formatting here.
            groupViewHolder.txtHubEventEpochTime.setText(hubEventModel.getEpochTime());
            // These four fields are cleared first so a recycled row never keeps another event's
            // name, location, status or speed; if the matching sub-model is null they stay blank.
            groupViewHolder.txtHubEventName.setText("");
            groupViewHolder.txtHubEventLatLng.setText("");
            groupViewHolder.txtHubEventDeviceStatus.setText("");
            groupViewHolder.txtHubEventSpeed.setText("");
            // if event type is advertisement then request will be advertisement model
            if (hubEventModel.getEventType() == 1) {
                // Type 1 events carry their data in the advertisement sub-model; without it only
                // the header fields are shown.
                AdvertisementEventModel advertisementEventModel = hubEventModel.getAdvertisementEventModel();
                if (advertisementEventModel != null) {
                    groupViewHolder.txtHubEventName.setText(context.getResources().getString(R.string.hub_event_advertisement));
                    LatLngModel latLngModel = advertisementEventModel.getLatLngModel();
                    if (latLngModel != null) {
                        // Latitude and longitude go into one view on two lines, each after its
                        // label string.
                        groupViewHolder.txtHubEventLatLng.setText(context.getResources().getString(R.string.str_lat) + latLngModel.getLatitude() +
                                "\n" + context.getResources().getString(R.string.str_lng) + latLngModel.getLongitude());
                    }
                    BitFieldModel bitFieldModel = advertisementEventModel.getBitFieldModel();
                    if (bitFieldModel != null) {
                        // The status text is built in a fixed order: the power part replaces the
                        // text, then the communication and standby parts are appended to it. For
                        // power true, communication false and standby true it reads battery, then
                        // com-ok, then standby-on.
                        if (bitFieldModel.isPowerStatus()) {
                            groupViewHolder.txtHubEventDeviceStatus.setText(context.getResources().getString(R.string.str_power_battery));
                        } else {
                            groupViewHolder.txtHubEventDeviceStatus.setText(context.getResources().getString(R.string.str_power_mains));
                        }
                        // A set communication flag selects the not-ok string and a clear flag
                        // selects the ok string.
                        if (bitFieldModel.isCommunicationStatus()) {
                            groupViewHolder.txtHubEventDeviceStatus.setText(groupViewHolder.txtHubEventDeviceStatus.getText().toString() + context.getResources().getString(R.string.str_com_not_ok));
                        } else {
                            groupViewHolder.txtHubEventDeviceStatus.setText(groupViewHolder.txtHubEventDeviceStatus.getText().toString() + context.getResources().getString(R.string.str_com_ok));
                        }
                        if (bitFieldModel.isStandByControlStatus()) {
                            groupViewHolder.txtHubEventDeviceStatus.setText(groupViewHolder.txtHubEventDeviceStatus.getText().toString() + context.getResources().getString(R.string.str_stand_by_on));
                        } else {
                            groupViewHolder.txtHubEventDeviceStatus.setText(groupViewHolder.txtHubEventDeviceStatus.getText().toString() + context.getResources().getString(R.string.str_stand_by_off));
                        }
                    }
                }
            }
            // if event type is gps data then request will be gps event model
            else if (hubEventModel.getEventType() == 2) {
                // Type 2 events read the GPS sub-model and repeat the location and status logic of
                // type 1, then add speed.
                GPSEventModel gpsEventModel = hubEventModel.getGpsEventModel();
                if (gpsEventModel != null) {
                    groupViewHolder.txtHubEventName.setText(context.getResources().getString(R.string.hub_event_gps_data_event));

                    LatLngModel latLngModel = gpsEventModel.getLatLngModel();
                    if (latLngModel != null) {
                        groupViewHolder.txtHubEventLatLng.setText(context.getResources().getString(R.string.str_lat) + latLngModel.getLatitude() +
                                "\n" + context.getResources().getString(R.string.str_lng) + latLngModel.getLongitude());
                    }
                    BitFieldModel bitFieldModel = gpsEventModel.getBitFieldModel();
                    if (bitFieldModel != null) {
                        if (bitFieldModel.isPowerStatus()) {
                            groupViewHolder.txtHubEventDeviceStatus.setText(context.getResources().getString(R.string.str_power_battery));
                        } else {
                            groupViewHolder.txtHubEventDeviceStatus.setText(context.getResources().getString(R.string.str_power_mains));
                        }
                        if (bitFieldModel.isCommunicationStatus()) {
                            groupViewHolder.txtHubEventDeviceStatus.setText(groupViewHolder.txtHubEventDeviceStatus.getText().toString() + context.getResources().getString(R.string.str_com_not_ok));
                        } else {
                            groupViewHolder.txtHubEventDeviceStatus.setText(groupViewHolder.txtHubEventDeviceStatus.getText().toString() + context.getResources().getString(R.string.str_com_ok));
                        }
                        if (bitFieldModel.isStandByControlStatus()) {
                            groupViewHolder.txtHubEventDeviceStatus.setText(groupViewHolder.txtHubEventDeviceStatus.getText().toString() + context.getResources().getString(R.string.str_stand_by_on));
                        } else {
                            groupViewHolder.txtHubEventDeviceStatus.setText(groupViewHolder.txtHubEventDeviceStatus.getText().toString() + context.getResources().getString(R.string.str_stand_by_off));
                        }
                    }
                    // The speed is the model's value followed by the unit string; this is the only
                    // place the speed field gets text.
                    groupViewHolder.txtHubEventSpeed.setText(String.valueOf(gpsEventModel.getSpeed()) + context.getResources().getString(R.string.str_speed_unit));
                }
            }
        }
        // Any event type other than 1 or 2 leaves the row with only header fields and blank
        // details.
        return convertView;
    }

    /**
     * Builds the single detail row for a group; the data source is the group's event, and only
     * advertisement events get values.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // The group's event is used directly because child and group are the same object.
        SavedHubEventModel hubEventModel = (SavedHubEventModel) getGroup(groupPosition);
        ChildViewHolder childViewHolder = null;

        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            // As in the group view, sub-views are looked up once and cached in a holder set as the
            // tag.
            convertView = infalInflater.inflate(R.layout.hub_event_child_item, null);
            childViewHolder.txtHubEventAlarm = (TextView) convertView.findViewById(R.id.txtHubEventAlarm);
            childViewHolder.txtHubEventOperationStatus = (TextView) convertView.findViewById(R.id.txtHubEventOperationStatus);
            childViewHolder.txtHubEventCabinetTemp = (TextView) convertView.findViewById(R.id.txtHubEventCabinetTemp);
            childViewHolder.txtHubEventEvaporatorTemp = (TextView) convertView.findViewById(R.id.txtHubEventEvaporatorTemp);
            childViewHolder.txtHubEventEnvironmentTemp = (TextView) convertView.findViewById(R.id.txtHubEventEnvironmentTemp);
            childViewHolder.txtHubEventCondensorTemp = (TextView) convertView.findViewById(R.id.txtHubEventCondensorTemp);
            childViewHolder.txtHubEventDoorStatus = (TextView) convertView.findViewById(R.id.txtHubEventDoorStatus);
            childViewHolder.txtHubEventVoltage = (TextView) convertView.findViewById(R.id.txtHubEventVoltage);
            childViewHolder.txtHubEventCompressor = (TextView) convertView.findViewById(R.id.txtHubEventCompressor);
            childViewHolder.txtHubEventCDFan = (TextView) convertView.findViewById(R.id.txtHubEventCDFan);
            childViewHolder.txtHubEventFan = (TextView) convertView.findViewById(R.id.txtHubEventFan);
            childViewHolder.txtHubEventHeater = (TextView) convertView.findViewById(R.id.txtHubEventHeater);
            childViewHolder.txtHubEventLight = (TextView) convertView.findViewById(R.id.txtHubEventLight);
            childViewHolder.txtHubEventDoorCountToday = (TextView) convertView.findViewById(R.id.txtHubEventDoorCountToday);
            childViewHolder.txtHubEventDoorCountThisWeek = (TextView) convertView.findViewById(R.id.txtHubEventDoorCountThisWeek);
            childViewHolder.txtHubEventDoorCountLastWeek = (TextView) convertView.findViewById(R.id.txtHubEventDoorCountLastWeek);
            childViewHolder.txtHubEventDoorCountThisMonth = (TextView) convertView.findViewById(R.id.txtHubEventDoorCountThisMonth);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        //set data in view
        if (hubEventModel != null) {
            // Clears all 17 holder views so a recycled detail row never shows values from another
            // event; for types other than 1 the row stays entirely blank.
            for (TextView textView : new TextView[]{childViewHolder.txtHubEventAlarm, childViewHolder.txtHubEventOperationStatus, childViewHolder.txtHubEventCabinetTemp, childViewHolder.txtHubEventEvaporatorTemp, childViewHolder.txtHubEventEnvironmentTemp, childViewHolder.txtHubEventCondensorTemp, childViewHolder.txtHubEventDoorStatus, childViewHolder.txtHubEventVoltage, childViewHolder.txtHubEventCompressor, childViewHolder.txtHubEventCDFan,
                    childViewHolder.txtHubEventFan, childViewHolder.txtHubEventHeater, childViewHolder.txtHubEventLight, childViewHolder.txtHubEventDoorCountToday, childViewHolder.txtHubEventDoorCountThisWeek, childViewHolder.txtHubEventDoorCountLastWeek, childViewHolder.txtHubEventDoorCountThisMonth}) {
                textView.setText("");
            }
            // details are shown only for advertisement events (event type 1)
            if (hubEventModel.getEventType() == 1) {
                // Only advertisement events carry temperatures, bits, voltage and door counts; GPS
                // events show an empty panel.
                AdvertisementEventModel advertisementEventModel = hubEventModel.getAdvertisementEventModel();
                if (advertisementEventModel != null) {
                    //1. Temperatures (Display in Celcius or Fernhite depending on the device bit field)//
                    BitFieldModel bitFieldModel = advertisementEventModel.getBitFieldModel();
                    // A missing bit field leaves this false, so temperatures fall back to the
                    // Fahrenheit branch.
                    boolean isCelsius = false;
                    if (bitFieldModel != null) {
                        isCelsius = bitFieldModel.isCelsius();
                    }
                    if (isCelsius) {
                        // A raw reading of -46 is shown as the n/a string; the check runs on the
                        // raw value in both unit branches, before any conversion.
                        if (advertisementEventModel.getCoolerTemp() == -46) {
                            childViewHolder.txtHubEventCabinetTemp.setText(context.getResources().getString(R.string.str_na));
                        } else {
                            // In Celsius mode the raw value is shown as is, followed by the
                            // Celsius unit string.
                            childViewHolder.txtHubEventCabinetTemp.setText(String.valueOf(advertisementEventModel.getCoolerTemp()) + " " + context.getString(R.string.celsius));
                        }
                        if (advertisementEventModel.getEvaporatorTemp() == -46) {
                            childViewHolder.txtHubEventEvaporatorTemp.setText(context.getResources().getString(R.string.str_na));
                        } else {
                            childViewHolder.txtHubEventEvaporatorTemp.setText(String.valueOf(advertisementEventModel.getEvaporatorTemp()) + " " + context.getString(R.string.celsius));
                        }
                        if (advertisementEventModel.getEnvironmentTemp() == -46) {
                            childViewHolder.txtHubEventEnvironmentTemp.setText(context.getResources().getString(R.string.str_na));
                        } else {
                            childViewHolder.txtHubEventEnvironmentTemp.setText(String.valueOf(advertisementEventModel.getEnvironmentTemp()) + " " + context.getString(R.string.celsius));
                        }
                        if (advertisementEventModel.getCondensorTemp() == -46) {
                            childViewHolder.txtHubEventCondensorTemp.setText(context.getResources().getString(R.string.str_na));
                        } else {
                            childViewHolder.txtHubEventCondensorTemp.setText(String.valueOf(advertisementEventModel.getCondensorTemp()) + " " + context.getString(R.string.celsius));
                        }
                    } else {
                        // show temperature in fehrhite
                        if (advertisementEventModel.getCoolerTemp() == -46) {
                            childViewHolder.txtHubEventCabinetTemp.setText(context.getResources().getString(R.string.str_na));
                        } else {
                            // Converts the raw Celsius value with C * 9 / 5 + 32, with the
                            // division done in float. For a raw 4 this gives 36 / 5f = 7.2, plus
                            // 32 = 39.2.
                            float fehrhite = advertisementEventModel.getCoolerTemp() * 9 / 5f + 32;
                            childViewHolder.txtHubEventCabinetTemp.setText(String.valueOf(fehrhite) + " " + context.getString(R.string.fernhit));
                        }
                        if (advertisementEventModel.getEvaporatorTemp() == -46) {
                            childViewHolder.txtHubEventEvaporatorTemp.setText(context.getResources().getString(R.string.str_na));
                        } else {
                            float fehrhite = advertisementEventModel.getEvaporatorTemp() * 9 / 5f + 32;
                            childViewHolder.txtHubEventEvaporatorTemp.setText(String.valueOf(fehrhite) + " " + context.getString(R.string.fernhit));
                        }
                        if (advertisementEventModel.getEnvironmentTemp() == -46) {
                            childViewHolder.txtHubEventEnvironmentTemp.setText(context.getResources().getString(R.string.str_na));
                        } else {
                            float fehrhite = advertisementEventModel.getEnvironmentTemp() * 9 / 5f + 32;
                            childViewHolder.txtHubEventEnvironmentTemp.setText(String.valueOf(fehrhite) + " " + context.getString(R.string.fernhit));
                        }
                        if (advertisementEventModel.getCondensorTemp() == -46) {
                            childViewHolder.txtHubEventCondensorTemp.setText(context.getResources().getString(R.string.str_na));
                        } else {
                            float fehrhite = advertisementEventModel.getCondensorTemp() * 9 / 5f + 32;
                            childViewHolder.txtHubEventCondensorTemp.setText(String.valueOf(fehrhite) + " " + context.getString(R.string.fernhit));
                        }
                    }

                    //2. Event Bits//
                    EventBitModel eventBitModel = advertisementEventModel.getEventBitModel();
                    if (eventBitModel != null) {
                        // The operation state text is shown exactly as the event-bit model
                        // supplies it.
                        childViewHolder.txtHubEventOperationStatus.setText(eventBitModel.getStateOfOperation());
                        boolean isCompressorOn = eventBitModel.isCompressor();
                        // Compressor, light and heater show a bare on/off string, while the two
                        // fan fields are prefixed with their label and " : "; the heater field
                        // reflects the deicing flag.
                        childViewHolder.txtHubEventCompressor.setText(isCompressorOn ? context.getResources().getString(R.string.str_on) : context.getResources().getString(R.string.str_off));
                        childViewHolder.txtHubEventCDFan.setText(context.getResources().getString(R.string.strcdfan) + " : " + (eventBitModel.isCdFan() ? context.getResources().getString(R.string.str_on) : context.getResources().getString(R.string.str_off)));
                        childViewHolder.txtHubEventFan.setText(context.getResources().getString(R.string.strfan) + " : " + (eventBitModel.isFan() ? context.getResources().getString(R.string.str_on) : context.getResources().getString(R.string.str_off)));
                        childViewHolder.txtHubEventLight.setText(eventBitModel.isLighting() ? context.getResources().getString(R.string.str_on) : context.getResources().getString(R.string.str_off));
                        childViewHolder.txtHubEventHeater.setText(eventBitModel.isDeicing() ? context.getResources().getString(R.string.str_on) : context.getResources().getString(R.string.str_off));
                    }


                    //3. Alarm Bits//
                    AlarmBitModel alarmBitModel = advertisementEventModel.getAlarmBitModel();
                    if (alarmBitModel != null) {
                        // The alarm count is shown as a number, and the door flag selects the open
                        // or close string.
                        childViewHolder.txtHubEventAlarm.setText(String.valueOf(alarmBitModel.getAlarmCount()));
                        boolean isDoorOpen = alarmBitModel.isDoorStatus();
                        childViewHolder.txtHubEventDoorStatus.setText(isDoorOpen ? context.getResources().getString(R.string.stropen) : context.getResources().getString(R.string.strclose));
                    }


                    //5. Voltage//
                    String voltageText = null;
                    // Three raw codes have fixed texts: 0x00FD is below 50V, 0x0000 is 0V and
                    // 0x00FE is above 300V. Any other value is offset by 50, so a raw 180 shows
                    // "230V". The codes must be tested before the offset branch, because 253 and
                    // 254 would otherwise show as 303V and 304V.
                    if (advertisementEventModel.getCoolerVoltage() == 0x00FD) {
                        // Meaning that voltage is less than 50V
                        voltageText = "< 50V";
                    } else if (advertisementEventModel.getCoolerVoltage() == 0x0000) {
                        // Meaning that voltage is 0
                        voltageText = "0V";
                    } else if (advertisementEventModel.getCoolerVoltage() == 0x00FE) {
                        // Meaning that voltage is greater than 300V
                        voltageText = "> 300V";
                    } else {
                        voltageText = (advertisementEventModel.getCoolerVoltage() + 50) + "V";
                    }
                    // Voltage is always set for an advertisement event because every branch above
                    // produces text.
                    childViewHolder.txtHubEventVoltage.setText(voltageText);

                    //6. Door Count for today, last week, this week and this month//
                    DoorCountModel doorCountModel = advertisementEventModel.getDoorCountModel();
                    if (doorCountModel != null) {
                        // The four counts are shown as numbers; if the door-count model is null
                        // these fields keep the blank from the reset loop.
                        childViewHolder.txtHubEventDoorCountToday.setText(String.valueOf(doorCountModel.getTodayCount()));
                        childViewHolder.txtHubEventDoorCountThisWeek.setText(String.valueOf(doorCountModel.getWeekCount()));
                        childViewHolder.txtHubEventDoorCountLastWeek.setText(String.valueOf(doorCountModel.getLastWeekCount()));
                        childViewHolder.txtHubEventDoorCountThisMonth.setText(String.valueOf(doorCountModel.getMonthCount()));
                    }
                }
            }
        }
        // The returned row is the recycled or newly inflated view, now bound to this group's
        // event.
        return convertView;
    }

    /**
     * Not an adapter override; it returns the same event getGroup returns, for callers that hold
     * the adapter directly.
     */
    public Object getItem(int pos) {
        return mListValues.get(pos);
    }


    /**
     * Returning true lets the list deliver clicks on the detail row to a child click listener.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    /**
     * Holder class for group view
     */
    public class GroupViewHolder {
        /**
         * Holds the group row's views after one lookup; the outer adapter reads these private
         * fields directly because this is an inner class.
         */
        private TextView txtHubEventSrNumber, txtHubEventId, txtHubEventDeviceMac, txtHubEventEpochTime, txtHubEventLatLng, txtHubEventDeviceStatus, txtHubEventSpeed, txtHubEventName;
        /**
         * Shown for every event type except 1, as set in getGroupView.
         */
        private LinearLayout hubEventGPSSpeedDataLayout;
        /**
         * Hidden while the group is expanded and shown while it is collapsed.
         */
        private RelativeLayout hubEventGroupArrowLayout;
    }

    /**
     * Holder class for child view
     */
    public class ChildViewHolder {
        /**
         * These views match one to one the array cleared in getChildView; a new field must be
         * added there too, or recycled rows will keep old text in it.
         */
        private TextView txtHubEventAlarm, txtHubEventOperationStatus, txtHubEventCabinetTemp, txtHubEventEvaporatorTemp, txtHubEventEnvironmentTemp, txtHubEventCondensorTemp, txtHubEventDoorStatus, txtHubEventVoltage, txtHubEventCompressor, txtHubEventCDFan
                , txtHubEventFan, txtHubEventHeater, txtHubEventLight, txtHubEventDoorCountToday, txtHubEventDoorCountThisWeek, txtHubEventDoorCountLastWeek, txtHubEventDoorCountThisMonth;
    }
}
