/*
 * Shows a summary of stored videos on one pager page: the video count, and the total size split
 * into a number view and a unit view. Tapping the text opens VideoManagement. A local
 * "changeVideo" broadcast rewrites the same views; its receiver is registered when the view is
 * built and unregistered in onDestroy.
 */
package com.fentetra.minh.file;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentetra.cleaner.R;
import com.fentetra.minh.support.MediaUtils;
import com.fentetra.minh.support.SizeFormatter;
import com.fentetra.minh.video.VideoManagement;

public class VideoPage extends Fragment{
    String sizeText, sizeUnit;
    TextView quantityView, sizeView, typeView;

    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a_file_text, container, false);

        //show count the number of videos
        quantityView = (TextView) view.findViewById(R.id.quantity);
        quantityView.setText(MediaUtils.getVideoCount(getActivity()) + getString(R.string.video));

        //show size of videos include number & unit
        sizeView = (TextView) view.findViewById(R.id.size);
        typeView = (TextView) view.findViewById(R.id.type);
        // The unit that SizeFormatter.extractUnit finds is cut out of the full size text with
        // replace, so sizeView keeps only the number part and typeView shows the unit on its own.
        // replace removes every occurrence of that unit text.
        sizeText = MediaUtils.getVideoTotalSizeText(getActivity());
        sizeUnit = SizeFormatter.extractUnit(sizeText);
        sizeView.setText(sizeText.replace(sizeUnit, ""));
        typeView.setText(sizeUnit);

        //when click on text, the VideoManagement will be shown.
        TextView textView = (TextView) view.findViewById(R.id.imagefragment);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), VideoManagement.class);
                startActivity(intent);
            }
        });

        //get the broadcast
        //it carries the new size text and count of videos for updating the view
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("changeVideo"));
        return view;
    }

    /**
     * Writes into sizeView, typeView and quantityView, which are only set once onCreateView has
     * found them. The receiver is registered at the end of onCreateView, after those lookups, so
     * it only runs once the views exist.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {
            sizeText = intent.getStringExtra("sizeVideo");
            sizeUnit = SizeFormatter.extractUnit(sizeText);
            sizeView.setText(sizeText.replace(sizeUnit, ""));
            typeView.setText(sizeUnit);
            // If the broadcast has no "count" extra this falls back to 0, and the page then reads
            // as zero videos.
            int count = intent.getIntExtra("count", 0);
            quantityView.setText(count + " " + getString(R.string.video));
        }
    };

    @Override
    public void onDestroy() {
        // Matches the registration in onCreateView, so this fragment stops receiving "changeVideo"
        // updates once it is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
