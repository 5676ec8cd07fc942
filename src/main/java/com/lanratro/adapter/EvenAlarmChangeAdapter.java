/*
 * Shows one ListView that mixes section headers with title/value rows. Each Item reports
 * isSection(), and getView casts it to HeaderSection or EventAlarmChangeModel and inflates the
 * matching layout. The constructor stores the caller's list as-is, so addHeader and clearDevices
 * change that same list object and then ask the view to redraw.
 */
package com.lanratro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanratro.listener.Item;
import com.lanratro.main.R;
import com.lanratro.model.EventAlarmChangeModel;
import com.lanratro.model.HeaderSection;

import java.util.ArrayList;

public class EvenAlarmChangeAdapter extends BaseAdapter {
    private Context mcontext;
    private LayoutInflater layoutInflater;
    /**
     * Starts empty, but the constructor replaces it with the caller's list.
     */
    private ArrayList<Item> mListValues = new ArrayList<Item>();


    public EvenAlarmChangeAdapter(Context context, ArrayList<Item> items) {
        mcontext = context;
        layoutInflater = (LayoutInflater)mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListValues=items;
    }

    public void addHeader(HeaderSection headersection) {
        mListValues.add(headersection);
        notifyDataSetChanged();
    }

    public void clearDevices() {
        mListValues.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListValues.size();
    }

    @Override
    public Object getItem(int id) {
        return mListValues.get(id);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh view is inflated on every call and the recycled view is ignored, which keeps a
        // header layout from being reused for a parameter row or the other way round.
        Item item = mListValues.get(i);
        if (item != null) {
            if (item.isSection()) {
                HeaderSection hdrView = (HeaderSection) item;
                view = layoutInflater.inflate(R.layout.inflate_listview_header, null);
                TextView textView = (TextView) view.findViewById(R.id.textheader);
                textView.setText(hdrView.getTitle());
                // Header views are tagged with the string "header"; parameter rows get no tag.
                view.setTag("header");

            } else {
                EventAlarmChangeModel item1 = (EventAlarmChangeModel) item;
                view = layoutInflater.inflate(R.layout.inflate_listview_parameter, null);
                TextView paraHdrView = (TextView) view.findViewById(R.id.inflate_device_list_txt_paramName);
                TextView paraValView = (TextView) view.findViewById(R.id.inflate_device_list_txt_paramValue);
                paraHdrView.setText(item1.getTitle());
                paraValView.setText(item1.getValue());

            }
        }
        // If the item is null, whatever view was passed in is returned unchanged.
        return view;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
