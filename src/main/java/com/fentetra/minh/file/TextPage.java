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
import com.fentetra.minh.text.TextType;

public class TextPage extends Fragment {
    TextView quantityView;
    TextView sizeView;
    TextView typeView;
    String sizeText;
    String unitText;

    private BroadcastReceiver textReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onReceive(Context context, Intent intent) {
            // The size arrives already formatted and the count as a string, so the receiver only
            // splits the unit from the number and copies the count across.
            sizeText = intent.getStringExtra("sizeText");
            unitText = SizeFormatter.extractUnit(sizeText);
            sizeView.setText(sizeText.replace(unitText,""));
            typeView.setText(unitText);
            quantityView.setText(intent.getStringExtra("countText") + getString(R.string.file));
        }
    };

    @Override
    @SuppressLint("SetTextI18n")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a_file_text,container,false);


        quantityView = (TextView) view.findViewById(R.id.quantity);
        quantityView.setText(MediaUtils.getDocumentsCount(getActivity()) + " " + getString(R.string.document_title));

        sizeView = (TextView) view.findViewById(R.id.size);
        typeView = (TextView) view.findViewById(R.id.type);

        // The size is formatted here, then the unit is cut out with replace so the number and the
        // unit can sit in separate views.
        sizeText = SizeFormatter.formatSize(MediaUtils.getDocumentsTotalSize(getActivity()));
        unitText = SizeFormatter.extractUnit(sizeText);

        sizeView.setText(sizeText.replace(unitText,""));
        typeView.setText(unitText);
        TextView detailView = (TextView) view.findViewById(R.id.imagefragment);
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TextType.class);
                startActivity(intent);
            }
        });
        // Registered only after the views are found, since onReceive writes straight into them.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(textReceiver, new IntentFilter("changeText"));
        return view;
    }

    @Override
    public void onDestroy() {
        // Removes the receiver so later "changeText" broadcasts no longer reach this page.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(textReceiver);
        super.onDestroy();
    }
}
