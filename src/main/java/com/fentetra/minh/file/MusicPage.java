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
import com.fentetra.minh.music.MusicManagement;
import com.fentetra.minh.support.MediaUtils;
import com.fentetra.minh.support.SizeFormatter;

public class MusicPage extends Fragment {
    TextView quantityView;
    TextView sizeView;
    TextView typeView;
    String sizeText;
    String unitText;

    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries the size already formatted as text and the count as a string,
            // so neither is computed here. The unit is cut out so the number and the unit sit in
            // separate views.
            sizeText = intent.getStringExtra("sizeMusic");
            unitText = com.fentetra.minh.support.SizeFormatter.extractUnit(sizeText);
            sizeView.setText(sizeText.replace(unitText,""));
            typeView.setText(unitText);
            quantityView.setText(intent.getStringExtra("countMusic") + getString(R.string.music));
        }
    };

    @Override
    @SuppressLint("SetTextI18n")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.a_file_text,container,false);

        quantityView = (TextView) view.findViewById(R.id.quantity);
        // The initial count and size come from direct queries on the main thread; later updates
        // come only from the receiver.
        quantityView.setText(MediaUtils.getMusicCount(getActivity()) + " " + getString(R.string.music_title));

        sizeView = (TextView) view.findViewById(R.id.size);
        typeView = (TextView) view.findViewById(R.id.type);

        sizeText = SizeFormatter.formatSize(MediaUtils.getMusicTotalSize(getActivity()));
        unitText = SizeFormatter.extractUnit(sizeText);

        sizeView.setText(sizeText.replace(unitText,""));
        typeView.setText(unitText);
        TextView detailView = (TextView) view.findViewById(R.id.imagefragment);
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MusicManagement.class);
                startActivity(intent);
            }
        });
        // Registered after the views are found, because onReceive writes straight into them.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(musicReceiver, new IntentFilter("changeMusic"));
        return view;
    }

    @Override
    public void onDestroy() {
        // Removes the receiver so later broadcasts no longer reach this page's views.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(musicReceiver);
        super.onDestroy();
    }
}
