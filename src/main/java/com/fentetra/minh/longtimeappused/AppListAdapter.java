/*
 * Binds AppInfo entries to a list row layout, showing each app's label, icon, formatted size and
 * last-used text. Rows are recycled: a new row is inflated only when the list offers none, and its
 * ViewHolder is kept in the view's tag so later binds skip the view lookups.
 */
package com.fentetra.minh.longtimeappused;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetra.cleaner.R;
import com.fentetra.minh.support.SizeFormatter;

import java.util.ArrayList;

public class AppListAdapter extends ArrayAdapter {
    Activity activity = null;
    int layoutResId;
    /**
     * The same list given to the superclass, which counts rows from it while getView reads rows
     * from it by position.
     */
    ArrayList<AppInfo> items = null;

    public AppListAdapter (Activity activity, int layoutResId, ArrayList<AppInfo> items){
        super(activity,layoutResId,items);
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            row = layoutInflater.inflate(layoutResId,null);

            holder = new ViewHolder(row);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        String appName = items.get(position).getAppName();
        Drawable icon = items.get(position).getIcon();
        long size = items.get(position).getSize();
        // Null unless set beforehand; OldApp gives every app a value before building this adapter.
        String time = items.get(position).getLastUsed();

        holder.name.setText(appName);
        holder.icon.setImageDrawable(icon);
        holder.size.setText(SizeFormatter.formatSize(size));
        holder.time.setText(time);

        return row;
    }

    /**
     * Caches the four child views of one row, looked up once when the row is inflated.
     */
    class ViewHolder {
        TextView name;
        ImageView icon;
        TextView size;
        TextView time;

        ViewHolder(View row) {
            icon = (ImageView) row.findViewById(R.id.icon);
            name = (TextView) row.findViewById(R.id.name);
            size = (TextView) row.findViewById(R.id.size);
            time = (TextView) row.findViewById(R.id.time);

        }
    }
}
