/*
 * Shows apps as RecyclerView rows with an icon, a label, a memory size and a checkbox, and keeps
 * each AppItem's checked flag in step with its box. The owner fills the list through setItems or
 * empties it with clearItems. Every checkbox change posts message 1 to the handler when one was
 * given. Unchecking a row also offers to add the app to a semicolon-separated whitelist in the
 * default shared preferences, and on confirmation the row is dropped.
 */
package com.fentetra.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetra.app.AppItem;
import com.fentetra.cleaner.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProcessListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<AppItem> items = new ArrayList<>();
	private Activity activity = null;
    private Handler handler;

    public enum SortKey {
        APP_NAME, MEMORY_SIZE
    }

    public ProcessListAdapter(Handler handler, Activity activity) {
		// Stable ids come from getItemId, which uses each item's hashCode, so RecyclerView can
		// match rows across changes.
		setHasStableIds(true);
        this.handler = handler;
        this.activity = activity;
	}

    public void clearItems() {
        int itemCount = items.size();
        if (itemCount > 0) {
            // Removing index 0 itemCount times empties the list, and one range notification then
            // covers every removed row.
            for (int i = 0; i < itemCount; i++) {
                items.remove(0);
            }
            notifyItemRangeRemoved(0, itemCount);
        }
    }

    public void setItems(Context context, List<AppItem> items, SortKey sortKey, String type) {
        this.items = items;
    }

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
        AppItem item = items.get(position);
		return item != null ? item.hashCode() : 0;
	}

	@Override
	public int getItemViewType(int position) {
        // Only one row type exists, and onCreateViewHolder builds a holder only for type 1.
        return 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ProcessViewHolder) {
            AppItem item = items.get(position);
            ((ProcessViewHolder)holder).setIcon(item.icon);
            ((ProcessViewHolder)holder).setName(item.label);
            ((ProcessViewHolder)holder).setKey(item.packageName);
            ((ProcessViewHolder)holder).setSize(item.memorySize);
            ((ProcessViewHolder)holder).setChecked(item.checked);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		switch (viewType) {
		case 1:
			holder = new ProcessViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_process, parent, false));
            break;
		}
		return holder;
	}
	
	public class ProcessViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        private String key;
		private TextView name;
		private TextView size;
		private ImageView icon;
		private CheckBox killBox;

		public ProcessViewHolder(View view) {
			super(view);
			icon = (ImageView) view.findViewById(R.id.app_icon);
			name = (TextView) view.findViewById(R.id.app_name);
			size = (TextView) view.findViewById(R.id.app_size);
			killBox = (CheckBox) view.findViewById(R.id.cbKill);

			view.setOnClickListener(this);
			killBox.setOnCheckedChangeListener(this);
		}

		public void setSize(long bytes) {
            size.setText(Formatter.formatShortFileSize(size.getContext(), bytes));
		}

		public void setIcon(Drawable icon) {
			this.icon.setImageDrawable(icon);
		}

		public void setName(String appName) {
			name.setText(appName);
		}

		public void setChecked(boolean checked) {
			// The listener is detached during binding, so setting the state of a recycled box does
			// not run onCheckedChanged and trigger the whitelist dialog or the handler message.
			killBox.setOnCheckedChangeListener(null);
			killBox.setChecked(checked);
			killBox.setOnCheckedChangeListener(this);
		}

        public void setKey(String key) { this.key = key; }

		@Override
		public void onClick(View view) {
		}

		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			Log.e(">>>>>", items.get(getAdapterPosition()).label);
			// Unchecking asks whether to whitelist the app, while checking only records the flag
			// below.
			if(!isChecked) {
                final AppItem item = items.get(getAdapterPosition());

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(String.format(activity.getString(R.string.addToWhitelist), item.label));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
                        SharedPreferences.Editor edit = pref.edit();
                        String whiteList = pref.getString("white_list", "");
                        StringBuilder sb = new StringBuilder(whiteList);
                        // The stored value is split on ";" and the name is appended with a
                        // trailing ";" only when it is absent. For example, "a;b;" with name "c"
                        // becomes "a;b;c;", while name "a" leaves it unchanged.
                        if (!Arrays.asList(whiteList.split(";")).contains(item.name)) {
                            sb.append(item.name + ";");
                        }
                        edit.putString("white_list", sb.toString());
                        edit.commit();
                        // The position is read when OK is pressed, not when the box was unchecked.
                        int position = getAdapterPosition();
                        items.remove(position);
                        notifyItemRemoved(position);
                    }
                });
                builder.setNegativeButton("Cancel", null);
                builder.show();
            }
            // The flag is stored at once, before the dialog is answered, so an unchecked item
            // stays unchecked even if the user cancels.
            items.get(getAdapterPosition()).checked = isChecked;
            if(handler != null) {
                handler.sendEmptyMessage(1);
            }
		}
	}
}
