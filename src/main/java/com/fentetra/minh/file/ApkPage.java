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
import com.fentetra.minh.apk.ApkManagement;
import com.fentetra.minh.support.MediaUtils;
import com.fentetra.minh.support.SizeFormatter;

public class ApkPage extends Fragment {
    TextView quantityView;
    TextView sizeView;
    TextView typeView;
    String sizeText;
    String unitText;
    long apkSize;

    /**
     * Handles "changeApk": the size comes in "sizeApk" and the count in "countApk", both
     * defaulting to 0 when absent, so a broadcast without extras sets the page to zero.
     */
    private BroadcastReceiver apkChangeReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onReceive(Context context, Intent intent) {
            apkSize = intent.getLongExtra("sizeApk",0);
            sizeText = com.fentetra.minh.support.SizeFormatter.formatSize(apkSize);
            unitText = com.fentetra.minh.support.SizeFormatter.extractUnit(sizeText);
            // The unit is cut out of the formatted text so the number and the unit can sit in
            // separate views; replace removes every occurrence of the unit string.
            sizeView.setText(sizeText.replace(unitText,""));
            typeView.setText(unitText);
            quantityView.setText(intent.getIntExtra("countApk",0) + " Apk");
        }
    };
    /**
     * Does the same update as apkChangeReceiver, but for the "ApkChange" action, with its values
     * under "size" and "quantity".
     */
    private BroadcastReceiver apkBackPressedReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onReceive(Context context, Intent intent) {
            apkSize = intent.getLongExtra("size",0);
            sizeText = SizeFormatter.formatSize(apkSize);
            unitText = com.fentetra.minh.support.SizeFormatter.extractUnit(sizeText);
            sizeView.setText(sizeText.replace(unitText,""));
            typeView.setText(unitText);
            quantityView.setText(intent.getIntExtra("quantity",0) + " Apk");
        }
    };

    @Override
    @SuppressLint("SetTextI18n")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a_file_text,container,false);

        quantityView = (TextView) view.findViewById(R.id.quantity);
        // The initial count and size are queried synchronously on the main thread while the view
        // is created.
        quantityView.setText(MediaUtils.getApkCount(getActivity()) + " Apk");

        sizeView = (TextView) view.findViewById(R.id.size);
        typeView = (TextView) view.findViewById(R.id.type);

        sizeText = SizeFormatter.formatSize(MediaUtils.getApkTotalSize(getActivity()));
        unitText = com.fentetra.minh.support.SizeFormatter.extractUnit(sizeText);

        sizeView.setText(sizeText.replace(unitText,""));
        typeView.setText(unitText);
        TextView detailView = (TextView) view.findViewById(R.id.imagefragment);
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ApkManagement.class);
                startActivity(intent);
            }
        });
        // Receivers are registered only after all views are found, since their callbacks write
        // straight into them.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(apkChangeReceiver, new IntentFilter("changeApk"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(apkBackPressedReceiver, new IntentFilter("ApkChange"));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onCreateView; a rebuilt view registers
        // again, and this step stops the old receivers from writing to discarded views.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(apkChangeReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(apkBackPressedReceiver);
        super.onDestroyView();
    }
}
