/*
 * Shows installed apps in a RecyclerView, one row per AppInfo with its icon, name and a checkbox.
 * The adapter keeps the caller's list rather than a copy. Toggling a checkbox writes the new state
 * to that AppInfo's selected flag and sends an empty message with what=1 to the handler, so the
 * owner can react, for example by recounting. Tapping a row opens the system app-details screen
 * for that row's package.
 */
package com.fentetra.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetra.cleaner.R;
import com.fentetra.minh.app.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list.
     */
    private List<AppInfo> apps = new ArrayList<AppInfo>();
    private Handler handler;

    public AppListAdapter(ArrayList<AppInfo> allItems, Handler handler) {
        // Stable ids come from getItemId, which uses each AppInfo's hashCode; a null entry gets id
        // 0.
        this.setHasStableIds(true);
        this.handler = handler;
        this.apps = allItems;
    }


    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public long getItemId(int position) {
        AppInfo info = apps.get(position);
        return info != null ? info.hashCode() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses view type 1, which is the only case onCreateViewHolder inflates; any
        // other type would get a null holder.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppViewHolder) {
            // setChecked runs with the checkbox listener still attached, so a change of state
            // during binding also writes selected and sends a handler message.
            AppInfo app = apps.get(position);
            ((AppViewHolder) holder).setIcon(app.getIcon());
            ((AppViewHolder) holder).setName(app.getName());
            ((AppViewHolder) holder).setPackageName(app.getPackageName());
            ((AppViewHolder) holder).setChecked(app.selected);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 1:
                viewHolder = new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app, parent, false));
                break;
        }
        return viewHolder;
    }

    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        private TextView  nameView;
        private ImageView icon;
        private CheckBox checkBox;
        /**
         * Filled in during binding and null before that, which is why onClick checks it.
         */
        private String packageName;

        public AppViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.app_icon);
            nameView = (TextView) itemView.findViewById(R.id.app_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.cbKill);
            itemView.setOnClickListener(this);
            checkBox.setOnCheckedChangeListener(this);
        }

        public void setIcon(Drawable icon) {
            this.icon.setImageDrawable(icon);
        }

        public void setName(String name) {
            nameView.setText(name);
        }

        public void setChecked(boolean checked) {
            checkBox.setChecked(checked);
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Uses the holder's current adapter position, so the flag lands on the item this row
            // shows now.
            apps.get(getAdapterPosition()).selected = isChecked;
            if (handler != null) {
                // Sends message 1 with no payload; nothing is sent when the handler is null.
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onClick(View v) {
            // The details screen opens only after binding has set a package name.
            if (packageName != null) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + packageName));
                v.getContext().startActivity(intent);
            }
        }

    }
}
