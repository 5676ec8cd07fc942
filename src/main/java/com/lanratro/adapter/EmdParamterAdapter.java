/*
 * Feeds a ListView with EmdModel rows, using the list passed to the constructor directly as the
 * backing data. getView fills each row with a 1-based counter, the operation name and the display
 * value. Rows are recycled through a ViewHolder kept in each view's tag, so a reused view skips
 * the inflate and the lookups.
 */
package com.lanratro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanratro.main.R;
import com.lanratro.model.EmdModel;

import java.util.ArrayList;

public class EmdParamterAdapter extends BaseAdapter {

    /**
     * Caches the three TextViews of one row, so findViewById runs only when that row is first
     * inflated.
     */
    static class ViewHolder {
        TextView operationCount;
        TextView operationName;
        TextView operationValue;
    }

    /**
     * Reassigned on every getView call to the holder of the row being bound, so it only means
     * something during that call.
     */
    ViewHolder holder;

    private Context mcontext = null;
    private LayoutInflater layoutInflater = null;
    private ArrayList<EmdModel> arrListOfEmdParamter = null;

    public EmdParamterAdapter(Context context, ArrayList<EmdModel> emdparamdetails) {
        super();
        this.mcontext = context;
        this.arrListOfEmdParamter = emdparamdetails;
        layoutInflater = LayoutInflater.from(mcontext);

    }

    @Override
    public int getCount() {
        return arrListOfEmdParamter.size();
    }

    @Override
    public Object getItem(int position) {
        return arrListOfEmdParamter.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so an item's id changes if it moves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent means the layout root's params are not resolved against
            // the list.
            convertView = layoutInflater.inflate(R.layout.inflate_emd_parameter, null);
            holder = new ViewHolder();

            holder.operationCount = (TextView) convertView.findViewById(R.id.inflate_emd_paramterpostion);
            holder.operationName = (TextView) convertView.findViewById(R.id.inflate_emd_paramtername);
            holder.operationValue = (TextView) convertView.findViewById(R.id.inflate_emd_paramtervalue);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (arrListOfEmdParamter != null && arrListOfEmdParamter.size() > 0) {
            EmdModel emdModel = arrListOfEmdParamter.get(position);
            // Shows the 1-based row number, so position 0 reads "1"; adding an empty string turns
            // the int into text.
            holder.operationCount.setText(position+1+"");
            holder.operationName.setText(emdModel.getOperationName());
            // Concatenating with "" turns the display value into text whatever its declared type.
            holder.operationValue.setText(""+emdModel.getDisplayValue());
        }
        return convertView;
    }
}
