/*
 * Groups the device's documents by type string into six fixed buckets and shows one row per bucket
 * with an icon, label and summed size. onCreate reads MediaUtils.getDocuments once, copies each
 * item into the bucket whose label matches its type exactly, sums each bucket with totalSize and
 * builds TypeItem rows for TypeAdapter. Items whose type matches none of the six labels land in no
 * bucket. Row check toggles only change TypeItem state, which nothing here reads.
 */
package com.fentetra.minh.text;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.fentetra.cleaner.R;
import com.fentetra.minh.support.MediaUtils;
import com.fentetra.util.AppUtils;

import java.util.ArrayList;

public class TextType extends AppCompatActivity {
    /**
     * Sums getSize over the list; an empty bucket gives 0 and is still shown as a row.
     */
    public long totalSize(ArrayList<DocumentItem> files) {
        long result = 0;
        for (int i = 0; i < files.size(); i++) {
            result += files.get(i).getSize();
        }
        return result;
    }

    ArrayList<DocumentItem> pdfFiles, wordFiles, htmlFiles, excelFiles, pptFiles, txtFiles, files;
    TypeAdapter adapter;
    ArrayList<TypeItem> types;
    ListView listView;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar is colored only when AppUtils.isLollipopOrLater allows it; the
        // translucent flag is cleared and the bar-background flag set so setStatusBarColor takes
        // effect.
        if (AppUtils.isLollipopOrLater()) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_document));
        }

        setContentView(R.layout.text_type);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.document_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pdfFiles = new ArrayList<DocumentItem>();
        wordFiles = new ArrayList<DocumentItem>();
        htmlFiles = new ArrayList<DocumentItem>();
        excelFiles = new ArrayList<DocumentItem>();
        pptFiles = new ArrayList<DocumentItem>();
        txtFiles = new ArrayList<DocumentItem>();

        // compareTo(...) == 0 is an exact, case-sensitive match, so a type of "pdf" lands in no
        // bucket. Each match stores a new copy, which starts unchecked.
        files = MediaUtils.getDocuments(this);
        for (int i = 0; i < files.size(); i++) {
            String type = files.get(i).getType();
            if (type.compareTo("PDF") == 0)
                pdfFiles.add(new DocumentItem(files.get(i).getType(), files.get(i).getName(), files.get(i).getPath(), files.get(i).getSize()));
            else if (type.compareTo("WORD") == 0)
                wordFiles.add(new DocumentItem(files.get(i).getType(), files.get(i).getName(), files.get(i).getPath(), files.get(i).getSize()));
            else if (type.compareTo("HTML") == 0)
                htmlFiles.add(new DocumentItem(files.get(i).getType(), files.get(i).getName(), files.get(i).getPath(), files.get(i).getSize()));
            else if (type.compareTo("Exel") == 0)
                excelFiles.add(new DocumentItem(files.get(i).getType(), files.get(i).getName(), files.get(i).getPath(), files.get(i).getSize()));
            else if (type.compareTo("PPT") == 0)
                pptFiles.add(new DocumentItem(files.get(i).getType(), files.get(i).getName(), files.get(i).getPath(), files.get(i).getSize()));
            else if (type.compareTo("TXT") == 0)
                txtFiles.add(new DocumentItem(files.get(i).getType(), files.get(i).getName(), files.get(i).getPath(), files.get(i).getSize()));
        }

        // The three arrays are parallel: index i gives the icon, label and size for row i, and the
        // loop bound of 6 must match their length. The labels are the same strings the bucket
        // matching uses.
        int icons[] = {R.drawable.pdf, R.drawable.word, R.drawable.html, R.drawable.exel, R.drawable.ppt, R.drawable.txt};
        String labels[] = {"PDF", "WORD", "HTML", "Exel", "PPT", "TXT"};
        long sizes[] = {totalSize(pdfFiles), totalSize(wordFiles), totalSize(htmlFiles), totalSize(excelFiles), totalSize(pptFiles), totalSize(txtFiles)};
        types = new ArrayList<TypeItem>();
        for (int i = 0; i < 6; i++) {
            types.add(new TypeItem(icons[i], labels[i], sizes[i]));
        }

        listView = (ListView) findViewById(R.id.listView);
        adapter = new TypeAdapter(this, R.layout.text_row, types);
        listView.setAdapter(adapter);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // The button only shows a short toast.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(TextType.this, "Coming soon...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no menu items of its own.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home (up) finishes the activity; every item, handled or not, returns true, so none
        // reaches the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }

        return true;
    }
}
