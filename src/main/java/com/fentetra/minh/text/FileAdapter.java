/*
 * Binds each DocumentItem of a shared list to a row with its file name, formatted size and a check
 * icon. The list is the caller's own object, so a toggle here changes the item the activity sees.
 * After each toggle a local "CountDelete" broadcast tells the activity to recount, then the list
 * redraws.
 */
package com.fentetra.minh.text;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetra.cleaner.R;
import com.fentetra.minh.support.MediaUtils;
import com.fentetra.minh.support.SizeFormatter;

import java.util.ArrayList;

public class FileAdapter extends ArrayAdapter {
    Activity activity = null;
    ArrayList<DocumentItem> files = null;
    int layoutResId;

    /**
     * Keeps the passed list itself, so TextManagement's files and this adapter see the same items.
     */
    public FileAdapter(Activity activity, int resource, ArrayList<DocumentItem> objects) {
        super(activity, resource, objects);

        this.activity = activity;
        this.layoutResId = resource;
        this.files = objects;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FileViewHolder holder;
        // New rows are inflated and given a holder in their tag; recycled rows reuse that holder,
        // so findViewById runs once per row view.
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResId, null);

            holder = new FileViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (FileViewHolder) row.getTag();
        }

        // The shown name comes from MediaUtils.getFileName applied to the path, not from getName.
        String name = MediaUtils.getFileName(files.get(position).getPath());
        long size = files.get(position).getSize();
        if (files.get(position).isChecked())
            holder.check.setBackgroundResource(R.drawable.ic_check_orange);
        else
            holder.check.setBackgroundResource(R.drawable.ic_check_not_orange);

        holder.name.setText(name);
        holder.size.setText(SizeFormatter.formatSize(size));
        // Set on every bind so a recycled row's listener points at its current position, not the
        // one it was built for.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (files.get(position).isChecked()) {
                    files.get(position).setChecked(false);
                } else {

                    files.get(position).setChecked(true);

                }
                // Sent after the flag changes, so the receiver counts the new state;
                // notifyDataSetChanged then redraws the check icon.
                Intent intent = new Intent("CountDelete");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                notifyDataSetChanged();
            }
        });

        return row;
    }

    class FileViewHolder {
        TextView name, size;
        ImageView check;

        FileViewHolder(View row) {
            this.name = (TextView) row.findViewById(R.id.name);
            this.size = (TextView) row.findViewById(R.id.size);
            this.check = (ImageView) row.findViewById(R.id.check);
        }
    }
}
