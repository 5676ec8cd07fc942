/*
 * Shows a list of VirtualHubMessage entries as device rows, each with name and MAC, RSSI, tags, a
 * combined data/image status line and a colored status. ArrayAdapter holds the list passed to the
 * constructor and calls getView for each visible position. getView binds one message to a freshly
 * inflated or recycled row. The status text's default color is kept in the status view's tag, so
 * later bindings of the same recycled row can restore it.
 */
package com.lanratro.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lanratro.main.R;
import com.lanratro.virtualhub.VirtualHubMessage;

import java.util.ArrayList;

/**
 * VirtualHubDeviceListAdapter : A custom adapter to display virtual hub devices.
 */
public class VirtualHubDeviceListAdapter extends ArrayAdapter<VirtualHubMessage> {

    /**
     * Constructor
     *
     * @param deviceInfos Devices to display
     * @param context     Context
     */
    public VirtualHubDeviceListAdapter(ArrayList<VirtualHubMessage> deviceInfos, Context context) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default text-view binding.
        super(context, 0, deviceInfos);
    }

    /**
     * Binds the device at the given position to its row
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row arrives with the previous item's text, color and background, so every
        // field below is set on each call, including the empty and default branches.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.virtualhub_listitem_device, null);
        }
        // A new holder is filled by findViewById on every call and stored as the row's tag; the
        // saved color lives in the status view's own tag, not in this holder.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
        viewHolder.deviceRssi = (TextView) convertView.findViewById(R.id.device_rssi);
        viewHolder.deviceTags = (TextView) convertView.findViewById(R.id.device_tags);

        viewHolder.deviceDataImageStatus = (TextView) convertView.findViewById(R.id.device_data_image_status);

        viewHolder.deviceStatus = (TextView) convertView.findViewById(R.id.device_status);
        viewHolder.itemBackground = (TableLayout) convertView.findViewById(R.id.item_background);
        convertView.setTag(viewHolder);
        final VirtualHubMessage data = getItem(position);
        viewHolder.deviceName.setText(data.getDeviceName() + "\n" + data.getMacAddress());
        // Tags are shown only for a non-empty name that does not contain "SBB-SB"; otherwise the
        // field is cleared so a recycled row does not keep old tags.
        if (data.getDeviceName() != null && data.getDeviceName().length() > 0 && data.getDeviceName().indexOf("SBB-SB") < 0) {
            viewHolder.deviceTags.setText(data.getTags());
        } else {
            viewHolder.deviceTags.setText("");
        }
        viewHolder.deviceRssi.setText(data.getRssi());
        // Joins status, "/data" and " image" from whichever parts are non-empty; for example
        // status "OK", data "12" and image "Done" give "OK/12 Done", and data alone gives "/12".
        String deviceData = "";
        if (data.getDeviceDataStatus() != null && data.getDeviceDataStatus().length() > 0) {
            deviceData = deviceData + data.getDeviceDataStatus();
        }
        if (data.getDeviceData() != null && data.getDeviceData().length() > 0) {
            deviceData = deviceData + "/";
            deviceData = deviceData + data.getDeviceData();
        }
        if (data.getDeviceImageStatus() != null && data.getDeviceImageStatus().length() > 0) {
            deviceData = deviceData + " ";
            deviceData = deviceData + data.getDeviceImageStatus();
        }
        viewHolder.deviceDataImageStatus.setText(deviceData);
        viewHolder.deviceStatus.setText(data.getDeviceStatus());
        // Color must be a string Color.parseColor accepts, such as "#RRGGBB", or getView throws.
        // When it is null, the row's original text color from the layout is restored.
        if (viewHolder.deviceStatus.getTag() == null) {
            // The default colors are captured only once per view and before any setTextColor call,
            // since after a parsed color is applied getTextColors would return that color instead.
            viewHolder.deviceStatus.setTag(viewHolder.deviceStatus.getTextColors());
        }
        if (data.getColor() != null) {
            viewHolder.deviceStatus.setTextColor(Color.parseColor(data.getColor()));
        } else {
            viewHolder.deviceStatus.setTextColor((ColorStateList) viewHolder.deviceStatus.getTag());
        }
        // Rows being updated get a solid green background; the others get the selector drawable
        // back, which also undoes the green on a recycled row.
        if (data.isUpdating()) {
            viewHolder.itemBackground.setBackgroundColor(Color.parseColor("#4CC417"));
        } else {
            viewHolder.itemBackground.setBackgroundResource(R.drawable.bluetooth_list_row_selector);
        }
        return convertView;
    }

    /**
     * Holds the views of a device row
     */
    static class ViewHolder {
        TextView deviceName;
        TextView deviceStatus;
        TextView deviceDataImageStatus;
        TextView deviceRssi;
        TextView deviceTags;
        TableLayout itemBackground;
    }
}
