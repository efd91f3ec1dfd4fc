/*
 * Shows a confirmation screen for one APK file, built from the extras of the launching intent: a
 * package name whose installed icon is looked up, a version, a display name, a byte size and a
 * file path. Confirming deletes the file at that path and asks the media scanner to rescan it.
 * Declining behaves like the back key.
 */
package com.fentetra.minh;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentetra.cleaner.R;
import com.fentetra.util.SizeFormatter;

import java.io.File;

public class BroadcastInstall extends AppCompatActivity {
    ImageView iconView;
    TextView nameView;
    TextView alertView;
    Button yesButton;
    Button noButton;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_install);
        iconView = (ImageView) findViewById(R.id.icon);
        Bundle bundle = getIntent().getExtras();
        String packageName = bundle.getString("package");
        String version = bundle.getString("version");
        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvVersion.setText("Version: " + version);
        // If the package is not installed, the lookup throws and the icon view keeps whatever the
        // layout gives it; the screen still opens.
        try {
            Drawable icon = getPackageManager().getApplicationIcon(packageName);
            iconView.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String name = this.getIntent().getStringExtra("name");
        // A missing size extra becomes 0, which is then formatted like any other size.
        long size = this.getIntent().getLongExtra("size", 0);
        String sizeText = SizeFormatter.formatSize(size);
        nameView = (TextView) findViewById(R.id.namesize);
        nameView.setText(name);
        alertView = (TextView) findViewById(R.id.alert);
        alertView.setText(name + " " + getString(R.string.delete_apk_description) + " " + sizeText);
        yesButton = (Button) findViewById(R.id.yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = getIntent().getStringExtra("path");
                File file = new File(path);
                // The scan broadcast and toast follow only a successful delete, so the media index
                // is refreshed only for files that are really gone; the screen closes either way.
                boolean deleted = file.delete();
                if (deleted) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
                    sendBroadcast(intent);
                    Toast.makeText(BroadcastInstall.this, "Done", Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });

        noButton = (Button) findViewById(R.id.no);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
