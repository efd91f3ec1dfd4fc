/*
 * Shows the storage left over after the known media categories. It reads the size that
 * FileManagement's background scan stores in its static othersSize field, and splits that size
 * into a number and its unit.
 */
package com.fentetra.minh.file;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentetra.cleaner.R;

public class AnotherPage extends Fragment {
    TextView sizeView;
    TextView quantityView;
    TextView typeView;
    String sizeText;
    String unitText;

    @Override
    @SuppressLint("SetTextI18n")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a_file_text, container, false);


        quantityView = (TextView) view.findViewById(R.id.quantity);
        quantityView.setText(getString(R.string.others));

        sizeView = (TextView) view.findViewById(R.id.size);
        typeView = (TextView) view.findViewById(R.id.type);

        // othersSize stays -1 until that scan has finished, so this figure means something only
        // after the scan has run.
        sizeText = com.fentetra.minh.support.SizeFormatter.formatSize(FileManagement.othersSize);
        unitText = com.fentetra.minh.support.SizeFormatter.extractUnit(sizeText);

        sizeView.setText(sizeText.replace(unitText, ""));
        typeView.setText(unitText);
        // The shared layout's detail link is hidden, because this category has no screen to open.
        TextView detailView = (TextView) view.findViewById(R.id.imagefragment);
        detailView.setVisibility(View.GONE);


        return view;
    }
}
