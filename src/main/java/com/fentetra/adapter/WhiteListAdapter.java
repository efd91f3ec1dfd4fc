/*
 * Lists whitelisted apps in a RecyclerView, one row per AppInfo showing its icon and name. The
 * adapter keeps the caller's list rather than a copy. Tapping a row asks for confirmation, then
 * removes that app's "package;" entry from the "white_list" preference and calls refreshList on
 * the hosting activity. The activity passed in must therefore be a WhiteListActivity.
 */
package com.fentetra.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetra.cleaner.R;
import com.fentetra.minh.app.AppInfo;
import com.fentetra.ui.WhiteListActivity;

import java.util.ArrayList;
import java.util.List;

public class WhiteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AppInfo> apps = new ArrayList<AppInfo>();
    private Handler handler;
    private Activity activity;

    /**
     * The activity is used for the dialog, for the preferences and for the cast to
     * WhiteListActivity on removal.
     */
    public WhiteListAdapter(ArrayList<AppInfo> allItems, Handler handler, Activity activity) {
        this.setHasStableIds(true);
        this.handler = handler;
        this.apps = allItems;
        this.activity = activity;
    }


    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public long getItemId(int position) {
        AppInfo info = apps.get(position);
        // Stable ids come from each AppInfo's hashCode; a null entry gets id 0.
        return info != null ? info.hashCode() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses view type 1, which is the only case onCreateViewHolder inflates.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WhiteListViewHolder) {
            AppInfo app = apps.get(position);
            ((WhiteListViewHolder) holder).setIcon(app.getIcon());
            ((WhiteListViewHolder) holder).setName(app.getName());
            ((WhiteListViewHolder) holder).setPackageName(app.getPackageName());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 1:
                viewHolder =
                        new WhiteListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app_whitelist, parent, false));
                break;
        }
        return viewHolder;
    }

    public class WhiteListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        private TextView nameView;
        private ImageView icon;
        private String packageName;

        /**
         * Only the row click is wired up.
         */
        public WhiteListViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.app_icon);
            nameView = (TextView) itemView.findViewById(R.id.app_name);

            itemView.setOnClickListener(this);
        }

        public void setIcon(Drawable icon) {
            this.icon.setImageDrawable(icon);
        }

        public void setName(String name) {
            nameView.setText(name);
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        /**
         * When called, it marks the item selected and sends message 1 if a handler is set.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            apps.get(getAdapterPosition()).selected = isChecked;
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The prompt is the message_delete text followed by the app's name.
            builder.setMessage(activity.getString(R.string.message_delete) + " " + apps.get(getAdapterPosition()).getName());
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {


                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences prefs = PreferenceManager
                            .getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Entries are semicolon-terminated, the format CacheAdapter appends; the
                    // default is a single space.
                    String whiteList = prefs.getString("white_list", " ");
                    String packageName = apps.get(getAdapterPosition()).getPackageName() + ";";
                    // For example, with "a.b;c.d;" and target "c.d;", replace leaves "a.b;".
                    // Nothing is written when the entry is absent.
                    if(whiteList.contains(packageName)) {
                        whiteList = whiteList.replace(packageName, "");
                        //update SharedPreferences
                        editor.putString("white_list", whiteList);
                        // commit writes synchronously, so the preference is saved before
                        // refreshList is called.
                        editor.commit();
                        // update view
                        ((WhiteListActivity)activity).refreshList();
                    }
                }
            });
            // Cancel closes the dialog and leaves the whitelist unchanged.
            builder.setNegativeButton("Cancel", null);
            builder.show();
        }
    }
}
