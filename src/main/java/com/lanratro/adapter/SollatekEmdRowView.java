package com.lanratro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanratro.main.R;
import com.lanratro.model.SollatekFFAModel;

/**
 * Dynamic list view creation for Sollatek's EMD related parameters
 */

public class SollatekEmdRowView implements View.OnClickListener {
    /**
     * Log tag
     */
    private static final String TAG = "SollatekEmdRowView";
    /**
     * instance of current Android context
     */
    private Context context;
    /**
     * Instance of OnSollatekEmdRowClick
     */
    private OnSollatekEmdRowClick onSollatekEmdRowClick;

    /**
     * Sollatek EMD view constructor
     *
     * @param context              instance of current Android context
     * @param onSollatekEmdRowClick call back listener notified
     *                             when user will click on any EMD item.
     */
    public SollatekEmdRowView(Context context, OnSollatekEmdRowClick onSollatekEmdRowClick) {
        this.context = context;
        this.onSollatekEmdRowClick = onSollatekEmdRowClick;
    }

    /**
     * Method to get Sollatek's EMD related parameters
     *
     * @param inflater             instance of LayoutInflater
     * @param position             currently set parameter position in list
     * @param convertView          instance of previously set row view
     * @param parent               instance of parent view
     * @param sollatekFFAModel instance of SollatekFFAModel
     *                             which serves as model
     * @return instance of newly updated row view
     */
    public synchronized View getView(final LayoutInflater inflater,
                                     final int position, View convertView, ViewGroup parent, SollatekFFAModel sollatekFFAModel) {
        // Synchronized on this instance, so binding one row never overlaps another bind or a
        // second call on the same object.
        SollatekEmdViewHolder viewHolder = null;
        if (convertView == null) {
            /**
             * Get new instance of row view
             */
            convertView = inflater.inflate(R.layout.sollatek_emd_parameter_item_layout,parent,false);
            /**
             * Create new instance of SollatekEmdViewHolder and
             * set created view in it
             */
            viewHolder = new SollatekEmdViewHolder(convertView);
            /**
             * Set view holder in view as a tag
             */
            convertView.setTag(viewHolder);
        } else {
            /**
             * Get already set view holder
             */
            viewHolder = (SollatekEmdViewHolder) convertView.getTag();
        }

        /**
         * Bind on click event in row view
         */
        viewHolder.sollatekEmdRootLayout.setOnClickListener(this);
        // The model records the position it was last bound at, so the click callback receives that
        // position inside the model.
        sollatekFFAModel.setPosition(position);
        /**
         * Set model in row view to retrieve later
         */
        viewHolder.sollatekEmdRootLayout.setTag(sollatekFFAModel);
        /**
         * Set Sollatek's EMD related parameter count
         */
        viewHolder.txtSollatekEmdCount.setText(String.valueOf(position + 1));

        /**
         * Set Sollatek's EMD related parameter name
         */
        String parameterName =sollatekFFAModel.getOperationName();
        // A null or empty unit leaves the name as it is.
        if(!TextUtils.isEmpty(sollatekFFAModel.getUnit())) {
            // The first five units are trimmed and compared ignoring case; "%", "HH:MM" and
            // "mm:ss" are compared ignoring case without trimming.
            if (sollatekFFAModel.getUnit().trim().equalsIgnoreCase("Deg C")) {
                // "Deg C" is replaced by the localized Celsius string rather than shown as
                // written.
                parameterName =sollatekFFAModel.getOperationName() + " (" + context.getResources().getString(R.string.celsius) + ")";
            } else if (sollatekFFAModel.getUnit().trim().equalsIgnoreCase("Seconds")) {
                parameterName =sollatekFFAModel.getOperationName() + " (Seconds)";
            } else if (sollatekFFAModel.getUnit().trim().equalsIgnoreCase("Minutes")) {
                parameterName =sollatekFFAModel.getOperationName() + " (Minutes)";
            } else if (sollatekFFAModel.getUnit().trim().equalsIgnoreCase("Hours")) {
                parameterName =sollatekFFAModel.getOperationName() + " (Hours)";
            } else if (sollatekFFAModel.getUnit().trim().equalsIgnoreCase("Volt RMS")) {
                parameterName =sollatekFFAModel.getOperationName() + " (Volt RMS)";
            } else if (sollatekFFAModel.getUnit().equalsIgnoreCase("%")) {
                // A "%" unit adds nothing to the name.
                parameterName =sollatekFFAModel.getOperationName();
            } else if (sollatekFFAModel.getUnit().equalsIgnoreCase("HH:MM")) {
                // The time-format units are appended without a space, and "mm:ss" is shown in
                // upper case.
                parameterName =sollatekFFAModel.getOperationName() + "(HH:MM)";
            } else if (sollatekFFAModel.getUnit().equalsIgnoreCase("mm:ss")) {
                parameterName =sollatekFFAModel.getOperationName() + "(MM:SS)";
            }

            else {
                // Any unit not listed leaves the name as it is.
                parameterName =sollatekFFAModel.getOperationName();
            }
        }else {
            parameterName =sollatekFFAModel.getOperationName();
        }
        viewHolder.txtSollatekEmdParameter.setText(parameterName);

        // A null or empty value shows "-".
        if(!TextUtils.isEmpty(sollatekFFAModel.getOperationValue())){
            viewHolder.txtSollatekEmdParameterValue.setText(sollatekFFAModel.getOperationValue());
        }else{
            viewHolder.txtSollatekEmdParameterValue.setText("-");
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Only the root layout with a model tag is handled, and the tag is expected to be a
        // SollatekFFAModel.
        if (view.getTag() != null && view.getId() == R.id.sollatekEmdRootLayout) {
            /**
             * Get model from view
             */
            SollatekFFAModel sollatekFFAModel = (SollatekFFAModel) view.getTag();
            if (sollatekFFAModel != null) {
                // Without a listener the click is ignored.
                if (onSollatekEmdRowClick != null) {
                    onSollatekEmdRowClick.onSollatekEmdRowClicked(sollatekFFAModel);
                }

            }
        }
    }

    /**
     * Private inner class which act as a view holder for row view
     */
    private class SollatekEmdViewHolder {
        /**
         * Instance of TextView to show item count
         */
        TextView txtSollatekEmdCount;
        /**
         * Instance of TextView to show parameter name
         */
        TextView txtSollatekEmdParameter;
        /**
         * Instance of TextView to show parameter value
         */
        TextView txtSollatekEmdParameterValue;
        /**
         * Instance of LinearLayout which is a root layout in EMD row view
         */
        LinearLayout sollatekEmdRootLayout;


        /**
         * Row view holder constructor
         *
         * @param view inflated row view
         */
        public SollatekEmdViewHolder(View view) {
            txtSollatekEmdCount = (TextView) view.findViewById(R.id.txtSollatekEmdCount);
            txtSollatekEmdParameter = (TextView) view.findViewById(R.id.txtSollatekEmdParameter);
            txtSollatekEmdParameterValue = (TextView) view.findViewById(R.id.txtSollatekEmdParameterValue);
            sollatekEmdRootLayout = (LinearLayout) view.findViewById(R.id.sollatekEmdRootLayout);
        }
    }

    /**
     * Used to send callback when user clicks
     * a parameter row in the list
     */
    public interface OnSollatekEmdRowClick {

        /**
         * Used to pass user clicked row instance to the listener.
         *
         * @param sollatekFFAModel instance of SollatekFFAModel which serves as model
         *                         against each ffa file parameter
         */
        void onSollatekEmdRowClicked(SollatekFFAModel sollatekFFAModel);
    }
}
