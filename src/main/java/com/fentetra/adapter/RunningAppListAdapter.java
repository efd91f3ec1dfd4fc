/*
 * Binds each AppItem of the list it was given to a row showing the label, the icon and a check
 * image, and turns taps on that image into changes of the same list. Tapping an unchecked app just
 * checks it. Tapping a checked app asks whether to add it to the white list kept in default
 * preferences under "white_list": OK stores it and drops the row, and Cancel only unchecks it. The
 * list is the same object the caller passed in, so rows removed here are also gone from the
 * caller's list.
 */
package com.fentetra.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetra.app.AppItem;
import com.fentetra.cleaner.R;

import java.util.Arrays;
import java.util.List;

public class RunningAppListAdapter extends ArrayAdapter {
	int layoutId;
	List<AppItem> items = null;
	Activity activity = null;

	public RunningAppListAdapter(Activity activity, int layoutId, List<AppItem> objects) {
		super(activity, layoutId, objects);
		this.activity = activity;
		this.layoutId = layoutId;
        this.items = objects;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

        AppViewHolder appViewHolder = null;
		// A new row is inflated once and its views are looked up once, then kept in the tag;
		// recycled rows reuse that holder instead of calling findViewById again.
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(layoutId, null);
            appViewHolder = new AppViewHolder(convertView);
            convertView.setTag(appViewHolder);
		}else {
            appViewHolder = (AppViewHolder) convertView.getTag();
		}

		final String name = items.get(position).label;
		Drawable icon = items.get(position).icon;

		appViewHolder.name.setText(name);
        appViewHolder.icon.setImageDrawable(icon);

		// The checked state is read once, at bind time. The listener below acts on this captured
		// value and on the captured position, so the row must be rebound with notifyDataSetChanged
		// after each change.
		final boolean selected = items.get(position).selected;
		if (selected) {
            appViewHolder.killBox.setBackgroundResource(R.drawable.ic_check);
		} else {
            appViewHolder.killBox.setBackgroundResource(R.drawable.ic_check_not_check);
		}

        appViewHolder.killBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                if(selected) {
                    final AppItem item = items.get(position);

                    AlertDialog.Builder b = new AlertDialog.Builder(activity);
                    b.setMessage(String.format(activity.getString(R.string.addToWhitelist), item.label));
                    b.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
                            SharedPreferences.Editor edit = pref.edit();
                            String whiteList = pref.getString("white_list", "");
                            StringBuilder sb = new StringBuilder(whiteList);
                            // Stored entries are split on ";" and matched exactly, so a name is
                            // appended only once: "a;b;" with name c becomes "a;b;c;", and with
                            // name b it stays "a;b;".
                            if (!Arrays.asList(whiteList.split(";")).contains(item.name)) {
                                sb.append(item.name + ";");
                            }
                            edit.putString("white_list", sb.toString());
                            // commit() writes synchronously, so the white list is stored before
                            // the row is removed and the list is redrawn.
                            edit.commit();
                            items.remove(position);
                            notifyDataSetChanged();
                        }
                    });

                    b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            items.get(position).selected = false;
                            notifyDataSetChanged();
                        }
                    });
                    b.show();
                } else {
                    items.get(position).selected = true;
                }
				// Runs as soon as the tap is handled, before any dialog button is pressed; in the
				// unchecked case this call is what redraws the row as checked.
				notifyDataSetChanged();
			}
		});
        return convertView;
	}

    class AppViewHolder {
        ImageView icon;
        TextView name;
        ImageView killBox;

        AppViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.app_icon);
            name = (TextView) view.findViewById(R.id.app_name);
            killBox = (ImageView) view.findViewById(R.id.cbKill);
        }
    }
}
