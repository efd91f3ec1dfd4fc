/*
 * Binds a list of ImageItem objects to grid rows, each showing a Glide-loaded thumbnail, a folder
 * label, a size in parentheses and a checked overlay. Tapping a row flips that item's checked flag
 * in the shared list, sends a local "FloatButton" broadcast (ImageManagement uses it to enable or
 * disable its delete button) and redraws the grid. The list given to the constructor is the same
 * one the activity deletes from, so removals show here after notifyDataSetChanged.
 */
package com.fentetra.minh.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fentetra.cleaner.R;
import com.fentetra.minh.support.ImageLoaders;
import com.fentetra.minh.support.MediaUtils;
import com.fentetra.minh.support.SizeFormatter;

import java.util.ArrayList;

public class ImageGridAdapter extends ArrayAdapter{
    ArrayList<ImageItem> items = null;
    Activity activity = null;
    int layoutId;
    ImageLoaders imageLoader;

    //The contructor
    //It will save the parameters into attribute of this class
    public ImageGridAdapter(Activity activity, int layoutId, ArrayList<ImageItem> items) {
        super(activity, layoutId, items);
        this.activity = activity;
        this.layoutId = layoutId;
        this.items = items;
        imageLoader = new ImageLoaders(activity, null);
    }

    @SuppressLint({"ViewHolder", "SetTextI18n"})
    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so the id lookups run only
        // when a row is first inflated.
        if(row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutId, null);
            holder = new ViewHolder(row);

            row.setTag(holder);
        }
        else {
            holder = (ViewHolder) row.getTag();
        }

        final String bucketName, size, uri;
        bucketName = items.get(position).getBucketName();
        // The parent directory decides the label further down: an image lying directly in
        // /storage/emulated/0 gets a fixed label instead of its bucket name.
        String parentPath = MediaUtils.getParentPath(items.get(position).getFilePath()); //Get the parent of image path
        size = SizeFormatter.formatSize(items.get(position).getSize());
        uri = items.get(position).getUri();

        // If the image is checked, the background between name and image will be dark
        if(items.get(position).isChecked()) {
            // A checked item gets the check drawable and a semi-transparent black overlay
            // ("#77000000": alpha 0x77 on black).
            holder.checkIcon.setBackgroundResource(R.drawable.ic_check);
            holder.background.setBackgroundColor(Color.parseColor("#77000000"));
        }
        else {
            // Both views are reset to fully transparent because a recycled row may still show the
            // previous item's checked look.
            holder.checkIcon.setBackgroundColor(Color.parseColor("#00ffffff"));
            holder.background.setBackgroundColor(Color.parseColor("#00ffffff"));
        }

        //If click on the image, it will be checked
        holder.touchArea.setOnClickListener(new View.OnClickListener() {
            // The listener is replaced on every bind since the row can be reused for another
            // position; the captured final position always refers to the item shown now.
            @Override
            public void onClick(View view) {
                if(items.get(position).isChecked()) {
                    items.get(position).setChecked(false);
                }
                else {
                    items.get(position).setChecked(true);
                }
                // The broadcast carries no extras, so receivers must recount the checked items
                // themselves. notifyDataSetChanged then rebinds the rows so each overlay matches
                // its new flag.
                Intent intent = new Intent("FloatButton");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                notifyDataSetChanged();
            }
        });

        // compareTo returning 0 means the two strings are equal, so only an exact match on this
        // path gets the fixed label.
        if(parentPath.compareTo("/storage/emulated/0") == 0) {
            holder.pathText.setText("Thư mục gốc của thẻ nhớ");
        }
        else holder.pathText.setText(bucketName);

        holder.sizeText.setText("(" + size + ")");
        Glide.with(activity).load(uri).into(holder.thumbnail);

        return row;
    }

    /**
     * Caches the six child views of one row so rebinding a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView pathText, sizeText;
        ImageView thumbnail, checkIcon, touchArea, background;

        ViewHolder(View row) {
            pathText = (TextView) row.findViewById(R.id.path);
            sizeText = (TextView) row.findViewById(R.id.size);
            thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
            checkIcon = (ImageView) row.findViewById(R.id.check);
            touchArea = (ImageView) row.findViewById(R.id.touch);
            background = (ImageView) row.findViewById(R.id.background);
        }
    }
}
