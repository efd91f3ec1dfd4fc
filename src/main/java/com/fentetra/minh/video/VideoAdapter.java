/*
 * Binds each VideoItem of a shared list to a grid cell that shows a thumbnail, the formatted
 * duration and size, the name without its extension, and a check overlay. Each row is inflated
 * once, and its child views are cached in a ViewHolder stored as the row's tag, so recycled rows
 * skip the lookups. Tapping a cell flips the selected flag in the same list the activity holds. It
 * then broadcasts "CountDelete" locally so the activity can update its delete button, and redraws
 * the grid.
 */
package com.fentetra.minh.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetra.cleaner.R;
import com.fentetra.minh.support.ImageLoaders;
import com.fentetra.minh.support.MediaUtils;
import com.fentetra.minh.support.SizeFormatter;

import java.util.ArrayList;

/**
 * Raw ArrayAdapter over the list; getView reads items through the videos field rather than through
 * getItem.
 */
public class VideoAdapter extends ArrayAdapter {

    Activity activity;
    int layoutResId;
    /**
     * Same list object passed to super, so any change made through it, including selection flips,
     * appears after notifyDataSetChanged.
     */
    ArrayList<VideoItem> videos;
    ImageLoaders imageLoader;



    public VideoAdapter(Activity act, int resId, ArrayList<VideoItem> data) {
        super(act, resId, data);
        activity = act;
        layoutResId = resId;
        videos = data;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        // convertView is null only when no recycled row is available; then the layout is inflated
        // and a holder is built and kept as the tag, otherwise the cached holder is reused.
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResId, null);

            holder = new ViewHolder(row);

            row.setTag(holder);
        }
        else {
            holder = (ViewHolder) row.getTag();
        }

        imageLoader = new ImageLoaders(activity, null);
        final String image= videos.get(position).getThumbnailUri();
        // A bare "file:/" means the video has no thumbnail path.
        if(image.compareTo("file:/") == 0){

            // Falls back to image.png at the external storage root, written as a file:/ URI like
            // the stored thumbnails.
            imageLoader.displayImage("file:/" + Environment.getExternalStorageDirectory()+"/image.png",holder.thumbnailView);
        } else {
            imageLoader.displayImage(image,holder.thumbnailView);
        }
        // Duration is stored as a string and size as an int; SizeFormatter turns both into display
        // text.
        holder.durationView.setText(SizeFormatter.formatDuration(videos.get(position).getDuration()));

        holder.sizeView.setText(SizeFormatter.formatSize(videos.get(position).getSize()));

        String name = videos.get(position).getName();
        name = MediaUtils.stripVideoExtension(name);

        holder.nameView.setText(name);

     // Only 0 and 1 are drawn: 1 shows the check icon and a black overlay with alpha 0x77, 0 makes
     // both transparent; any other value leaves whatever a recycled row last showed.
     int val =  videos.get(position).getSelected();

if(val == 1){
    holder.checkView.setBackgroundResource(R.drawable.ic_check);
   holder.backgroundView.setBackgroundColor(Color.parseColor("#77000000"));
}
        else if(val == 0){
    holder.checkView.setBackgroundColor(Color.parseColor("#00ffffff"));
    holder.backgroundView.setBackgroundColor(Color.parseColor("#00ffffff"));
}

        // A new listener is set on every bind, so a recycled row always toggles the position it
        // currently shows, not the one it was first built for.
        holder.touchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (videos.get(position).getSelected() == 1) {
                        videos.get(position).setSelected(0);
                    }else {
                        videos.get(position).setSelected(1);
                    }

                    // Sent before the redraw, and after the flag flip, so the activity's receiver
                    // recounts the selection from the already updated list.
                    Intent intent = new Intent("CountDelete");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                    notifyDataSetChanged();
                }

        });



        return row;
    }

    /**
     * Holds the seven child views found once per inflated row; each id has to exist in the layout
     * given as layoutResId, or the matching field is null.
     */
    class ViewHolder {
        ImageView thumbnailView;
        TextView durationView;
        TextView sizeView;
        TextView nameView;
        ImageView checkView;
        ImageView touchView;
        ImageView backgroundView;

        ViewHolder(View row) {
            thumbnailView = (ImageView) row.findViewById(R.id.thumbnail);
            durationView = (TextView) row.findViewById(R.id.duration);
            sizeView = (TextView) row.findViewById(R.id.size);
            nameView = (TextView) row.findViewById(R.id.name);
            checkView = (ImageView) row.findViewById(R.id.check);
            touchView = (ImageView) row.findViewById(R.id.touch);
            backgroundView = (ImageView) row.findViewById(R.id.background);

        }
    }

}
