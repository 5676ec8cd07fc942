/*
 * Builds and recycles list rows that show a parameter's 1-based index, command name and value, and
 * routes taps on a row to a listener supplied by the caller. getView reuses a holder stored in the
 * view's tag and attaches the parameter model to the row's root layout. onClick reads that model
 * back from the tag and either shows a read-only toast or forwards the model to
 * OnGBRRowViewClicked.
 */
package com.lanratro.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratro.main.R;
import com.lanratro.model.GBRParameterModel;

public class GBRRowView implements View.OnClickListener {

    private Context context;
    private OnGBRRowViewClicked onGBRRowViewClicked;

    public GBRRowView(Context context, OnGBRRowViewClicked onGBRRowViewClicked) {
        this.context = context;
        this.onGBRRowViewClicked = onGBRRowViewClicked;
    }

    /**
     * Follows the adapter recycling pattern: a null view is inflated once and given a holder, and
     * later calls reuse that holder. It also records the position on the model, which changes the
     * caller's object. Position 0 is displayed as "1".
     */
    public synchronized View getView(int position, LayoutInflater inflater, View view, ViewGroup parent, GBRParameterModel parameterModel) {

        View itemView = view;
        GBRViewHolder gbrViewHolder;
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.sollatek_emd_parameter_item_layout, parent, false);
            gbrViewHolder = new GBRViewHolder(itemView);
            itemView.setTag(gbrViewHolder);
        } else {
            gbrViewHolder = (GBRViewHolder) itemView.getTag();
        }
        parameterModel.setPosition(position);
        gbrViewHolder.txtSollatekEmdCount.setText("" + (position + 1));
        gbrViewHolder.txtSollatekEmdParameter.setText(parameterModel.getCommandName());
        gbrViewHolder.txtSollatekEmdParameterValue.setText(parameterModel.getValue());
        // onClick reads back the model stored here, so a tap acts on the row's current item even
        // after the row has been recycled.
        gbrViewHolder.sollatekEmdRootLayout.setTag(parameterModel);
        gbrViewHolder.sollatekEmdRootLayout.setOnClickListener(this);
        return itemView;
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() == null)
            return;
        switch (view.getId()) {
            case R.id.sollatekEmdRootLayout:
                GBRParameterModel gbrParameterModel = (GBRParameterModel) view.getTag();
                // A row with no operation type ignores the tap. Only "ReadOnly", in any letter
                // case, shows the toast; every other type is forwarded to the listener when one is
                // set.
                if (gbrParameterModel == null || TextUtils.isEmpty(gbrParameterModel.getOperationType()))
                    return;
                if (gbrParameterModel.getOperationType().equalsIgnoreCase("ReadOnly")) {
                    Toast.makeText(context, context.getString(R.string.gbr_read_only_parameters), Toast.LENGTH_SHORT).show();
                } else {
                    if (onGBRRowViewClicked != null)
                        onGBRRowViewClicked.onRowClicked(gbrParameterModel);
                }
                break;
        }
    }

    public interface OnGBRRowViewClicked {
        void onRowClicked(GBRParameterModel gbrParameterModel);
    }

    /**
     * Caches the four views once per inflated row, so recycled rows skip repeated findViewById
     * lookups.
     */
    public class GBRViewHolder {
        TextView txtSollatekEmdCount, txtSollatekEmdParameter, txtSollatekEmdParameterValue;
        LinearLayout sollatekEmdRootLayout;

        public GBRViewHolder(View view) {
            txtSollatekEmdCount = (TextView) view.findViewById(R.id.txtSollatekEmdCount);
            txtSollatekEmdParameter = (TextView) view.findViewById(R.id.txtSollatekEmdParameter);
            txtSollatekEmdParameterValue = (TextView) view.findViewById(R.id.txtSollatekEmdParameterValue);
            sollatekEmdRootLayout = (LinearLayout) view.findViewById(R.id.sollatekEmdRootLayout);
        }
    }
}
