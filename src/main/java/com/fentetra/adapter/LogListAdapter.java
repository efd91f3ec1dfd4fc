/*
 * Binds a list of LogItem SMS records to rows that show a contact name or number, a formatted
 * time, the message body, a direction icon and a checkbox. Rows are reused through a view holder
 * kept in each row's tag. Toggling a checkbox writes the item's checked flag and posts message 1
 * to the supplied handler, so the owner can react to the changed selection.
 */
package com.fentetra.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetra.PaddyApplication;
import com.fentetra.cleaner.R;
import com.fentetra.model.LogItem;
import com.fentetra.util.ContactNameLookup;
import com.fentetra.util.DateFormatter;

import java.util.List;

public class LogListAdapter extends ArrayAdapter<LogItem> {

	Activity activity = null;
	List<LogItem> items = null;

	static class LogViewHolder {
		ImageView icon = null;
		TextView name;
        TextView time;
        TextView content;
		CheckBox checkBox;
	}
	LogViewHolder holder;

    private Handler handler;

	/**
	 * The same list goes to ArrayAdapter and into items, so getCount and getItem read one
	 * collection.
	 */
	public LogListAdapter(Activity activity, List<LogItem> objects, Handler handler) {
		super(activity, R.layout.list_item_log_sms, objects);
		this.activity = activity;
		this.items = objects;
        this.handler = handler;
	}

	public int getCount() {
		return items.size();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A row is inflated only when no recycled view exists, and its holder is stored in the tag
		// so that reused rows skip the findViewById lookups.
		if (view == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			LogViewHolder newHolder = new LogViewHolder();
			view = inflater.inflate(R.layout.list_item_log_sms, null);
			newHolder.icon = (ImageView) view.findViewById(R.id.item_getsmslog);
			newHolder.name = (TextView) view.findViewById(R.id.text_name_getcalllog);
			newHolder.time = (TextView) view.findViewById(R.id.text_time_getcalllog);
            newHolder.content = (TextView) view.findViewById(R.id.tvContent);
            newHolder.name.setTypeface(PaddyApplication.typefaceRegular);
            newHolder.time.setTypeface(PaddyApplication.typefaceRegular);
			newHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox_getcalllog);
            view.setTag(newHolder);
		} else {
			holder = (LogViewHolder) view.getTag();
		}


        // When the contact lookup returns no name, the raw number is shown instead.
        String name = ContactNameLookup.getNameByNumber(activity, items.get(position).number);
        LogViewHolder holder = (LogViewHolder) view.getTag();
        if(name == null) {
            holder.name.setText("" + items.get(position).number);
        } else {
            holder.name.setText(name);
        }

        holder.time.setText(DateFormatter.format(items.get(position).time));
        holder.content.setText("" + items.get(position).content);

        holder.checkBox.setChecked(getItem(position).checked);
        // A new listener is attached on every bind so that it captures this position, not the
        // position the recycled row first showed.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getItem(position).checked = holder.checkBox.isChecked();
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });

		// Inbox messages get one icon, and every other type gets the second.
		if (items.get(position).type == Telephony.Sms.MESSAGE_TYPE_INBOX){
            holder.icon.setImageResource(R.drawable.ic_sms_type1);
        } else {
            holder.icon.setImageResource(R.drawable.ic_sms_type2);
        }

		holder.checkBox.setTag(getItem(position));
		return view;
	}
}
