/*
 * Binds one group row of an FFA group list without being an Android adapter itself. The caller
 * passes its own LayoutInflater, the recycled view, the parent and the group name. getView
 * inflates the row once and caches its name label, expand icon and container in a view holder
 * stored as the tag. It then writes the group name into the label.
 */
package com.lanratro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanratro.main.R;

public class FFAParentAdapter {

    private Context context = null;

    /**
     * Listener supplied at construction for selecting a group by its name.
     */
    private OnFFAGroupSelect onFFAGroupSelect;
    public interface OnFFAGroupSelect {
        void OnFFAGroupSelected(String ffaGroupName);
    }

    private class FFAParentViewHolder {

        private TextView txtFFAGroupName;
        private LinearLayout linearLayoutForFFAGroup;
        private ImageView imgCollapseExpand;

    }

    public FFAParentAdapter(Context c, OnFFAGroupSelect onFFAGroupSelect) {

        context = c;
        this.onFFAGroupSelect = onFFAGroupSelect;

    }

    /**
     * Synchronized on the adapter instance, so two threads cannot bind rows through the same
     * adapter at once.
     */
    public synchronized View getView(LayoutInflater _layoutInflater,
                                     final int groupPosition,
                                     View convertView, ViewGroup parent, String strFfaGroupName) {

        FFAParentViewHolder ffaParentViewHolder = null;


        if (convertView == null) {
            ffaParentViewHolder = new FFAParentViewHolder();
            convertView = _layoutInflater.inflate(R.layout.sollatek_emd_parameter_item_layout, parent, false);

            ffaParentViewHolder.txtFFAGroupName = (TextView) convertView.
                    findViewById(R.id.txtFFAGroupName);

            ffaParentViewHolder.imgCollapseExpand = (ImageView) convertView.
                    findViewById(R.id.imgCollapseExpand);

            ffaParentViewHolder.linearLayoutForFFAGroup = (LinearLayout) convertView.
                    findViewById(R.id.linearLayoutForFFAGroup);

            convertView.setTag(ffaParentViewHolder);

        } else {
            // A recycled view must carry the FFAParentViewHolder tag set above; any other tag
            // fails the cast.
            ffaParentViewHolder = (FFAParentViewHolder) convertView.getTag();
        }

        final FFAParentViewHolder finalFfaParentViewHolder = ffaParentViewHolder;
        finalFfaParentViewHolder.linearLayoutForFFAGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        // The name is written on every call, so a recycled row shows the group it is now bound to.
        finalFfaParentViewHolder.txtFFAGroupName.setText(strFfaGroupName);


        return convertView;
    }


}
