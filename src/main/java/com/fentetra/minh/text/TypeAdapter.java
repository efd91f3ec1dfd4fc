/*
 * Binds TypeItem rows to an icon, label, formatted size and a check icon, reusing row views
 * through a holder kept in each view's tag. Tapping the check flips the item's flag and redraws.
 * Unlike FileAdapter it sends no broadcast, so the change stays in the adapter's list.
 */
package com.fentetra.minh.text;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetra.cleaner.R;
import com.fentetra.minh.support.SizeFormatter;

import java.util.ArrayList;

public class TypeAdapter extends ArrayAdapter {
    Activity activity = null;
    int layoutResId;
    ArrayList<TypeItem> types = null;

    /**
     * Holds the caller's list directly, so checked flags changed here are seen by whoever built
     * it.
     */
    public TypeAdapter(Activity activity, int resource, ArrayList<TypeItem> objects) {
        super(activity, resource, objects);

        this.activity = activity;
        this.layoutResId = resource;
        this.types = objects;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        TypeViewHolder holder;
        // Inflation and holder creation happen only for new rows; recycled rows get their holder
        // back from the tag.
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResId, null);

            holder = new TypeViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (TypeViewHolder) row.getTag();
        }

        int icon = types.get(position).getIconRes();
        String label = types.get(position).getLabel();
        long size = types.get(position).getSize();
        if (types.get(position).isChecked())
            holder.check.setBackgroundResource(R.drawable.ic_check_orange);
        else
            holder.check.setBackgroundResource(R.drawable.ic_check_not_orange);

        holder.icon.setBackgroundResource(icon);
        holder.name.setText(label);
        holder.size.setText(SizeFormatter.formatSize(size));
        // Rebound on each getView so the captured position always matches the row's current item.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (types.get(position).isChecked())
                    types.get(position).setChecked(false);
                else
                    types.get(position).setChecked(true);

                notifyDataSetChanged();
            }
        });

        return row;
    }

    class TypeViewHolder {
        ImageView icon, check;
        TextView name, size;

        TypeViewHolder(View row) {
            this.icon = (ImageView) row.findViewById(R.id.icon);
            this.name = (TextView) row.findViewById(R.id.name);
            this.size = (TextView) row.findViewById(R.id.size);
            this.check = (ImageView) row.findViewById(R.id.check);
        }
    }
}
