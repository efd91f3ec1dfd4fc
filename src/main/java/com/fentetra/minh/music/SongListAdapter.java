/*
 * Shows each song's name, formatted duration, artist, formatted size and a check mark, and lets
 * the user toggle a song's selection by tapping its touch area. Each tap flips the flag on the
 * shared Song object and sends a local "CountDelete" broadcast so MusicManagement can enable or
 * disable its delete button. The list is then redrawn. Rows are recycled through a ViewHolder
 * stored in the view tag.
 */
package com.fentetra.minh.music;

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
import com.fentetra.minh.support.SizeFormatter;

import java.util.ArrayList;

public class SongListAdapter extends ArrayAdapter {
    Activity activity = null;
    int layoutResId;
    /**
     * The same list MusicManagement holds, so selection changes made here are seen by its
     * countSelected and its delete loop.
     */
    ArrayList<Song> songs = null;

    public SongListAdapter(Activity activity, int layoutResId, ArrayList<Song> item) {
        super(activity, layoutResId, item);
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.songs = item;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            row = layoutInflater.inflate(layoutResId, null);

            holder = new ViewHolder(row);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        String name = songs.get(position).getName();
        String duration = songs.get(position).getDuration();
        String artist = songs.get(position).getArtist();
        long size = songs.get(position).getSize();

        // The icon is set in both branches because a recycled row may still show the previous
        // song's state.
        if (songs.get(position).isSelected() == true) {
            holder.check.setBackgroundResource(R.drawable.ic_check_orange);
        } else {
            holder.check.setBackgroundResource(R.drawable.ic_check_not_orange);
        }

        holder.name.setText(name);
        holder.duration.setText(SizeFormatter.formatDuration(duration));
        holder.artist.setText(artist);
        holder.size.setText(SizeFormatter.formatSize(size));
        // A new listener is attached on each bind, so a recycled row toggles the song at its
        // current position rather than the one it first showed.
        holder.touchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (songs.get(position).isSelected() == true) {
                    songs.get(position).setSelected(false);
                } else {
                    songs.get(position).setSelected(true);
                }
                // Carries no extras; the receiver recounts the selected songs itself.
                Intent intent = new Intent("CountDelete");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                notifyDataSetChanged();
            }
        });
        return row;
    }

    /**
     * Holds the six child views of a row; touchArea is an ImageView separate from the check icon.
     */
    class ViewHolder {
        TextView name;
        TextView duration;
        TextView artist;
        TextView size;
        ImageView check;
        ImageView touchArea;

        ViewHolder(View row) {
            name = (TextView) row.findViewById(R.id.name);
            duration = (TextView) row.findViewById(R.id.duration);
            artist = (TextView) row.findViewById(R.id.artist);
            size = (TextView) row.findViewById(R.id.size);
            check = (ImageView) row.findViewById(R.id.check);
            touchArea = (ImageView) row.findViewById(R.id.touch);
        }
    }
}
