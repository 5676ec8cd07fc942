/*
 * Drives an expandable list of FFA parameters. Group 0 is a summary card showing cooler id, model,
 * firmware version and firmware from an FFAHeaderModel. Every later group is a parameter category
 * whose children come from childList under that group's key string in listDataHeader. Each child
 * row shows a counter, the operation name with a unit suffix, and the value. Tapping a row hands
 * its model and group key to the UpdateSollatekFFAParameter callback.
 */
package com.lanratro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanratro.common.Utils;
import com.lanratro.listener.UpdateSollatekFFAParameter;
import com.lanratro.main.R;
import com.lanratro.model.FFAHeaderModel;
import com.lanratro.model.SollatekFFAModel;

import java.util.HashMap;
import java.util.List;

public class FFAParameterAdapter extends BaseExpandableListAdapter {

    private Context context = null;
    /**
     * Group keys in display order, with index 0 as the summary group; each key also selects a
     * child list and, through Utils.getParameterNameFromKey, a display title.
     */
    public List<String> listDataHeader;
    /**
     * Maps each group key to its parameter rows. getChildrenCount and getChildView look up the key
     * at the same index in listDataHeader, so every key, the first included, needs an entry here.
     */
    private HashMap<String, List<SollatekFFAModel>> childList;
    private ExpandableListView expListView;
    private FFAHeaderModel ffaHeaderModel;
    private UpdateSollatekFFAParameter updateSollatekFFAParameter;


    private LayoutInflater infalInflater;
    public FFAParameterAdapter(Context context, List<String> listDataHeader,
                               HashMap<String, List<SollatekFFAModel>> listChildData,
                               ExpandableListView expandableListView, FFAHeaderModel headerModel,
                               UpdateSollatekFFAParameter updateSollatekFFAParameter) {

        this.context = context;
        this.listDataHeader = listDataHeader;
        this.childList = listChildData;
        this.expListView = expandableListView;
        this.ffaHeaderModel = headerModel;
        this.updateSollatekFFAParameter = updateSollatekFFAParameter;

        infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getGroupCount() {
        // A null header list gives zero groups instead of an exception.
        return (listDataHeader == null) ? 0 : listDataHeader.size();
    }

    @Override
    public int getGroupType(int groupPosition) {
        return super.getGroupType(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        TextView txtFFAParameterHeader = null;
        ImageView imgExpand = null;
        TextView txtEmdCoolerId = null;
        TextView txtEmdModelVersion = null;
        TextView txtEmdFirmwareVersion = null;
        TextView txtEmdFirmware = null;

        // Group views are inflated afresh on every call and the recycled view is dropped, since
        // group 0 and the other groups use different layouts and a recycled view could carry the
        // wrong one.
        if (groupPosition == 0) {
            convertView = infalInflater.inflate(R.layout.header_bundles_list, null);
            txtEmdCoolerId = (TextView) convertView.findViewById(R.id.fragment_emd_txt_coolerIdVal);
            txtEmdModelVersion = (TextView) convertView.findViewById(R.id.fragment_emd_txt_emdmodelversion);
            txtEmdFirmwareVersion = (TextView) convertView.findViewById(R.id.fragment_emd_txt_emdfirmwareversion);
            txtEmdFirmware = (TextView) convertView.findViewById(R.id.fragment_emd_txt_emdfirmware);
        } else {
            convertView = infalInflater.inflate(R.layout.exp_ffa_parameter_group_view, null);
            txtFFAParameterHeader = (TextView) convertView.findViewById(R.id.txtFFAParameterHeader);
            imgExpand = (ImageView) convertView.findViewById(R.id.imgExpand);
        }


        if (groupPosition == 0) {
            // With no header model, the summary card keeps the layout's default text.
            if (ffaHeaderModel != null) {
                txtEmdCoolerId.setText(ffaHeaderModel.getStrCoolerId());
                txtEmdModelVersion.setText(ffaHeaderModel.getStrModelId());
                txtEmdFirmwareVersion.setText(ffaHeaderModel.getStrFirmwareVersion());
                txtEmdFirmware.setText(ffaHeaderModel.getStrFirmware());
            }

        } else {
            txtFFAParameterHeader.setText(Utils.getParameterNameFromKey(listDataHeader.get(groupPosition)));

            // Shows a minus icon while the group is expanded and a plus icon while it is
            // collapsed.
            if (isExpanded) {
                imgExpand.setImageResource(R.drawable.ic_emd_ffa_collepse_minus);
            } else {
                imgExpand.setImageResource(R.drawable.ic_emd_ffa_expand_plus);
            }

        }


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks up the child list by the group's key; for example, group 2 counts the rows stored
        // under listDataHeader.get(2).
        return childList.get(listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {


        ChildViewHolder holder;
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.sollatek_emd_parameter_item_layout, parent, false);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Child rows recycle views through ChildViewHolder, since they all share one layout.
        final SollatekFFAModel sollatekFFAModel = childList.get(listDataHeader.get(groupPosition)).get(childPosition);

        holder.txtSollatekEmdCount.setText(String.valueOf(childPosition + 1)); // set counter for UI

        // Builds the label from the unit. An empty or null unit gives the bare operation name.
        // "Deg C", "Seconds", "Minutes", "Hours" and "Volt RMS" are matched case-insensitively
        // after trimming and append a string resource; "Deg C" gives name + " (" + celsius + ")".
        // "%" gives the bare name. "HH:MM" and "mm:ss" are matched without trimming, so " mm:ss"
        // falls through to the bare name, as does any other unit.
        String strUnit = !TextUtils.isEmpty(sollatekFFAModel.getUnit()) ?
                (sollatekFFAModel.getUnit().trim().equalsIgnoreCase("Deg C") ? sollatekFFAModel.getOperationName() + " (" + context.getResources().getString(R.string.celsius) + ")"
                        : (sollatekFFAModel.getUnit().trim().equalsIgnoreCase("Seconds") ? sollatekFFAModel.getOperationName() + context.getResources().getString(R.string.str_ffm_b_unit_seconds)
                        : sollatekFFAModel.getUnit().trim().equalsIgnoreCase("Minutes") ? sollatekFFAModel.getOperationName() + context.getResources().getString(R.string.str_ffm_b_unit_minutes)
                        : sollatekFFAModel.getUnit().trim().equalsIgnoreCase("Hours") ? sollatekFFAModel.getOperationName() + context.getResources().getString(R.string.str_ffm_b_unit_hours)
                        : sollatekFFAModel.getUnit().trim().equalsIgnoreCase("Volt RMS") ? sollatekFFAModel.getOperationName() + context.getResources().getString(R.string.str_ffm_b_unit_volt_rms)
                        : sollatekFFAModel.getUnit().equalsIgnoreCase("%") ? sollatekFFAModel.getOperationName()
                        : sollatekFFAModel.getUnit().equalsIgnoreCase("HH:MM") ? sollatekFFAModel.getOperationName() + context.getResources().getString(R.string.str_ffm_b_unit_hh_mm)
                        : sollatekFFAModel.getUnit().equalsIgnoreCase("mm:ss") ? sollatekFFAModel.getOperationName() + context.getResources().getString(R.string.str_ffm_b_unit_mm_ss) : sollatekFFAModel.getOperationName()))
                : sollatekFFAModel.getOperationName();

        // Writes the child index into the model each time the row is bound, so the callback
        // receives a model that carries its row position.
        sollatekFFAModel.setPosition(childPosition);
        holder.txtSollatekEmdParameter.setText(strUnit);
        // An empty or null value shows a dash.
        if (!TextUtils.isEmpty(sollatekFFAModel.getOperationValue())) {
            holder.txtSollatekEmdParameterValue.setText(sollatekFFAModel.getOperationValue());
        } else {
            holder.txtSollatekEmdParameterValue.setText("-");
        }

        // A new listener is set on every bind, so a recycled row reports the model and group key
        // of its current position rather than those it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            updateSollatekFFAParameter.onShowSollatekFFAParameterDialogShow(sollatekFFAModel, listDataHeader.get(groupPosition));
            }
        });


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable through the list itself; taps reach the row's own click
        // listener set in getChildView.
        return false;
    }

    /**
     * Holds the four views of one child row, found once when the row is inflated.
     */
    public class ChildViewHolder {

        TextView txtSollatekEmdCount;
        TextView txtSollatekEmdParameter;
        TextView txtSollatekEmdParameterValue;
        public LinearLayout sollatekEmdRootLayout;

        public ChildViewHolder(View v) {

            txtSollatekEmdCount = (TextView) v.findViewById(R.id.txtSollatekEmdCount);
            txtSollatekEmdParameter = (TextView) v.findViewById(R.id.txtSollatekEmdParameter);
            txtSollatekEmdParameterValue = (TextView) v.findViewById(R.id.txtSollatekEmdParameterValue);
            sollatekEmdRootLayout = (LinearLayout) v.findViewById(R.id.sollatekEmdRootLayout);
        }
    }


}
