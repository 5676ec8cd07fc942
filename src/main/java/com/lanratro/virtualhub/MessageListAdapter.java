/*
 * Renders each Message of a backing list as a row built from the message_list_item layout, showing
 * its source, its date formatted by Utils and its text. getView reuses a recycled row when one is
 * passed in and otherwise inflates a new one without attaching it. It then looks up the three text
 * views on that row and fills them from the item at that position.
 */
package com.lanratro.virtualhub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanratro.main.R;
import com.zendeto.androidlelibrary.Utils;

import java.util.ArrayList;

public class MessageListAdapter extends ArrayAdapter<Message> {

	private TextView message;
	private TextView messageDate;
	private TextView messageSource;

	public MessageListAdapter(ArrayList<Message> messages, Context context) {
		// Resource id 0 goes to ArrayAdapter because getView is overridden and inflates its own
		// layout.
		super(context, 0, messages);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.message_list_item, parent, false);
		}
		messageSource = (TextView) convertView
				.findViewById(R.id.message_source);
		messageDate = (TextView) convertView.findViewById(R.id.message_date);
		message = (TextView) convertView.findViewById(R.id.message);

		Message messageObj = getItem(position);

		messageSource.setText(messageObj.getSource());
		messageDate.setText(Utils.getLogDateToString(messageObj.getDate()));
		message.setText(messageObj.getMessage());

		return convertView;
	}
}
