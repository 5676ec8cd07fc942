/*
 * Builds the rows of an ExpandableListView of scanned Bluetooth coolers: one group row for each
 * ExtendedBluetoothDevice in mListValues, with exactly one detail child row under it. The model's
 * getDeviceType value picks which layout section is visible and which texts are filled.
 * getGroupView and getChildView inflate or recycle rows and cache their widgets in a holder tag.
 * They hand each bound row back to the model through setGroupView or setChildView, and attach tap
 * listeners that start other activities from the hosting ScanActivity. addDevice appends devices
 * of types 1 to 5 and refreshes the list. updateDevice finds a listed device by MAC address, swaps
 * in its new model, rewrites that model's stored rows in place and then asks the list to rebind.
 */
package com.lanratro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanratro.common.Utils;
import com.lanratro.main.GBREventAlarmChangeActivity;
import com.lanratro.main.HomeActivity;
import com.lanratro.main.LiveCoolerDataUpdateActivity;
import com.lanratro.main.R;
import com.lanratro.main.ScanActivity;
import com.lanratro.model.ExtendedBluetoothDevice;
import com.lanratro.model.LanratroDeviceModel;
import com.lanratro.services.UploadDataService;

import java.util.ArrayList;

/**
 * Handle expandable data layout
 * if device type is 1 then it will display only the view of lanratro device details
 * if device type is 2 then it will display only the view of Sollatek device details
 *
 */
@SuppressLint("SetTextI18n")
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Tag passed to MyBugfender.Log.d when a tap on the live-data icon is refused because of the
     * device's status flags.
     */
    private static final String TAG = "ExpandableListAdapter";
    /**
     * Used to inflate rows, read string resources and start activities. The tap listeners cast it
     * to ScanActivity to call finish or stopScan, so it must be a ScanActivity for those taps to
     * work.
     */
    private Context context = null;
    /**
     * After construction this holds the very list passed in, not a copy, so additions made here
     * and changes made by the creator are seen by both. Group position n is index n in this list,
     * and the initial empty list is discarded by the constructor.
     */
    public ArrayList<ExtendedBluetoothDevice> mListValues = new ArrayList<>();
    /**
     * May be null. Each collapseGroup call below first checks it, so with no list view given no
     * group is ever collapsed automatically.
     */
    private ExpandableListView expListView;

    /**
     * Fetched once from the context in the constructor and reused for every group and child
     * inflation, so rows never look it up again.
     */
    private LayoutInflater infalInflater;
    /**
     * One reusable search key. updateDevice writes an address into it and passes it to
     * ArrayList.indexOf, which calls equals on this key against each element, so the comparator's
     * equals decides which device matches. Each lookup overwrites the previous address.
     */
    private final ExtendedBluetoothDevice.AddressComparator comparator = new ExtendedBluetoothDevice.AddressComparator();

    /**
     * Constructor
     *
     * @param context     Application Context
     * @param mListValues Device list
     * @param expListView List view whose groups are collapsed when needed
     */
    public ExpandableListAdapter(Context context, ArrayList<ExtendedBluetoothDevice> mListValues, ExpandableListView expListView) {
        this.context = context;
        this.mListValues = mListValues;
        this.expListView = expListView;
        // The inflater comes from the passed context, so context must be non-null here or
        // construction fails before the adapter is usable.
        infalInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the group's device rather than a separate child object, because every group has one
     * child that shows the same device; childPosition is ignored.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return mListValues.get(groupPosition);
    }

    /**
     * getChildrenCount returns 1, so the list only ever asks for child 0 and this id is 0.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Fills the one detail row of a group from its device model. For type 1, 2 or 5 it makes that
     * type's section visible, hides the other two and writes the section's texts. Type 3 shows the
     * type-2 section without writing any text. Any other type, or a missing holder, device or
     * model, leaves the row as inflated or as last bound. The row is handed to the model so
     * updateDevice can rewrite it later.
     */
    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ExtendedBluetoothDevice extendedBluetoothDevice = (ExtendedBluetoothDevice) getGroup(groupPosition);
        ViewHolderForChild viewHolderForChild = null;
        // A new row is inflated with no parent and every widget is looked up once. The holder is
        // then saved as the tag so later recycled rows skip all these findViewById calls.
        if (convertView == null) {
            convertView = infalInflater
                    .inflate(R.layout.scan_childview, null);
            viewHolderForChild = new ViewHolderForChild();
            viewHolderForChild.scan_childview_txt_operation_status_value_ffa = convertView.findViewById(R.id.scan_childview_txt_operation_status_value_ffa);
            viewHolderForChild.scan_childview_txt_alarm_value_ffa = convertView.findViewById(R.id.scan_childview_txt_alarm_value_ffa);
            viewHolderForChild.scan_childview_txt_operation_status_value_cmd = convertView.findViewById(R.id.scan_childview_txt_operation_status_value_cmd);
            viewHolderForChild.scan_childview_txt_compressor_value = convertView.findViewById(R.id.scan_childview_txt_compressor_value);
            viewHolderForChild.scan_childview_txt_cd_fan_value = convertView.findViewById(R.id.scan_childview_txt_cd_fan_value);
            viewHolderForChild.scan_childview_txt_fan_value = convertView.findViewById(R.id.scan_childview_txt_fan_value);
            viewHolderForChild.scan_childview_txt_light_value = convertView.findViewById(R.id.scan_childview_txt_light_value);
            viewHolderForChild.scan_childview_txt_compressor_value_ffa = convertView.findViewById(R.id.scan_childview_txt_compressor_value_ffa);
            viewHolderForChild.scan_childview_txt_voltage_ffa = convertView.findViewById(R.id.scan_childview_txt_voltage_ffa);
            viewHolderForChild.scan_childview_txt_voltage_value_ffa = convertView.findViewById(R.id.scan_childview_txt_voltage_value_ffa);
            viewHolderForChild.scan_childview_txt_regulation_temp_value = convertView.findViewById(R.id.scan_childview_txt_regulation_temp_value);
            viewHolderForChild.scan_childview_txt_defrost_temp_value = convertView.findViewById(R.id.scan_childview_txt_defrost_temp_value);
            viewHolderForChild.scan_childview_txt_ambient_temp_value = convertView.findViewById(R.id.scan_childview_txt_ambient_temp_value);
            viewHolderForChild.scan_childview_txt_condenser_temp_value = convertView.findViewById(R.id.scan_childview_txt_condenser_temp_value);
            viewHolderForChild.scan_childview_txt_condenser_temp_value_high_low_ffa = convertView.findViewById(R.id.scan_childview_txt_condenser_temp_value_high_low_ffa);
            viewHolderForChild.scan_childview_txt_door_status_value = convertView.findViewById(R.id.scan_childview_txt_door_status_value);
            viewHolderForChild.scan_childview_txt_evaporator_value_ffa = convertView.findViewById(R.id.scan_childview_txt_evaporator_value_ffa);
            viewHolderForChild.scan_childview_txt_heater_value_ffa = convertView.findViewById(R.id.scan_childview_txt_heater_value_ffa);
            viewHolderForChild.scan_childview_txt_voltage_value_high_low_ffa = convertView.findViewById(R.id.scan_childview_txt_voltage_value_high_low_ffa);
            viewHolderForChild.scan_childview_txt_light_value_ffa = convertView.findViewById(R.id.scan_childview_txt_light_value_ffa);
            viewHolderForChild.txtCabinet = convertView.findViewById(R.id.scan_childview_txt_cabinetValue);
            viewHolderForChild.txtCondenser = convertView.findViewById(R.id.scan_childview_txt_condenserValue);
            viewHolderForChild.txtEvaporter = convertView.findViewById(R.id.scan_childview_txt_evaporatorValue);
            viewHolderForChild.txtEnvironment = convertView.findViewById(R.id.scan_childview_txt_environmentValue);
            viewHolderForChild.txtAlarm = convertView.findViewById(R.id.scan_childview_txt_alarmValue);
            viewHolderForChild.txtVoltage = convertView.findViewById(R.id.scan_childview_txt_voltageValue);
            viewHolderForChild.txtToday = convertView.findViewById(R.id.scan_childview_txt_todayValue);
            viewHolderForChild.txtWeek = convertView.findViewById(R.id.scan_childview_txt_weekValue);
            viewHolderForChild.txtLastWeek = convertView.findViewById(R.id.scan_childview_txt_lastWeekValue);
            viewHolderForChild.txtMonth = convertView.findViewById(R.id.scan_childview_txt_MonthValue);
            viewHolderForChild.doorStatus = convertView.findViewById(R.id.scan_childview_txt_doorValue);
            viewHolderForChild.layoutSollatekDevice = convertView.findViewById(R.id.layoutSollatekDevice);
            viewHolderForChild.layoutForLanratro = convertView.findViewById(R.id.layoutForLanratro);
            viewHolderForChild.llSollatekFFADevice = convertView.findViewById(R.id.llSollatekFFADevice);
            viewHolderForChild.txtAlarmName = convertView.findViewById(R.id.scan_childview_txt_alarm);
            viewHolderForChild.txtTodayName = convertView.findViewById(R.id.scan_childview_txt_today);
            viewHolderForChild.txtWeekName = convertView.findViewById(R.id.scan_childview_txt_week);
            viewHolderForChild.txtLastWeekName = convertView.findViewById(R.id.scan_childview_txt_lastWeek);
            viewHolderForChild.txtMonthName = convertView.findViewById(R.id.scan_childview_txt_Month);
            viewHolderForChild.scan_childview_txt_alarm_value_cmd = convertView.findViewById(R.id.scan_childview_txt_alarm_value_cmd);
            viewHolderForChild.scan_childview_txt_op_status_value_cmd = convertView.findViewById(R.id.scan_childview_txt_op_status_value_cmd);
            viewHolderForChild.scan_childview_txt_prob_one_temp_value = convertView.findViewById(R.id.scan_childview_txt_prob_one_temp_value);
            viewHolderForChild.scan_childview_txt_prob_two_temp_value = convertView.findViewById(R.id.scan_childview_txt_prob_two_temp_value);
            viewHolderForChild.scan_childview_txt_door_status_value_sollatek = convertView.findViewById(R.id.scan_childview_txt_door_status_value_sollatek);
            viewHolderForChild.scan_childview_txt_voltage_value_sollatek = convertView.findViewById(R.id.scan_childview_txt_voltage_value_sollatek);
            viewHolderForChild.scan_childview_txt_compressor_value_sollatek = convertView.findViewById(R.id.scan_childview_txt_compressor_value_sollatek);
            viewHolderForChild.scan_childview_txt_fan_value_sollatek = convertView.findViewById(R.id.scan_childview_txt_fan_value_sollatek);
            viewHolderForChild.scan_childview_txt_heater_value_sollatek = convertView.findViewById(R.id.scan_childview_txt_heater_value_sollatek);
            viewHolderForChild.scan_childview_txt_light_value_sollatek = convertView.findViewById(R.id.scan_childview_txt_light_value_sollatek);
            viewHolderForChild.scan_childview_txt_heater_value_lanratro = convertView.findViewById(R.id.scan_childview_txt_heater_value_lanratro);
            viewHolderForChild.txtAlarmByteDetails = convertView.findViewById(R.id.txtAlarmByteDetails);

            convertView.setTag(viewHolderForChild);
        } else {
            // A recycled view whose tag is not a child holder leaves viewHolderForChild null, and
            // the null check below then returns that view unchanged without binding.
            if (convertView.getTag() != null
                    && convertView.getTag() instanceof ExpandableListAdapter.ViewHolderForChild) {
                viewHolderForChild = (ExpandableListAdapter.ViewHolderForChild) convertView
                        .getTag();
            }
        }

        // Binding happens only when holder, device and model are all present; any of them missing
        // returns the row as it stands.
        if (viewHolderForChild != null && extendedBluetoothDevice != null && extendedBluetoothDevice.model != null) {

            // Stores this row on the model so updateDevice can later fetch it with getChildView
            // and write new readings into its TextViews without waiting for a full rebind.
            extendedBluetoothDevice.model.setChildView(convertView);

            // Type 1: only layoutForLanratro is shown. Temperatures follow the bit-field model's
            // isCelsius flag, and the switch, alarm, voltage, door count and door state texts are
            // filled from the same model.
            if (extendedBluetoothDevice.model.getDeviceType() == 1) {
                viewHolderForChild.layoutForLanratro.setVisibility(View.VISIBLE);
                viewHolderForChild.layoutSollatekDevice.setVisibility(View.GONE);
                viewHolderForChild.llSollatekFFADevice.setVisibility(View.GONE);
                // With isCelsius false each temperature goes through Utils.getCelciusToFeranhit
                // and gets the fernhit suffix. A raw value of exactly -46 skips the conversion and
                // shows str_na; the check is made on the raw reading before converting.
                if (!extendedBluetoothDevice.model.getBitFieldModel().isCelsius()) {
                    if (extendedBluetoothDevice.model.getCoolerTemp() == -46) {
                        viewHolderForChild.txtCabinet.setText(context.getResources().getString(R.string.str_na));
                    } else {
                        // The result is a float, so it prints with a decimal part before the
                        // fernhit suffix; the "" prefix turns the sum into string concatenation.
                        float cabinetFarnhite = Utils.getCelciusToFeranhit(extendedBluetoothDevice.model.getCoolerTemp());
                        viewHolderForChild.txtCabinet.setText("" + cabinetFarnhite + context.getString(R.string.fernhit));
                    }

                    if (extendedBluetoothDevice.model.getEvaPoratorTemp() == -46) {
                        viewHolderForChild.txtEvaporter.setText(context.getResources().getString(R.string.str_na));
                    } else {
                        float evaporatorFahrenhite = Utils.getCelciusToFeranhit(extendedBluetoothDevice.model.getEvaPoratorTemp());
                        viewHolderForChild.txtEvaporter.setText("" + evaporatorFahrenhite + context.getString(R.string.fernhit));
                    }

                    if (extendedBluetoothDevice.model.getEnvironmentTemp() == -46) {
                        viewHolderForChild.txtEnvironment.setText(context.getResources().getString(R.string.str_na));
                    } else {
                        float environmentFahrenhite = Utils.getCelciusToFeranhit(extendedBluetoothDevice.model.getEnvironmentTemp());
                        viewHolderForChild.txtEnvironment.setText("" + environmentFahrenhite + context.getString(R.string.fernhit));
                    }

                    if (extendedBluetoothDevice.model.getCondensorTemp() == -46) {
                        viewHolderForChild.txtCondenser.setText(context.getResources().getString(R.string.str_na));
                    } else {
                        float condenserFahrenhite = Utils.getCelciusToFeranhit(extendedBluetoothDevice.model.getCondensorTemp());
                        viewHolderForChild.txtCondenser.setText("" + condenserFahrenhite + context.getString(R.string.fernhit));
                    }
                } else {
                    // Celsius path: the raw integer is printed with the celsius suffix, e.g. 4
                    // shows as "4" followed by that string, and -46 again shows str_na.
                    if (extendedBluetoothDevice.model.getCoolerTemp() == -46) {
                        viewHolderForChild.txtCabinet.setText(context.getResources().getString(R.string.str_na));
                    } else {
                        viewHolderForChild.txtCabinet.setText(extendedBluetoothDevice.model.getCoolerTemp() + context.getString(R.string.celsius));
                    }

                    if (extendedBluetoothDevice.model.getEvaPoratorTemp() == -46) {
                        viewHolderForChild.txtEvaporter.setText(context.getResources().getString(R.string.str_na));
                    } else {
                        viewHolderForChild.txtEvaporter.setText(extendedBluetoothDevice.model.getEvaPoratorTemp() + context.getString(R.string.celsius));
                    }

                    if (extendedBluetoothDevice.model.getEnvironmentTemp() == -46) {
                        viewHolderForChild.txtEnvironment.setText(context.getResources().getString(R.string.str_na));
                    } else {
                        viewHolderForChild.txtEnvironment.setText(extendedBluetoothDevice.model.getEnvironmentTemp() + context.getString(R.string.celsius));
                    }

                    if (extendedBluetoothDevice.model.getCondensorTemp() == -46) {
                        viewHolderForChild.txtCondenser.setText(context.getResources().getString(R.string.str_na));
                    } else {
                        viewHolderForChild.txtCondenser.setText(extendedBluetoothDevice.model.getCondensorTemp() + context.getString(R.string.celsius));
                    }
                }

                // These switch texts are written only when an event-bit model exists. If it is
                // null, these TextViews keep whatever the recycled row last showed.
                if (extendedBluetoothDevice.model.getEventBitModel() != null) {
                    boolean isCompressor = extendedBluetoothDevice.model.getEventBitModel().isCompressor();
                    viewHolderForChild.scan_childview_txt_compressor_value.setText(isCompressor ? context.getResources().getString(R.string.str_on) : context.getResources().getString(R.string.str_off));
                    boolean isCdFan = extendedBluetoothDevice.model.getEventBitModel().isCdFan();
                    // The CD fan and fan texts carry their label prefix here, while compressor and
                    // light get only the str_on or str_off text.
                    viewHolderForChild.scan_childview_txt_cd_fan_value.setText("CD Fan : " + (isCdFan ? context.getResources().getString(R.string.str_on) : context.getResources().getString(R.string.str_off)));
                    boolean isFan = extendedBluetoothDevice.model.getEventBitModel().isFan();
                    viewHolderForChild.scan_childview_txt_fan_value.setText("Fan : " + (isFan ? context.getResources().getString(R.string.str_on) : context.getResources().getString(R.string.str_off)));
                    boolean isLighting = extendedBluetoothDevice.model.getEventBitModel().isLighting();
                    viewHolderForChild.scan_childview_txt_light_value.setText(isLighting ? context.getResources().getString(R.string.str_on) : context.getResources().getString(R.string.str_off));

                    // The operation state string from the event-bit model is shown unchanged in
                    // the operation status field.
                    String operationState = extendedBluetoothDevice.model.getEventBitModel().getStateOfOperation();
                    viewHolderForChild.scan_childview_txt_operation_status_value_cmd.setText(operationState);
                    // For type 1 the heater line follows the event-bit model's isDeicing flag.
                    viewHolderForChild.scan_childview_txt_heater_value_lanratro.setText(extendedBluetoothDevice.model.getEventBitModel().isDeicing() ? context.getResources().getString(R.string.str_on) : context.getResources().getString(R.string.str_off));
                }
                // getAlarmBitModel is read here and again for the door state without a null check,
                // so a type-1 model must carry one for the row to bind.
                viewHolderForChild.txtAlarm.setText("" + extendedBluetoothDevice.model.getAlarmBitModel().getAlarmCount());
                // Voltage decoding: raw 0, 253 and 254 map to the fixed texts below, and any other
                // raw value is shown with 50 added. So 180 shows "230V" and 1 shows "51V".
                int voltage = extendedBluetoothDevice.model.getCoolerVoltage();
                String voltageStatus = "";
                if (voltage == 253) {
                    voltageStatus = "< 50V";
                } else if (voltage == 0) {
                    voltageStatus = "0V";
                } else if (voltage == 254) {
                    voltageStatus = "> 300V";
                } else {
                    voltageStatus = (voltage + 50) + "V";
                }
                viewHolderForChild.txtVoltage.setText(voltageStatus);
                // The four door counters are shown as plain integers through string concatenation.
                viewHolderForChild.txtToday.setText("" + extendedBluetoothDevice.model.getDoorTodayCount());
                viewHolderForChild.txtWeek.setText("" + extendedBluetoothDevice.model.getDoorCurrentWeekCount());
                viewHolderForChild.txtLastWeek.setText("" + extendedBluetoothDevice.model.getDoorLastWeekCount());
                viewHolderForChild.txtMonth.setText("" + extendedBluetoothDevice.model.getDoorMonthCount());
                // The door line shows strdooropen or strdoorclose depending on the alarm bit
                // model's isDoorStatus.
                String doorStatus = extendedBluetoothDevice.model.getAlarmBitModel().isDoorStatus() ? context.getResources().getString(R.string.strdooropen) : context.getResources().getString(R.string.strdoorclose);
                viewHolderForChild.doorStatus.setText(doorStatus);
            } else if (extendedBluetoothDevice.model.getDeviceType() == 2) {

                // Type 2: only layoutSollatekDevice is shown, together with the underlined
                // alarm-details link.
                viewHolderForChild.layoutForLanratro.setVisibility(View.GONE);
                viewHolderForChild.layoutSollatekDevice.setVisibility(View.VISIBLE);
                viewHolderForChild.llSollatekFFADevice.setVisibility(View.GONE);

                viewHolderForChild.txtAlarmByteDetails.setVisibility(View.VISIBLE);
                // Clearing the underline flag and then setting it leaves the link underlined
                // whatever flags a recycled view carried.
                viewHolderForChild.txtAlarmByteDetails.setPaintFlags(viewHolderForChild.txtAlarmByteDetails.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                viewHolderForChild.txtAlarmByteDetails.setPaintFlags(viewHolderForChild.txtAlarmByteDetails.getPaintFlags()
                        | Paint.UNDERLINE_TEXT_FLAG);
                // A fresh listener replaces any earlier one on each bind. It reads
                // extendedBluetoothDevice.model at tap time, so a model swapped in later by
                // updateDevice is the one used. The alarm activity opens only if that model has a
                // GBR alarm bit model at the moment of the tap.
                viewHolderForChild.txtAlarmByteDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (extendedBluetoothDevice.model.getGbrAlarmBitModel() != null) {
                            Intent intentAlarmChange = new Intent(context, GBREventAlarmChangeActivity.class);
                            intentAlarmChange.putExtra("extra_gbr_alarm_byte", extendedBluetoothDevice.model.getGbrAlarmBitModel());
                            context.startActivity(intentAlarmChange);
                        }
                    }
                });
                // A probe flagged faulty shows str_faulty before any range check. Otherwise the
                // raw value is read in tenths: magnitude 400 or more shows str_na, and e.g. -185
                // shows "-18.5" with the celsius suffix.
                if (extendedBluetoothDevice.model.isProbe1Status()) {
                    viewHolderForChild.scan_childview_txt_prob_one_temp_value.setText(context.getResources().getString(R.string.str_faulty));
                } else {
                    if (Math.abs(extendedBluetoothDevice.model.getProb1Temp()) >= 400) {
                        viewHolderForChild.scan_childview_txt_prob_one_temp_value.setText(context.getResources().getString(R.string.str_na));
                    } else {
                        viewHolderForChild.scan_childview_txt_prob_one_temp_value.setText(String.valueOf(extendedBluetoothDevice.model.getProb1Temp() / 10.0f) + context.getString(R.string.celsius));
                    }
                }
                // Probe two follows the same rule: faulty flag first, then magnitude 400 or more
                // as str_na, else the value divided by ten.
                if (extendedBluetoothDevice.model.isProbe2Status()) {
                    viewHolderForChild.scan_childview_txt_prob_two_temp_value.setText(context.getResources().getString(R.string.str_faulty));
                } else {
                    if (Math.abs(extendedBluetoothDevice.model.getProb2Temp()) >= 400) {
                        viewHolderForChild.scan_childview_txt_prob_two_temp_value.setText(context.getResources().getString(R.string.str_na));
                    } else {
                        viewHolderForChild.scan_childview_txt_prob_two_temp_value.setText(String.valueOf(extendedBluetoothDevice.model.getProb2Temp() / 10.0f) + context.getString(R.string.celsius));
                    }
                }
                // For type 2 the voltage field is set to str_na on every bind; no reading is
                // decoded.
                viewHolderForChild.scan_childview_txt_voltage_value_sollatek.setText(context.getResources().getString(R.string.str_na));

                // The GBR alarm count includes the door-open bit, so one is subtracted while the
                // door is open. A count of 3 with the door open shows 2. This line reads
                // getGbrAlarmBitModel without a null check, so a type-2 model must carry one for
                // the row to bind.
                int alarmCount = extendedBluetoothDevice.model.getGbrAlarmBitModel().getAlarmCount();
                if (extendedBluetoothDevice.model.getGbrAlarmBitModel().isDoorStatus()) {
                    alarmCount = alarmCount - 1;
                }
                viewHolderForChild.scan_childview_txt_alarm_value_cmd.setText(String.valueOf(alarmCount));
                String doorStatusSollatek = extendedBluetoothDevice.model.getGbrAlarmBitModel().isDoorStatus() ? context.getResources().getString(R.string.strdooropen) : context.getResources().getString(R.string.strdoorclose);
                viewHolderForChild.scan_childview_txt_door_status_value_sollatek.setText(doorStatusSollatek);


                // Compressor, fan, light and heater each show str_on or str_off from the model's
                // own status flag, not from an event-bit model as in type 1.
                String compressorSollatek = extendedBluetoothDevice.model.isCompressorStatus() ? context.getResources().getString(R.string.str_on) : context.getResources().getString(R.string.str_off);
                viewHolderForChild.scan_childview_txt_compressor_value_sollatek.setText(compressorSollatek);
                String fanSollatek = extendedBluetoothDevice.model.isFanStatus() ? context.getResources().getString(R.string.str_on) : context.getResources().getString(R.string.str_off);
                viewHolderForChild.scan_childview_txt_fan_value_sollatek.setText(fanSollatek);
                String lightSollatek = extendedBluetoothDevice.model.isLightStatus() ? context.getResources().getString(R.string.str_on) : context.getResources().getString(R.string.str_off);
                viewHolderForChild.scan_childview_txt_light_value_sollatek.setText(lightSollatek);
                String heaterSollatek = extendedBluetoothDevice.model.isHeaterStatus() ? context.getResources().getString(R.string.str_on) : context.getResources().getString(R.string.str_off);
                viewHolderForChild.scan_childview_txt_heater_value_sollatek.setText(heaterSollatek);

                // Mode codes 0, 1, 2, 3, 8, 9 and 13 each select their own string, and any other
                // code, e.g. 5, shows gbr_adv_not_defined_mode. updateDevice holds the same table,
                // so the two must be changed together.
                String opMode = "";
                switch (extendedBluetoothDevice.model.getOperationMode()) {
                    case 1:
                        opMode = context.getResources().getString(R.string.gbr_adv_on_mode);
                        break;
                    case 2:
                        opMode = context.getResources().getString(R.string.gbr_adv_wait_mode);
                        break;
                    case 3:
                        opMode = context.getResources().getString(R.string.gbr_adv_defrost_mode);
                        break;
                    case 0:
                        opMode = context.getResources().getString(R.string.gbr_adv_off_mode);
                        break;
                    case 8:
                        opMode = context.getResources().getString(R.string.gbr_adv_probe_one_faulty_mode);
                        break;
                    case 9:
                        opMode = context.getResources().getString(R.string.gbr_adv_probe_two_faulty_mode);
                        break;
                    case 13:
                        opMode = context.getResources().getString(R.string.gbr_adv_door_open_mode);
                        break;
                    default:
                        opMode = context.getResources().getString(R.string.gbr_adv_not_defined_mode);
                        break;
                }
                viewHolderForChild.scan_childview_txt_op_status_value_cmd.setText(opMode);

            } else if (extendedBluetoothDevice.model.getDeviceType() == 3) {

                // Type 3 makes the type-2 section visible but writes none of its texts. It
                // therefore shows what the row held before or the layout's defaults.
                viewHolderForChild.llSollatekFFADevice.setVisibility(View.GONE);
                viewHolderForChild.layoutForLanratro.setVisibility(View.GONE);
                viewHolderForChild.layoutSollatekDevice.setVisibility(View.VISIBLE);
                viewHolderForChild.llSollatekFFADevice.setVisibility(View.GONE);
            } else if (extendedBluetoothDevice.model.getDeviceType() == 5) {
                // Type 5: only llSollatekFFADevice is shown. Its fields come from the model's own
                // getters rather than from the bit models.
                viewHolderForChild.llSollatekFFADevice.setVisibility(View.VISIBLE);
                viewHolderForChild.layoutForLanratro.setVisibility(View.GONE);
                viewHolderForChild.layoutSollatekDevice.setVisibility(View.GONE);
                viewHolderForChild.scan_childview_txt_alarm_value_ffa.setText("" + extendedBluetoothDevice.model.getAlarmCount());
                // The status text is built in three steps. Status 1, 2 or 3 sets a first line,
                // mode 1 or 2 appends a line, and a non-empty getOtherOpStatus appends one more.
                // Status 2 with mode 2 gives "-ECO\n-Night Mode", while status 0 with mode 1 gives
                // "\n-Day Mode", which starts with an empty line.
                if (extendedBluetoothDevice.model.getOperationStatus() == 1) {
                    viewHolderForChild.scan_childview_txt_operation_status_value_ffa.setText("-Normal");
                } else if (extendedBluetoothDevice.model.getOperationStatus() == 2) {
                    viewHolderForChild.scan_childview_txt_operation_status_value_ffa.setText("-ECO");
                } else if (extendedBluetoothDevice.model.getOperationStatus() == 3) {
                    viewHolderForChild.scan_childview_txt_operation_status_value_ffa.setText("-SuperFrost");
                } else {
                    // Clearing to empty matters because the later steps append to the current
                    // text, which would otherwise still hold a recycled row's status.
                    viewHolderForChild.scan_childview_txt_operation_status_value_ffa.setText("");
                }
                if (extendedBluetoothDevice.model.getOperationMode() == 1) {
                    viewHolderForChild.scan_childview_txt_operation_status_value_ffa.setText(viewHolderForChild.scan_childview_txt_operation_status_value_ffa.getText().toString() + "\n-Day Mode");
                } else if (extendedBluetoothDevice.model.getOperationMode() == 2) {
                    viewHolderForChild.scan_childview_txt_operation_status_value_ffa.setText(viewHolderForChild.scan_childview_txt_operation_status_value_ffa.getText().toString() + "\n-Night Mode");
                }
                if (!TextUtils.isEmpty(extendedBluetoothDevice.model.getOtherOpStatus())) {
                    viewHolderForChild.scan_childview_txt_operation_status_value_ffa.setText(viewHolderForChild.scan_childview_txt_operation_status_value_ffa.getText() + "\n-" + extendedBluetoothDevice.model.getOtherOpStatus());
                }

                // For each type-5 probe the faulty flag wins, a raw -50 shows str_na, and any
                // other value is printed whole with the celsius suffix, e.g. -18 shows "-18". The
                // marker here is -50, not the -46 used for type 1.
                if (extendedBluetoothDevice.model.isRegulationFaulty()) {
                    viewHolderForChild.scan_childview_txt_regulation_temp_value.setText(context.getString(R.string.temp_faulty));
                } else {
                    if (extendedBluetoothDevice.model.getRegulationProbTemp() == -50) {
                        viewHolderForChild.scan_childview_txt_regulation_temp_value.setText(context.getResources().getString(R.string.str_na));
                    } else {
                        viewHolderForChild.scan_childview_txt_regulation_temp_value.setText("" + extendedBluetoothDevice.model.getRegulationProbTemp() + context.getString(R.string.celsius));
                    }
                }

                if (extendedBluetoothDevice.model.isDefrostFaulty()) {
                    viewHolderForChild.scan_childview_txt_defrost_temp_value.setText(context.getString(R.string.temp_faulty));
                } else {
                    if (extendedBluetoothDevice.model.getDefrostProbTemp() == -50) {
                        viewHolderForChild.scan_childview_txt_defrost_temp_value.setText(context.getResources().getString(R.string.str_na));
                    } else {
                        viewHolderForChild.scan_childview_txt_defrost_temp_value.setText("" + extendedBluetoothDevice.model.getDefrostProbTemp() + context.getString(R.string.celsius));
                    }
                }

                if (extendedBluetoothDevice.model.isAmbientFaulty()) {
                    viewHolderForChild.scan_childview_txt_ambient_temp_value.setText(context.getString(R.string.temp_faulty));
                } else {
                    if (extendedBluetoothDevice.model.getAmbientProbeTemp() == -50) {
                        viewHolderForChild.scan_childview_txt_ambient_temp_value.setText(context.getResources().getString(R.string.str_na));
                    } else {
                        viewHolderForChild.scan_childview_txt_ambient_temp_value.setText("" + extendedBluetoothDevice.model.getAmbientProbeTemp() + context.getString(R.string.celsius));
                    }
                }

                // A faulty condenser also clears its High/Low tag here, because the block below
                // runs only for a condenser that is not faulty.
                if (extendedBluetoothDevice.model.isCondenserFaulty()) {
                    viewHolderForChild.scan_childview_txt_condenser_temp_value.setText(context.getString(R.string.temp_faulty));
                    viewHolderForChild.scan_childview_txt_condenser_temp_value_high_low_ffa.setText("");
                } else {
                    if (extendedBluetoothDevice.model.getCondensorTemp() == -50) {
                        viewHolderForChild.scan_childview_txt_condenser_temp_value.setText(context.getResources().getString(R.string.str_na));
                    } else {
                        viewHolderForChild.scan_childview_txt_condenser_temp_value.setText("" + extendedBluetoothDevice.model.getCondensorTemp() + context.getString(R.string.celsius));
                    }
                }

                // High is checked before Low, so a model with both flags set shows "(High)". The
                // last branch clears the tag so a recycled row drops an old one.
                if (!extendedBluetoothDevice.model.isCondenserFaulty()) {
                    if (extendedBluetoothDevice.model.isCondenserTempHigh()) {
                        viewHolderForChild.scan_childview_txt_condenser_temp_value_high_low_ffa.setText("(High)");
                    } else if (extendedBluetoothDevice.model.isCondenserTempLow()) {
                        viewHolderForChild.scan_childview_txt_condenser_temp_value_high_low_ffa.setText("(Low)");
                    } else {
                        viewHolderForChild.scan_childview_txt_condenser_temp_value_high_low_ffa.setText("");
                    }
                }

                // Only the evaporator line carries its label prefix; light, heater and compressor
                // get the bare on or off text.
                viewHolderForChild.scan_childview_txt_evaporator_value_ffa.setText("Evaporator : " + (extendedBluetoothDevice.model.isEvaporatorStatus() ? context.getResources().getString(R.string.str_on) : context.getResources().getString(R.string.str_off)));
                viewHolderForChild.scan_childview_txt_light_value_ffa.setText(extendedBluetoothDevice.model.isLightStatus() ? context.getResources().getString(R.string.str_on) : context.getResources().getString(R.string.str_off));
                viewHolderForChild.scan_childview_txt_heater_value_ffa.setText(extendedBluetoothDevice.model.isHeaterStatus() ? context.getResources().getString(R.string.str_on) : context.getResources().getString(R.string.str_off));
                viewHolderForChild.scan_childview_txt_compressor_value_ffa.setText(extendedBluetoothDevice.model.isCompressorStatus() ? context.getResources().getString(R.string.str_on) : context.getResources().getString(R.string.str_off));

                // Same decoding as type 1: raw 0, 253 and 254 map to fixed texts and any other
                // value adds 50, so 170 shows "220V".
                int inputVoltage = extendedBluetoothDevice.model.getInputVoltage();
                String inputVoltageStatus = "";
                if (inputVoltage == 253) {
                    inputVoltageStatus = "< 50V";
                } else if (inputVoltage == 0) {
                    inputVoltageStatus = "0V";
                } else if (inputVoltage == 254) {
                    inputVoltageStatus = "> 300V";
                } else {
                    inputVoltageStatus = (inputVoltage + 50) + "V";
                }
                viewHolderForChild.scan_childview_txt_voltage_value_ffa.setText(inputVoltageStatus);
                // As for the condenser, High wins over Low and the final branch clears the tag.
                if (extendedBluetoothDevice.model.isInputVoltageHigh()) {
                    viewHolderForChild.scan_childview_txt_voltage_value_high_low_ffa.setText("(High)");
                } else if (extendedBluetoothDevice.model.isInputVoltageLow()) {
                    viewHolderForChild.scan_childview_txt_voltage_value_high_low_ffa.setText("(Low)");
                } else {
                    viewHolderForChild.scan_childview_txt_voltage_value_high_low_ffa.setText("");
                }

                // The door text starts as the open or closed string. ",Alarm" and then
                // ",\nMalfunction" are appended when their flags are set, so an open door with
                // both flags shows the open string followed by ",Alarm,\nMalfunction".
                if (extendedBluetoothDevice.model.isDoorOpen()) {
                    viewHolderForChild.scan_childview_txt_door_status_value.setText(R.string.strdooropen);
                } else {
                    viewHolderForChild.scan_childview_txt_door_status_value.setText(R.string.strdoorclose);
                }
                if (extendedBluetoothDevice.model.isDoorAlarm()) {
                    viewHolderForChild.scan_childview_txt_door_status_value.setText(viewHolderForChild.scan_childview_txt_door_status_value.getText().toString() + ",Alarm");
                }
                if (extendedBluetoothDevice.model.isDoorMalfunction()) {
                    viewHolderForChild.scan_childview_txt_door_status_value.setText(viewHolderForChild.scan_childview_txt_door_status_value.getText().toString() + ",\nMalfunction");
                }
            }
        }
        // The view is returned even when nothing was bound, so the list always receives a row.
        return convertView;
    }

    /**
     * Each device group has exactly one child, the detail row built by getChildView.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    /**
     * Group position is the list index, so a position outside the list throws
     * IndexOutOfBoundsException.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return mListValues.get(groupPosition);
    }

    /**
     * A null list is reported as zero groups, so the view asks for no rows.
     */
    @Override
    public int getGroupCount() {
        return mListValues == null ? 0 : mListValues.size();
    }

    /**
     * Ids are positions and hasStableIds returns false, so an id refers to whatever device sits at
     * that index at the time.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Fills a device's header row with its name, MAC address, near/far text, power and link
     * summary, last-seen time and the connect and live-data icons. Types 1 to 5 each set their own
     * icon visibility and name. Types 1, 2 and 5 also get the COM and Stand By lines and a serial
     * label. Depending on the bit-field flags this call may collapse its own group. The row is
     * handed to the model so updateDevice can later change its near/far text.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final ExtendedBluetoothDevice extendedBluetoothDevice = (ExtendedBluetoothDevice) getGroup(groupPosition);
        ViewHolder viewHolder = null;
        // A new header is inflated once and its widgets are cached in a ViewHolder tag, as for
        // child rows.
        if (convertView == null) {
            convertView = infalInflater
                    .inflate(R.layout.scan_groupview, null);
            viewHolder = new ViewHolder();
            viewHolder.scan_groupview_txt_rssiInMeter = convertView.findViewById(R.id.scan_groupview_txt_rssiInMeter);
            viewHolder.scan_groupview_txt_power_value = convertView.findViewById(R.id.scan_groupview_txt_power_value);
            viewHolder.scan_groupview_txt_last_seen_value = convertView.findViewById(R.id.scan_groupview_txt_last_seen_value);
            viewHolder.txt_device_sr_no = convertView.findViewById(R.id.txt_device_sr_no_ffa);
            viewHolder.txtDeviceName = convertView.findViewById(R.id.txt_device_name);
            viewHolder.imgArrow = convertView.findViewById(R.id.scan_groupview_img_arrowdown);
            viewHolder.relBottomArrow = convertView.findViewById(R.id.scan_groupview_rel_bottomArrow);
            viewHolder.txtSerialNumber = convertView.findViewById(R.id.scan_groupview_txt_serialNumber);
            viewHolder.imgConnect = convertView.findViewById(R.id.scan_groupview_img_connect);
            viewHolder.scan_groupview_img_live_data = convertView.findViewById(R.id.scan_groupview_img_live_data);
            viewHolder.txtRssiInMeter = convertView.findViewById(R.id.scan_groupview_txt_rssiInMeter);

            convertView.setTag(viewHolder);
        } else {
            // A recycled view without a group holder tag leaves viewHolder null, and the row is
            // returned without binding.
            if (convertView.getTag() != null
                    && convertView.getTag() instanceof ExpandableListAdapter.ViewHolder) {
                viewHolder = (ExpandableListAdapter.ViewHolder) convertView
                        .getTag();
            }
        }

        /**
         * Set all the values of the device model to the lists
         */
        if (viewHolder != null && extendedBluetoothDevice != null && extendedBluetoothDevice.model != null) {
            // The expand arrow is hidden only for type 3, whose detail section gets no texts
            // written.
            if (extendedBluetoothDevice.model.getDeviceType() == 3) {
                viewHolder.imgArrow.setVisibility(View.GONE);
            } else {
                viewHolder.imgArrow.setVisibility(View.VISIBLE);
            }
            // The bottom arrow strip is visible only while the group is collapsed, and it is
            // recomputed on each bind from isExpanded.
            if (isExpanded) {
                viewHolder.relBottomArrow.setVisibility(View.GONE);
            } else {
                viewHolder.relBottomArrow.setVisibility(View.VISIBLE);
            }
            // Stores this header on the model so updateDevice can later find
            // scan_groupview_txt_rssiInMeter inside it.
            extendedBluetoothDevice.model.setGroupView(convertView);
            // Type 1 shows the live-data icon, the serial label and the connect icon. Its name
            // comes from getDeviceSerialFromMac using the MAC and the device type.
            if (extendedBluetoothDevice.model.getDeviceType() == 1) {
                viewHolder.scan_groupview_img_live_data.setVisibility(View.VISIBLE);
                viewHolder.txt_device_sr_no.setVisibility(View.VISIBLE);
                String deviceName = com.zendeto.androidlelibrary.Utils.getDeviceSerialFromMac(extendedBluetoothDevice.model.getDeviceMac(), extendedBluetoothDevice.model.getDeviceType(), false);
                viewHolder.txtDeviceName.setText(deviceName);
                viewHolder.imgConnect.setVisibility(View.VISIBLE);
                final ViewHolder finalHolder = viewHolder;
                // The Handler is created on the thread calling getGroupView, and it runs the task
                // once, one second later. The task computes Utils.getTime from the current clock
                // and the model's last-seen time as read then. It does not repeat, so the text
                // changes again only on the next bind.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        long currentTime = System.currentTimeMillis();
                        long deviceTime = extendedBluetoothDevice.model.getLastSeenTime();
                        String lastSeenTime = com.lanratro.common.Utils.getTime(currentTime, deviceTime);
                        finalHolder.scan_groupview_txt_last_seen_value.setText(lastSeenTime);
                    }
                }, 1000);

                // Live data opens only when the power, communication and stand-by flags are all
                // false; otherwise the tap is just logged. When it opens, the model goes as a
                // Parcelable under extra_device_model and the ScanActivity finishes.
                viewHolder.scan_groupview_img_live_data.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (extendedBluetoothDevice.model.getBitFieldModel().isPowerStatus() || extendedBluetoothDevice.model.getBitFieldModel().isCommunicationStatus() || extendedBluetoothDevice.model.getBitFieldModel().isStandByControlStatus()) {
                            MyBugfender.Log.d(TAG, "onClick: ");
                        } else {
                            Intent intent = new Intent(context, LiveCoolerDataUpdateActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("extra_device_model", extendedBluetoothDevice.model);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                            ((ScanActivity) context).finish();
                        }
                    }
                });
            } else if (extendedBluetoothDevice.model.getDeviceType() == 2) {
                // Type 2 hides the live-data icon and the serial label but keeps the connect icon
                // and the one-shot last-seen update.
                viewHolder.scan_groupview_img_live_data.setVisibility(View.GONE);
                viewHolder.txt_device_sr_no.setVisibility(View.GONE);
                String deviceName = com.zendeto.androidlelibrary.Utils.getDeviceSerialFromMac(extendedBluetoothDevice.model.getDeviceMac(), extendedBluetoothDevice.model.getDeviceType(), false);
                viewHolder.txtDeviceName.setText(deviceName);
                viewHolder.imgConnect.setVisibility(View.VISIBLE);
                final ViewHolder finalHolder1 = viewHolder;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        long currentTime = System.currentTimeMillis();
                        long deviceTime = extendedBluetoothDevice.model.getLastSeenTime();
                        String lastSeenTime = com.lanratro.common.Utils.getTime(currentTime, deviceTime);
                        finalHolder1.scan_groupview_txt_last_seen_value.setText(lastSeenTime);
                    }
                }, 1000);
            } else if (extendedBluetoothDevice.model.getDeviceType() == 3) {
                // Type 3 gets its name and connect icon only. No last-seen task is posted, so that
                // text keeps what the row held.
                viewHolder.scan_groupview_img_live_data.setVisibility(View.GONE);
                viewHolder.txt_device_sr_no.setVisibility(View.GONE);
                String deviceName = com.zendeto.androidlelibrary.Utils.getDeviceSerialFromMac(extendedBluetoothDevice.model.getDeviceMac(), extendedBluetoothDevice.model.getDeviceType(), false);
                viewHolder.txtDeviceName.setText(deviceName);
                viewHolder.imgConnect.setVisibility(View.VISIBLE);
            } else if (extendedBluetoothDevice.model.getDeviceType() == 5) {
                // Type 5 shows live data and the serial label like type 1. The connect icon's
                // visibility is not set in this branch.
                viewHolder.scan_groupview_img_live_data.setVisibility(View.VISIBLE);
                String deviceName = com.zendeto.androidlelibrary.Utils.getDeviceSerialFromMac(extendedBluetoothDevice.model.getDeviceMac(), extendedBluetoothDevice.model.getDeviceType(), false);
                viewHolder.txtDeviceName.setText(deviceName);
                viewHolder.txt_device_sr_no.setVisibility(View.VISIBLE);
                final ViewHolder finalHolder2 = viewHolder;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        long currentTime = System.currentTimeMillis();
                        long deviceTime = extendedBluetoothDevice.model.getLastSeenTime();
                        String lastSeenTime = com.lanratro.common.Utils.getTime(currentTime, deviceTime);
                        finalHolder2.scan_groupview_txt_last_seen_value.setText(lastSeenTime);
                    }
                }, 1000);
                // Type 5 reads power the opposite way to type 1. Live data opens only when the
                // power flag is true while communication and stand-by are both false, and
                // otherwise the tap is just logged.
                viewHolder.scan_groupview_img_live_data.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (extendedBluetoothDevice.model.getBitFieldModel().isPowerStatus() && !extendedBluetoothDevice.model.getBitFieldModel().isCommunicationStatus() && !extendedBluetoothDevice.model.getBitFieldModel().isStandByControlStatus()) {
                            Intent intent = new Intent(context, LiveCoolerDataUpdateActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("extra_device_model", extendedBluetoothDevice.model);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                            ((ScanActivity) context).finish();
                        } else {
                            MyBugfender.Log.d(TAG, "onClick: ");
                        }
                    }
                });
            } else if (extendedBluetoothDevice.model.getDeviceType() == 4) {
                // Type 4 hides the serial label and live-data icon. Its power flag maps true to
                // str_power_mains, and it gets the one-shot last-seen update; the group is
                // collapsed further down.
                viewHolder.txt_device_sr_no.setVisibility(View.GONE);
                viewHolder.scan_groupview_img_live_data.setVisibility(View.GONE);
                String deviceName = com.zendeto.androidlelibrary.Utils.getDeviceSerialFromMac(extendedBluetoothDevice.model.getDeviceMac(), extendedBluetoothDevice.model.getDeviceType(), false);
                viewHolder.txtDeviceName.setText(deviceName);
                if (extendedBluetoothDevice.model.getBitFieldModel().isPowerStatus()) {
                    viewHolder.scan_groupview_txt_power_value.setText(R.string.str_power_mains);
                } else {
                    viewHolder.scan_groupview_txt_power_value.setText(R.string.str_power_battery);
                }

                final ViewHolder finalViewHolder = viewHolder;

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        long currentTime = System.currentTimeMillis();
                        long deviceTime = extendedBluetoothDevice.model.getLastSeenTime();
                        String lastSeenTime = com.lanratro.common.Utils.getTime(currentTime, deviceTime);
                        finalViewHolder.scan_groupview_txt_last_seen_value.setText(lastSeenTime);
                    }
                }, 1000);
            }

            // Only types 1, 2 and 5 get the combined power, COM and Stand By text, the serial
            // label and the flag-based collapse.
            if (extendedBluetoothDevice.model.getDeviceType() == 1 || extendedBluetoothDevice.model.getDeviceType() == 2 || extendedBluetoothDevice.model.getDeviceType() == 5) {

                // The power flag is read in opposite senses: for types 2 and 5 true shows
                // str_power_mains, and for type 1 true shows str_power_battery.
                if (extendedBluetoothDevice.model.getDeviceType() == 2 || extendedBluetoothDevice.model.getDeviceType() == 5) {
                    if (extendedBluetoothDevice.model.getBitFieldModel().isPowerStatus()) {
                        viewHolder.scan_groupview_txt_power_value.setText(R.string.str_power_mains);
                    } else {
                        viewHolder.scan_groupview_txt_power_value.setText(R.string.str_power_battery);
                    }
                } else {
                    if (extendedBluetoothDevice.model.getBitFieldModel().isPowerStatus()) {
                        viewHolder.scan_groupview_txt_power_value.setText(R.string.str_power_battery);
                    } else {
                        viewHolder.scan_groupview_txt_power_value.setText(R.string.str_power_mains);
                    }
                }
                // Each line is appended to the text already in the view, so the power text must be
                // set first. A type-2 device with power true, communication false and stand-by
                // true shows the mains string, then "\nCOM : OK", then "\nStand By : ON".
                if (extendedBluetoothDevice.model.getBitFieldModel().isCommunicationStatus()) {
                    viewHolder.scan_groupview_txt_power_value.setText(viewHolder.scan_groupview_txt_power_value.getText().toString() + "\nCOM : NOT OK");
                } else {
                    viewHolder.scan_groupview_txt_power_value.setText(viewHolder.scan_groupview_txt_power_value.getText().toString() + "\nCOM : OK");
                }
                if (extendedBluetoothDevice.model.getBitFieldModel().isStandByControlStatus()) {
                    viewHolder.scan_groupview_txt_power_value.setText(viewHolder.scan_groupview_txt_power_value.getText().toString() + "\nStand By : ON");
                } else {
                    viewHolder.scan_groupview_txt_power_value.setText(viewHolder.scan_groupview_txt_power_value.getText().toString() + "\nStand By : OFF");
                }
                // The serial label is set only when the model has a device and a non-empty name.
                // Type 1 gets "EMD Sr#: " and type 5 gets "Cooler ID : ", each with the name
                // trimmed. With no device the label is cleared, while an empty name leaves the
                // earlier text.
                if (extendedBluetoothDevice.model.getMdevice() != null) {
                    if (!TextUtils.isEmpty(extendedBluetoothDevice.model.getDeviceName())) {

                        if (extendedBluetoothDevice.model.getDeviceType() == 1) {
                            viewHolder.txt_device_sr_no.setText("EMD Sr#: " + extendedBluetoothDevice.model.getDeviceName().trim());
                        } else if (extendedBluetoothDevice.model.getDeviceType() == 5) {
                            viewHolder.txt_device_sr_no.setText("Cooler ID : " + extendedBluetoothDevice.model.getDeviceName().trim());
                        }
                    }
                } else {
                    viewHolder.txt_device_sr_no.setText("");
                }
                // Collapse follows the same flags as live data. Types 2 and 5 collapse when the
                // power flag is false, and type 1 collapses when any of the three flags is true. A
                // group that stays open is one whose live-data tap would be accepted.
                if (expListView != null) {
                    if (extendedBluetoothDevice.model.getDeviceType() == 5 || extendedBluetoothDevice.model.getDeviceType() == 2) {
                        if (!extendedBluetoothDevice.model.getBitFieldModel().isPowerStatus()) {
                            expListView.collapseGroup(groupPosition);
                        }
                    } else {
                        if (extendedBluetoothDevice.model.getBitFieldModel().isPowerStatus() || extendedBluetoothDevice.model.getBitFieldModel().isCommunicationStatus() || extendedBluetoothDevice.model.getBitFieldModel().isStandByControlStatus()) {
                            expListView.collapseGroup(groupPosition);
                        }
                    }
                }
            }
            // Type 4 is collapsed every time its header binds while expListView is set.
            if (expListView != null) {
                if (extendedBluetoothDevice.model.getDeviceType() == 4) {
                    expListView.collapseGroup(groupPosition);
                }
            }
            // The MAC address of the underlying BluetoothDevice is shown as the serial number
            // text.
            viewHolder.txtSerialNumber.setText(extendedBluetoothDevice.device.getAddress() + "");
            // The three ranges from -59 down to -77 all show strnear, and only a value below -77
            // shows strfar. So -70 is near and -80 is far. updateDevice uses the same thresholds.
            int rssi = extendedBluetoothDevice.model.getRssi();
            if (rssi >= -59) {
                viewHolder.scan_groupview_txt_rssiInMeter.setText(context.getResources().getString(R.string.strnear));
            } else if (rssi < -59 && rssi >= -67) {
                viewHolder.scan_groupview_txt_rssiInMeter.setText(context.getResources().getString(R.string.strnear));
            } else if (rssi < -67 && rssi >= -77) {
                viewHolder.scan_groupview_txt_rssiInMeter.setText(context.getResources().getString(R.string.strnear));
            } else if (rssi < -77) {
                viewHolder.scan_groupview_txt_rssiInMeter.setText(context.getResources().getString(R.string.strfar));
            }

            // Connect tap: the model is stored with Utils.setModel and UploadDataService is
            // stopped if running. HomeActivity then gets the device type, a type name, the service
            // flag, the status flags, the tag model and, for types 2 and 5, the MAC and name.
            // Scanning is stopped on the ScanActivity before HomeActivity starts.
            viewHolder.imgConnect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Utils.setModel(extendedBluetoothDevice.model);
                    Intent intentHome = new Intent(context, HomeActivity.class);
                    intentHome.putExtra("extra_device_type", extendedBluetoothDevice.model.getDeviceType());
                    String deviceType = "";
                    boolean alarmFlag = false;
                    // alarmFlag becomes true only when the service was found running and is
                    // stopped here. That value is what extra_vh_running_tag carries.
                    if (com.zendeto.androidlelibrary.Utils.isServiceRunning(context, UploadDataService.class.getName())) {
                        alarmFlag = true;
                        Intent vhIntent = new Intent(context, UploadDataService.class);
                        context.stopService(vhIntent);
                    }

                    // Types 1 to 5 map to their own string, and any other type sends an empty
                    // extra_device_name.
                    if (extendedBluetoothDevice.model.getDeviceType() == 1) {
                        deviceType = context.getResources().getString(R.string.strimberadevice);
                    } else if (extendedBluetoothDevice.model.getDeviceType() == 2) {
                        deviceType = context.getResources().getString(R.string.strsollatekdevice);
                    } else if (extendedBluetoothDevice.model.getDeviceType() == 3) {
                        deviceType = context.getResources().getString(R.string.strimberatestdevice);
                    } else if (extendedBluetoothDevice.model.getDeviceType() == 4) {
                        deviceType = context.getResources().getString(R.string.strimberahubdevice);
                    } else if (extendedBluetoothDevice.model.getDeviceType() == 5) {
                        deviceType = context.getResources().getString(R.string.strsollatekffa);
                    }
                    intentHome.putExtra("extra_device_name", deviceType);
                    intentHome.putExtra("extra_vh_running_tag", alarmFlag);
                    // The three status extras are added only when a bit-field model exists.
                    if (extendedBluetoothDevice.model.getBitFieldModel() != null) {
                        intentHome.putExtra("battery_status_emd", extendedBluetoothDevice.model.getBitFieldModel().isPowerStatus());
                        intentHome.putExtra("extra_communication_status", extendedBluetoothDevice.model.getBitFieldModel().isCommunicationStatus());
                        intentHome.putExtra("extra_stand_by_status", extendedBluetoothDevice.model.getBitFieldModel().isStandByControlStatus());
                    }
                    // The tag model is passed only when present, so HomeActivity sees no
                    // extra_tag_model for a model without one.
                    if (extendedBluetoothDevice.model.getTaginfoModel() != null) {
                        intentHome.putExtra("extra_tag_model", extendedBluetoothDevice.model.getTaginfoModel());
                    }
                    // Types 2 and 5 also pass the MAC and the device name under the ffa extras.
                    if (extendedBluetoothDevice.model.getDeviceType() == 5 || extendedBluetoothDevice.model.getDeviceType() == 2) {
                        intentHome.putExtra("extra_ffa_device_mac_id", extendedBluetoothDevice.model.getDeviceMac());
                        intentHome.putExtra("extra_ffa_device_serial_number", extendedBluetoothDevice.model.getDeviceName());
                    }
                    ((ScanActivity) context).stopScan();
                    // Starts HomeActivity only after the scan has been stopped on the
                    // ScanActivity.
                    context.startActivity(intentHome);
                }
            });
        }
        return convertView;
    }

    /**
     * Returns the same device as getGroup for that index. It is not one of the
     * BaseExpandableListAdapter overrides.
     */
    public Object getItem(int position) {
        return mListValues.get(position);
    }

    /**
     * False because ids are positions and change when the list order changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Returning true lets the detail rows receive clicks and selection.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Add the devices to the list
     *
     * @param device : ExtendedBluetoothDevice
     */
    public void addDevice(ExtendedBluetoothDevice device) {
        // Only types 1 to 5 are added; any other type is dropped with no refresh. No duplicate
        // check is made, and updateDevice's indexOf finds only the first entry with a given
        // address. device and its model must be non-null here.
        if (device.model.getDeviceType() == 5 || device.model.getDeviceType() == 1 || device.model.getDeviceType() == 2 || device.model.getDeviceType() == 3 || device.model.getDeviceType() == 4) {
            mListValues.add(device);
            notifyDataSetChanged();
        }
    }

    /**
     * Update the shown details of a device already in the list
     *
     * @param model LanratroDeviceModel
     * @param rssi  Signal strength of the device
     */
    public void updateDevice(LanratroDeviceModel model, int rssi) {
        // model.getMdevice() must be non-null, because its address becomes the search key.
        comparator.address = model.getMdevice().getAddress();
        int index = mListValues.indexOf(comparator);
        // A model whose address is not listed is ignored; nothing is added and nothing is
        // refreshed.
        if (index >= 0) {
            ExtendedBluetoothDevice extendedDevice = mListValues.get(index);
            // The new model replaces the old one on the same ExtendedBluetoothDevice, so listeners
            // from earlier binds, which read .model at tap time, use it. The stored views below
            // are read from this new model, so they are found only if it already carries them.
            extendedDevice.model = model;
            if (extendedDevice.model != null) {
                if (extendedDevice.model.getGroupView() != null) {
                    View groupView = extendedDevice.model.getGroupView();
                    if (groupView != null) {
                        TextView txtRssiInMeter = groupView.findViewById(R.id.scan_groupview_txt_rssiInMeter);
                        if (txtRssiInMeter != null) {
                            // Same near/far wording as getGroupView, but driven by the rssi
                            // argument instead of the model's own value.
                            if (rssi >= -59) {
                                txtRssiInMeter.setText(context.getResources().getString(R.string.strnear));
                            } else if (rssi < -59 && rssi >= -67) {
                                txtRssiInMeter.setText(context.getResources().getString(R.string.strnear));
                            } else if (rssi < -67 && rssi >= -77) {
                                txtRssiInMeter.setText(context.getResources().getString(R.string.strnear));
                            } else if (rssi < -77) {
                                txtRssiInMeter.setText(context.getResources().getString(R.string.strfar));
                            }
                        }
                    }
                }
                if (extendedDevice.model.getChildView() != null) {
                    View childView = extendedDevice.model.getChildView();
                    if (childView != null) {
                        // No holder is used on this path, so every widget is looked up again by id
                        // inside the stored child row.
                        LinearLayout layoutIMBEDevice = childView.findViewById(R.id.layoutForLanratro);
                        LinearLayout layoutSollatekDevice = childView.findViewById(R.id.layoutSollatekDevice);
                        LinearLayout layoutSollatekFFADevice = childView.findViewById(R.id.llSollatekFFADevice);

                        TextView cabinetValue = childView.findViewById(R.id.scan_childview_txt_cabinetValue);
                        TextView condenserValue = childView.findViewById(R.id.scan_childview_txt_condenserValue);
                        TextView evaporatorValue = childView.findViewById(R.id.scan_childview_txt_evaporatorValue);
                        TextView environmentValue = childView.findViewById(R.id.scan_childview_txt_environmentValue);
                        TextView txtAlarm = childView.findViewById(R.id.scan_childview_txt_alarmValue);
                        TextView txtVoltage = childView.findViewById(R.id.scan_childview_txt_voltageValue);
                        TextView today = childView.findViewById(R.id.scan_childview_txt_todayValue);
                        TextView week = childView.findViewById(R.id.scan_childview_txt_weekValue);
                        TextView lastWeek = childView.findViewById(R.id.scan_childview_txt_lastWeekValue);
                        TextView month = childView.findViewById(R.id.scan_childview_txt_MonthValue);
                        TextView doorStatus = childView.findViewById(R.id.scan_childview_txt_doorValue);

                        // The type-1 rewrite matches getChildView for temperatures, alarm count,
                        // voltage, counters and door state, but does not touch the event-bit
                        // switch texts.
                        if (extendedDevice.model.getDeviceType() == 1) {
                            layoutIMBEDevice.setVisibility(View.VISIBLE);
                            layoutSollatekDevice.setVisibility(View.GONE);
                            layoutSollatekFFADevice.setVisibility(View.GONE);

                            if (!extendedDevice.model.getBitFieldModel().isCelsius()) {
                                if (extendedDevice.model.getCoolerTemp() == -46) {
                                    cabinetValue.setText(context.getResources().getString(R.string.str_na));
                                } else {
                                    float cabinetFarnhite = Utils.getCelciusToFeranhit(extendedDevice.model.getCoolerTemp());
                                    cabinetValue.setText(cabinetFarnhite + context.getString(R.string.fernhit));
                                }

                                if (extendedDevice.model.getEvaPoratorTemp() == -46) {
                                    evaporatorValue.setText(context.getResources().getString(R.string.str_na));
                                } else {
                                    float evaporatorFahrenhite = Utils.getCelciusToFeranhit(extendedDevice.model.getEvaPoratorTemp());
                                    evaporatorValue.setText(evaporatorFahrenhite + context.getString(R.string.fernhit));
                                }

                                if (extendedDevice.model.getEnvironmentTemp() == -46) {
                                    environmentValue.setText(context.getResources().getString(R.string.str_na));
                                } else {
                                    float environmentFahrenhite = Utils.getCelciusToFeranhit(extendedDevice.model.getEnvironmentTemp());
                                    environmentValue.setText(environmentFahrenhite + context.getString(R.string.fernhit));
                                }

                                if (extendedDevice.model.getCondensorTemp() == -46) {
                                    condenserValue.setText(context.getResources().getString(R.string.str_na));
                                } else {
                                    float conFahrenhite = Utils.getCelciusToFeranhit(extendedDevice.model.getCondensorTemp());
                                    condenserValue.setText(conFahrenhite + context.getString(R.string.fernhit));
                                }

                                txtAlarm.setText(extendedDevice.model.getAlarmBitModel().getAlarmCount() + "");
                                int voltage = extendedDevice.model.getCoolerVoltage();
                                String voltageStatus = "";
                                // In the Fahrenheit path the voltage is first written without a
                                // unit. The shared block below then rewrites alarm, voltage and
                                // counters for both units, leaving "V" on the voltage.
                                if (voltage == 253) {
                                    voltageStatus = "< 50";
                                } else if (voltage == 0) {
                                    voltageStatus = "0";
                                } else if (voltage == 254) {
                                    voltageStatus = "> 300";
                                } else {
                                    voltageStatus = "" + (voltage + 50);
                                }

                                txtVoltage.setText(voltageStatus);
                                today.setText(extendedDevice.model.getDoorTodayCount() + "");
                                week.setText(extendedDevice.model.getDoorCurrentWeekCount() + "");
                                lastWeek.setText(extendedDevice.model.getDoorLastWeekCount() + "");
                                month.setText(extendedDevice.model.getDoorMonthCount() + "");
                            } else {
                                if (extendedDevice.model.getCoolerTemp() == -46) {
                                    cabinetValue.setText(context.getResources().getString(R.string.str_na));
                                } else {
                                    cabinetValue.setText(extendedDevice.model.getCoolerTemp() + context.getString(R.string.celsius));
                                }

                                if (extendedDevice.model.getEvaPoratorTemp() == -46) {
                                    evaporatorValue.setText(context.getResources().getString(R.string.str_na));
                                } else {
                                    evaporatorValue.setText(extendedDevice.model.getEvaPoratorTemp() + context.getString(R.string.celsius));
                                }

                                if (extendedDevice.model.getEnvironmentTemp() == -46) {
                                    environmentValue.setText(context.getResources().getString(R.string.str_na));
                                } else {
                                    environmentValue.setText(extendedDevice.model.getEnvironmentTemp() + context.getString(R.string.celsius));
                                }

                                if (extendedDevice.model.getCondensorTemp() == -46) {
                                    condenserValue.setText(context.getResources().getString(R.string.str_na));
                                } else {
                                    condenserValue.setText(extendedDevice.model.getCondensorTemp() + context.getString(R.string.celsius));
                                }
                            }

                            // This block runs for both temperature units. Raw voltage 0 shows
                            // "0V", 253 shows "< 50V", 254 shows "> 300V" and, e.g., 200 shows
                            // "250V".
                            txtAlarm.setText(extendedDevice.model.getAlarmBitModel().getAlarmCount() + "");
                            int voltage = extendedDevice.model.getCoolerVoltage();
                            String voltageStatus = "";
                            if (voltage == 0) {
                                voltageStatus = "0V";
                            } else if (voltage == 253) {
                                voltageStatus = "< 50V";
                            } else if (voltage == 254) {
                                voltageStatus = "> 300V";
                            } else {
                                voltageStatus = (voltage + 50) + "V";
                            }
                            txtVoltage.setText(voltageStatus);
                            today.setText(extendedDevice.model.getDoorTodayCount() + "");
                            week.setText(extendedDevice.model.getDoorCurrentWeekCount() + "");
                            lastWeek.setText(extendedDevice.model.getDoorLastWeekCount() + "");
                            month.setText(extendedDevice.model.getDoorMonthCount() + "");
                            String doorStatusValue = extendedDevice.model.getAlarmBitModel().isDoorStatus() ? context.getResources().getString(R.string.strdooropen) : context.getResources().getString(R.string.strdoorclose);
                            doorStatus.setText(doorStatusValue);
                        } else if (extendedDevice.model.getDeviceType() == 2) {
                            TextView compressor_value_sollatek = childView.findViewById(R.id.scan_childview_txt_compressor_value_sollatek);
                            TextView heater_value_sollatek = childView.findViewById(R.id.scan_childview_txt_heater_value_sollatek);
                            TextView fan_value_sollatek = childView.findViewById(R.id.scan_childview_txt_fan_value_sollatek);
                            TextView light_value_sollatek = childView.findViewById(R.id.scan_childview_txt_light_value_sollatek);
                            TextView op_status_value_cmd = childView.findViewById(R.id.scan_childview_txt_op_status_value_cmd);
                            TextView prob_one_temp_value = childView.findViewById(R.id.scan_childview_txt_prob_one_temp_value);
                            TextView prob_two_temp_value = childView.findViewById(R.id.scan_childview_txt_prob_two_temp_value);
                            TextView door_status_value_sollatek = childView.findViewById(R.id.scan_childview_txt_door_status_value_sollatek);
                            TextView voltage_value_sollatek = childView.findViewById(R.id.scan_childview_txt_voltage_value_sollatek);
                            TextView alarm_value_cmd = childView.findViewById(R.id.scan_childview_txt_alarm_value_cmd);
                            TextView txtAlarmByteDetails = childView.findViewById(R.id.txtAlarmByteDetails);

                            layoutIMBEDevice.setVisibility(View.GONE);
                            layoutSollatekDevice.setVisibility(View.VISIBLE);
                            layoutSollatekFFADevice.setVisibility(View.GONE);

                            txtAlarmByteDetails.setVisibility(View.VISIBLE);
                            // Clearing and then setting the underline flag leaves the link
                            // underlined regardless of its earlier flags.
                            txtAlarmByteDetails.setPaintFlags(txtAlarmByteDetails.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                            txtAlarmByteDetails.setPaintFlags(txtAlarmByteDetails.getPaintFlags()
                                    | Paint.UNDERLINE_TEXT_FLAG);

                            // As in getChildView, one is taken off the GBR alarm count while the
                            // door is open, so 1 alarm with the door open shows 0.
                            int alarmCount = extendedDevice.model.getGbrAlarmBitModel().getAlarmCount();
                            if (extendedDevice.model.getGbrAlarmBitModel().isDoorStatus()) {
                                alarmCount = alarmCount - 1;
                            }
                            alarm_value_cmd.setText(String.valueOf(alarmCount));

                            /**
                             * Handle Probe One Temperature Value
                             */
                            if (extendedDevice.model.isProbe1Status()) {
                                prob_one_temp_value.setText(context.getResources().getString(R.string.str_faulty));
                            } else {
                                // Any value with magnitude 400 or more shows N/A. Any other value
                                // is divided by ten, so 235 shows as "23.5".
                                if (Math.abs(extendedDevice.model.getProb1Temp()) >= 400) {
                                    prob_one_temp_value.setText(context.getResources().getString(R.string.str_na));
                                } else {
                                    prob_one_temp_value.setText(String.valueOf(extendedDevice.model.getProb1Temp() / 10.0f) + context.getString(R.string.celsius));
                                }
                            }

                            /***
                             *  Handle Probe Two Value
                             */
                            if (extendedDevice.model.isProbe2Status()) {
                                prob_two_temp_value.setText(context.getResources().getString(R.string.str_faulty));
                            } else {
                                if (Math.abs(extendedDevice.model.getProb2Temp()) >= 400) {
                                    prob_two_temp_value.setText(context.getResources().getString(R.string.str_na));
                                } else {
                                    prob_two_temp_value.setText(String.valueOf(extendedDevice.model.getProb2Temp() / 10.0f) + context.getString(R.string.celsius));
                                }
                            }

                            /***
                             * Parse Door Status
                             */
                            String doorStatusValue = extendedDevice.model.getGbrAlarmBitModel().isDoorStatus() ? context.getResources().getString(R.string.strdooropen) : context.getResources().getString(R.string.strdoorclose);
                            door_status_value_sollatek.setText(doorStatusValue);

                            /**
                             * Parse Voltage
                             */
                            voltage_value_sollatek.setText(context.getResources().getString(R.string.str_na));

                            /**
                             * Parse Compressor Value
                             */
                            compressor_value_sollatek.setText(extendedDevice.model.isCompressorStatus() ? context.getResources().getString(R.string.str_on) : context.getResources().getString(R.string.str_off));

                            /***
                             * Parse Fan Status
                             */
                            fan_value_sollatek.setText(extendedDevice.model.isFanStatus() ? context.getResources().getString(R.string.str_on) : context.getResources().getString(R.string.str_off));

                            /***
                             * Parse Light value
                             */
                            light_value_sollatek.setText(extendedDevice.model.isLightStatus() ? context.getResources().getString(R.string.str_on) : context.getResources().getString(R.string.str_off));

                            /**
                             * Parse Heater value
                             */
                            heater_value_sollatek.setText(extendedDevice.model.isHeaterStatus() ? context.getResources().getString(R.string.str_on) : context.getResources().getString(R.string.str_off));

                            // Same code table as in getChildView: 0, 1, 2, 3, 8, 9 and 13 have
                            // their own strings, and anything else shows gbr_adv_not_defined_mode.
                            String operationMode = "";
                            switch (extendedDevice.model.getOperationMode()) {
                                case 1:
                                    operationMode = context.getResources().getString(R.string.gbr_adv_on_mode);
                                    break;
                                case 2:
                                    operationMode = context.getResources().getString(R.string.gbr_adv_wait_mode);
                                    break;
                                case 3:
                                    operationMode = context.getResources().getString(R.string.gbr_adv_defrost_mode);
                                    break;
                                case 0:
                                    operationMode = context.getResources().getString(R.string.gbr_adv_off_mode);
                                    break;
                                case 8:
                                    operationMode = context.getResources().getString(R.string.gbr_adv_probe_one_faulty_mode);
                                    break;
                                case 9:
                                    operationMode = context.getResources().getString(R.string.gbr_adv_probe_two_faulty_mode);
                                    break;
                                case 13:
                                    operationMode = context.getResources().getString(R.string.gbr_adv_door_open_mode);
                                    break;
                                default:
                                    operationMode = context.getResources().getString(R.string.gbr_adv_not_defined_mode);
                                    break;
                            }
                            op_status_value_cmd.setText(operationMode);
                        }

                        // Reached only when the new model carries a child view. When it runs, the
                        // list rebinds visible rows through getGroupView and getChildView, which
                        // rewrites the texts set above. A device whose model has no child view
                        // gets no refresh from this method.
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }


    /**
     * Widget cache saved as the child row's tag. getChildView fills it once at inflation and reads
     * it back for recycled rows, so ids are not looked up again.
     */
    static class ViewHolderForChild {
        private TextView txtCabinet;
        private TextView txtEvaporter;
        private TextView txtCondenser;
        private TextView txtEnvironment;
        private TextView txtAlarm;
        private TextView txtVoltage;
        private TextView txtToday;
        private TextView txtWeek;
        private TextView txtLastWeek;
        private TextView txtMonth;
        private TextView doorStatus;
        /**
         * The three section layouts; getChildView shows one and hides the others for types 1, 2
         * and 5.
         */
        private LinearLayout layoutSollatekDevice;
        private LinearLayout layoutForLanratro;
        private LinearLayout llSollatekFFADevice;
        private TextView txtAlarmName;
        private TextView txtDeviceName;
        private TextView txtTodayName;
        private TextView txtWeekName;
        private TextView txtLastWeekName;
        private TextView txtMonthName;
        private TextView scan_childview_txt_alarm_value_cmd;
        private TextView scan_childview_txt_operation_status_value_cmd;
        private TextView scan_childview_txt_op_status_value_cmd;
        private TextView scan_childview_txt_compressor_value;
        private TextView scan_childview_txt_cd_fan_value;
        private TextView scan_childview_txt_fan_value;
        private TextView scan_childview_txt_light_value;
        private TextView scan_childview_txt_prob_one_temp_value;
        private TextView scan_childview_txt_prob_two_temp_value;
        private TextView scan_childview_txt_door_status_value_sollatek;
        private TextView scan_childview_txt_voltage_value_sollatek;
        private TextView scan_childview_txt_compressor_value_sollatek;
        private TextView scan_childview_txt_fan_value_sollatek;
        private TextView scan_childview_txt_heater_value_sollatek;
        private TextView scan_childview_txt_light_value_sollatek;
        private TextView scan_childview_txt_heater_value_lanratro;
        private TextView scan_childview_txt_operation_status_value_ffa;
        private TextView scan_childview_txt_alarm_value_ffa;
        private TextView scan_childview_txt_compressor_value_ffa;
        private TextView scan_childview_txt_regulation_temp_value;
        private TextView scan_childview_txt_defrost_temp_value;
        private TextView scan_childview_txt_ambient_temp_value;
        private TextView scan_childview_txt_condenser_temp_value;
        private TextView scan_childview_txt_condenser_temp_value_high_low_ffa;
        private TextView scan_childview_txt_door_status_value;
        private TextView scan_childview_txt_evaporator_value_ffa;
        private TextView scan_childview_txt_heater_value_ffa;
        private TextView scan_childview_txt_voltage_ffa;
        private TextView scan_childview_txt_voltage_value_ffa;
        private TextView scan_childview_txt_voltage_value_high_low_ffa;
        private TextView scan_childview_txt_light_value_ffa;
        /**
         * The underlined link that opens the alarm details for a type-2 device.
         */
        private TextView txtAlarmByteDetails;
    }

    /**
     * Widget cache saved as the group row's tag, filled once when getGroupView inflates a header.
     */
    static class ViewHolder {
        private TextView txtDeviceName;
        private TextView txt_device_sr_no;
        private RelativeLayout relBottomArrow;
        private ImageView imgArrow;
        private TextView txtSerialNumber;
        private ImageView imgConnect;
        private ImageView scan_groupview_img_live_data;
        private TextView txtRssiInMeter;
        private TextView scan_groupview_txt_last_seen_value;
        private TextView scan_groupview_txt_power_value;
        /**
         * Found by the same id as txtRssiInMeter, so both fields hold one view; getGroupView
         * writes the near/far text through this field.
         */
        private TextView scan_groupview_txt_rssiInMeter;
    }
}
