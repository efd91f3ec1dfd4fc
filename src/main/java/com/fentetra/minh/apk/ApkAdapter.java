/*
 * Binds a shared list of APK entries to list rows that show an icon, a name, a formatted size, the
 * install status and a selection mark. Tapping a row's touch area flips that entry's selection,
 * redraws the list and sends a local DeleteApk broadcast, so the hosting screen can update its
 * delete button. A local Detect receiver, registered at construction, flips the install status of
 * entries whose package was installed or removed. The adapter shares the list object with its
 * owner, so changes show on both sides.
 */
package com.fentetra.minh.apk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetra.cleaner.R;
import com.fentetra.minh.support.SizeFormatter;

import java.util.ArrayList;

public class ApkAdapter extends ArrayAdapter {

    Activity activity;
    ArrayList<ApkItem> items;
    int layoutId;

    public ApkAdapter(Activity activity, int layoutId, ArrayList<ApkItem> items) {
        super(activity, layoutId, items);
        this.activity = activity;
        this.layoutId = layoutId;
        this.items = items;
        // Field initializers run before this constructor body, so detectApk is already assigned
        // here; unregistering it is left to the owning activity.
        LocalBroadcastManager.getInstance(activity).registerReceiver(detectApk, new IntentFilter("Detect"));
    }

    // Updates the install status of the rows of a package when it is installed or removed
    BroadcastReceiver detectApk = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any detect value other than install counts as removal.
            String detect = intent.getStringExtra("detect");
            String packageNameSelectedApp = intent.getStringExtra("packageName");
            // All entries with the package name are updated, since several APK files can carry the
            // same package.
            for (ApkItem item : items) {
                if (item.getPackageName().compareTo(packageNameSelectedApp) == 0) {
                    if (detect.compareTo("install") == 0) {
                        item.setInstalled(true);
                    } else {
                        item.setInstalled(false);
                    }
                }
            }
            // Redraws even when no entry matched.
            notifyDataSetChanged();
        }
    };

    /**
     * Caches the row's child views so recycled rows skip repeated lookups.
     */
    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView size;
        TextView installStatus;
        ImageView deleteCheck;
        TextView touchArea;

        ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            size = (TextView) view.findViewById(R.id.size);
            installStatus = (TextView) view.findViewById(R.id.checkInstall);
            deleteCheck = (ImageView) view.findViewById(R.id.checkDelete);
            touchArea = (TextView) view.findViewById(R.id.touch);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        ViewHolder viewHolder = null;
        // A fresh row is inflated only when there is no recycled view; the holder is stored in its
        // tag and read back on reuse.
        if (itemView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            itemView = inflater.inflate(layoutId, null);
            viewHolder = new ViewHolder(itemView);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }
        Drawable icon = items.get(position).getIcon();
        String name = items.get(position).getName();
        long size = items.get(position).getSize();
        viewHolder.icon.setImageDrawable(icon);
        viewHolder.name.setText(name);
        viewHolder.size.setText(SizeFormatter.formatSize(size));
        if (items.get(position).isInstalled()) {
            viewHolder.installStatus.setText(" " + activity.getString(R.string.installed));
            viewHolder.installStatus.setTextColor(activity.getResources().getColor(R.color.installed));
        } else {
            viewHolder.installStatus.setText(" " + activity.getString(R.string.notinstall));
            viewHolder.installStatus.setTextColor(activity.getResources().getColor(R.color.notinstall));
        }

        // The selection state is captured when the row is bound. The click handler toggles from
        // this value, and the redraw it triggers rebinds the row with the new one.
        final boolean checked = items.get(position).isChecked();
        if (checked) {
            viewHolder.deleteCheck.setBackgroundResource(R.drawable.ic_check);
        } else {
            viewHolder.deleteCheck.setBackgroundResource(R.drawable.ic_check_not_check);
        }
        viewHolder.touchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checked) {
                    items.get(position).setChecked(false);
                } else {
                    items.get(position).setChecked(true);
                }
                notifyDataSetChanged();
                // Carries no data; receivers recount the selection from the list themselves.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("DeleteApk"));
            }
        });

        return itemView;
    }
}
