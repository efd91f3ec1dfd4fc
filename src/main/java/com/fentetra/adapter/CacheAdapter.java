/*
 * Shows apps with their cache sizes in a RecyclerView. allItems is the full list and visibleItems
 * is the sorted, filtered view that is actually displayed. setItems resets the remembered sort so
 * that sortAndFilter sorts the new list again. Unchecking a row's checkbox offers to add the app
 * to the semicolon-separated "white_list" preference and, on confirmation, removes the row from
 * visibleItems. Every checkbox change sends message 1 to the handler. A long press opens the
 * system app-details screen.
 */
package com.fentetra.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CacheAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public enum SortType {
        APP_NAME,
        CACHE_SIZE
    }

    private List<AppInfo> allItems = new ArrayList<>();
    private List<AppInfo> visibleItems = new ArrayList<>();
    private boolean showAll = true;
    /**
     * Null means no sort has been applied yet; sortAndFilter sorts again only when the requested
     * type differs from this one.
     */
    private SortType selectedSort;
    private long freeBytes, cacheBytes, otherBytes;
    private Activity activity;
    private Handler handler;

    public CacheAdapter(Activity activity, Handler handler) {
        this.activity = activity;
        this.setHasStableIds(true);
        this.handler = handler;
    }

    /**
     * Returns the live list, so changes to it affect what the adapter shows.
     */
    public List<AppInfo> getVisibleItems() {
        return visibleItems;
    }

    /**
     * Only free, cache and other bytes are kept; total is not stored.
     */
    public void setStorageInfo(long total, long free, long cache, long other) {
        freeBytes = free;
        cacheBytes = cache;
        otherBytes = other;
        notifyDataSetChanged();
    }

    public void sortAndFilter(final Context context, final SortType sortType, String filter) {
        // If the requested sort equals the last one, allItems keeps its order and only the filter
        // runs.
        if (sortType != selectedSort) {
            selectedSort = sortType;
            // Sorts a copy and then replaces allItems, so the list passed to setItems keeps its
            // original order.
            ArrayList<AppInfo> sortable = new ArrayList<>(allItems);
            Collections.sort(sortable, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo o1, AppInfo o2) {
                    int result = 0;
                    switch (sortType) {
                        case APP_NAME:
                            // Ascending by name, ignoring case.
                            result = o1.getName().compareToIgnoreCase(o2.getName());
                            break;
                        case CACHE_SIZE:
                            // Arguments are swapped to sort by size descending, so a 30 MB cache
                            // comes before a 5 MB one.
                            result = Long.compare(o2.getSize(), o1.getSize());
                            break;
                    }
                    return result;
                }
            });
            allItems = sortable;
        }
        // A null or empty filter shows every item.
        if (filter != null && !filter.equals("")) {
            List<AppInfo> filtered = new ArrayList<>();
            // Both sides are lowercased with the current configuration locale, so matching is a
            // case-insensitive substring test; for example, "ma" matches "Google Maps".
            Locale locale = context.getResources().getConfiguration().locale;
            for (AppInfo item : allItems) {
                if (item.getName().toLowerCase(locale).contains(filter.toLowerCase(locale))) {
                    filtered.add(item);
                }
            }
            visibleItems = filtered;
        } else {
            // A copy, so removing a row from visibleItems leaves allItems unchanged.
            visibleItems = new ArrayList<>(allItems);
        }
        notifyDataSetChanged();
    }

    public void setItems(Context context, List<AppInfo> allItems, SortType sortType, String filter) {
        this.allItems = allItems;
        // Clearing the remembered sort makes sortAndFilter sort the new list even if the sort type
        // is unchanged.
        selectedSort = null;
        // An empty list skips sorting and shows nothing, and selectedSort stays null.
        if (this.allItems.size() > 0) {
            sortAndFilter(context, sortType, filter);
        } else {
            visibleItems = new ArrayList<>(this.allItems);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        allItems = new ArrayList<AppInfo>();
        visibleItems = new ArrayList<AppInfo>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public long getItemId(int position) {
        AppInfo info = visibleItems.get(position);
        return info != null ? info.hashCode() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        AppInfo info = visibleItems.get(position);
        // Null entries get view type 0, for which onCreateViewHolder creates no holder; real items
        // use type 1.
        return info == null ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CacheViewHolder) {
            AppInfo app = visibleItems.get(position);
            ((CacheViewHolder) holder).setIcon(app.getIcon());
            ((CacheViewHolder) holder).setName(app.getName());
            ((CacheViewHolder) holder).setPackageName(app.getPackageName());
            ((CacheViewHolder) holder).setSize(app.getSize());
            ((CacheViewHolder) holder).setChecked(app.selected);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 1:
                viewHolder = new CacheViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_cache, parent, false));
                break;
        }
        return viewHolder;
    }

    public class CacheViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {
        private TextView sizeView, nameView;
        private ImageView icon;
        private CheckBox checkBox;
        private String packageName;

        public CacheViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.app_icon);
            nameView = (TextView) itemView.findViewById(R.id.app_name);
            sizeView = (TextView) itemView.findViewById(R.id.app_size);
            checkBox = (CheckBox) itemView.findViewById(R.id.cbKill);
            itemView.setOnLongClickListener(this);
            checkBox.setOnCheckedChangeListener(this);
        }

        public void setSize(long sizeBytes) {
            sizeView.setText(Formatter.formatShortFileSize(sizeView.getContext(), sizeBytes));
        }

        public void setIcon(Drawable icon) {
            this.icon.setImageDrawable(icon);
        }

        public void setName(String name) {
            nameView.setText(name);
        }

        public void setChecked(boolean checked) {
            // The listener is detached while the state is set during binding, so binding does not
            // mark the item or open the whitelist dialog.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checked);
            checkBox.setOnCheckedChangeListener(this);
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // visibleItems holds the same AppInfo objects as allItems, so the selection is seen
            // through both lists.
            visibleItems.get(getAdapterPosition()).selected = isChecked;
            // Only unchecking asks about the whitelist; checking just records the flag.
            if (!isChecked) {
                final AppInfo app = visibleItems.get(getAdapterPosition());
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(String.format(activity.getString(R.string.addToWhitelist), app.getName()));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences prefs = PreferenceManager
                                .getDefaultSharedPreferences(activity);
                        SharedPreferences.Editor editor = prefs.edit();
                        // The whitelist is stored as semicolon-terminated package names, for
                        // example "a.b;c.d;".
                        String whiteList = prefs.getString("white_list", "");
                        StringBuilder builder = new StringBuilder(whiteList);
                        // Splitting on ';' and matching whole entries keeps a package from being
                        // added twice.
                        if (!Arrays.asList(whiteList.split(";")).contains(app.getPackageName())) {
                            builder.append(app.getPackageName() + ";");
                        }
                        editor.putString("white_list", builder.toString());
                        editor.commit();
                        // The position is read again when OK is pressed, because rows may have
                        // moved while the dialog was open.
                        int position = getAdapterPosition();
                        // The row is removed only from visibleItems; allItems still holds it, so a
                        // later sortAndFilter call rebuilds the list with it included.
                        visibleItems.remove(position);
                        notifyItemRemoved(position);
                    }
                });
                // Cancel leaves the item unchecked and does not add it to the whitelist.
                builder.setNegativeButton("Cancel", null);
                builder.show();
            }
            // The handler is told right away, without waiting for the dialog's answer.
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (packageName != null) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + packageName));
                v.getContext().startActivity(intent);
            }
            // Returning true consumes the long press.
            return true;
        }
    }
}
