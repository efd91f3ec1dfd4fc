/*
 * Backs a list of call-log entries. Each row shows the contact name, or the number when there is
 * no name, an icon chosen by call type, the formatted timestamp and a checkbox. Rows reuse a
 * CallLogHolder kept in the view's tag. A checkbox tap writes the checked state back to its
 * CallLogItem and sends a message with what=1 to the handler.
 */
package com.fentetra.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetra.PaddyApplication;
import com.fentetra.cleaner.R;
import com.fentetra.model.CallLogItem;
import com.fentetra.util.DateFormatter;

import java.util.List;

@SuppressLint("DefaultLocale")
public class CallLogAdapter extends ArrayAdapter<CallLogItem> {
	/**
	 * Assigned only for recycled rows; getView binds through the local holder read from the tag.
	 */
	CallLogHolder holder;
	List<CallLogItem> calls;
	Activity  activity;

	private Handler handler;

	public CallLogAdapter(Activity activity, List<CallLogItem> calls, Handler handler) {
		super(activity, R.layout.list_item_log_call, calls);
		this.activity = activity;
		this.calls = calls;
		this.handler = handler;

	}
	@Override
	public int getCount() {
		// The count comes straight from the list passed to the constructor.
		return calls.size();
	}	
	
	static class CallLogHolder {
		ImageView iconView = null;
		TextView nameView;
		TextView timeView;
		CheckBox checkBox;
	}
	@SuppressLint("ViewHolder") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			LayoutInflater inflater = activity.getLayoutInflater();
			CallLogHolder newHolder = new CallLogHolder();
			convertView = inflater.inflate(R.layout.list_item_log_call, null);
			newHolder.iconView = (ImageView) convertView.findViewById(R.id.item_getcalllog);
			newHolder.nameView = (TextView) convertView.findViewById(R.id.text_name_getcalllog);
			newHolder.timeView = (TextView) convertView.findViewById(R.id.text_time_getcalllog);
			newHolder.nameView.setTypeface(PaddyApplication.typefaceRegular);
			newHolder.timeView.setTypeface(PaddyApplication.typefaceRegular);
			newHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_getcalllog);
			convertView.setTag(newHolder);
		}else {
			holder = (CallLogHolder) convertView.getTag();
		}
		// Read from the tag for both new and recycled rows, so one binding path serves both.
		final CallLogHolder holder = (CallLogHolder) convertView.getTag();
		// A call with no stored name shows its number instead.
		if (calls.get(position).name == null) {
			 holder.nameView.setText(calls.get(position).number);
		}else {
			 holder.nameView.setText(calls.get(position).name);
		}
		
		// Only incoming, outgoing and missed types set an icon.
		if (calls.get(position).callType == CallLog.Calls.INCOMING_TYPE) {
			holder.iconView.setImageResource(R.drawable.ic_call_log_type1);
		}else if (calls.get(position).callType == CallLog.Calls.OUTGOING_TYPE) {
			holder.iconView.setImageResource(R.drawable.ic_call_log_type2);
		}else if (calls.get(position).callType == CallLog.Calls.MISSED_TYPE) {
			holder.iconView.setImageResource(R.drawable.ic_call_log_type3);
		}

		holder.timeView.setText(DateFormatter.format(calls.get(position).timestamp));
		holder.checkBox.setChecked(getItem(position).checked);
		// An OnClickListener, unlike a checked-change listener, does not fire when setChecked runs
		// during binding, so only user taps update the item.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getItem(position).checked = holder.checkBox.isChecked();
				Message message = new Message();
				message.what = 1;
				// Needs a non-null handler; the message carries only what=1.
				handler.sendMessage(message);
			}
		});

		// The tag keeps the row's CallLogItem on the checkbox.
		holder.checkBox.setTag(getItem(position));
		return convertView;
	}
	
}
