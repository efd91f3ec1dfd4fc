/*
 * Asks whether to delete a leftover folder on external storage and deletes it on confirmation. The
 * "folder" extra is joined to the external storage root to form the path. The path's total size is
 * computed by SizeFormatter and shown beside the "name" extra. The yes button deletes that path
 * through FileUtils and closes the screen; the no button only closes it.
 */
package com.fentetra.ui;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.fentetra.cleaner.R;
import com.fentetra.util.FileUtils;
import com.fentetra.util.SizeFormatter;
import com.fentetra.widget.TextViewRobotoRegular;

import java.io.File;

public class CleanFolderAppRemoved extends AppCompatActivity {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cleanfolderappremoved_activity);
		Bundle extras = getIntent().getExtras();
		final String folder = extras.getString("folder"  );
		final String pathFile = Environment.getExternalStorageDirectory() + "/";
		// For example, a folder extra of "Example/cache" becomes the storage root followed by
		// "/Example/cache".
		final String fullPath = pathFile + folder;
		File f = new File(fullPath );
		long size = SizeFormatter.directorySize(f);
		((TextViewRobotoRegular) CleanFolderAppRemoved.this.findViewById(R.id.size))
				.setText(SizeFormatter.formatSize(size));
		String t = extras.getString("name");
		((TextViewRobotoRegular)CleanFolderAppRemoved.this.findViewById(R.id.name)).setText(t);

		Button yesButton = (Button) findViewById(R.id.yes);
		yesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

					// Deletion and closing happen in the same tap, so the screen never shows the
					// folder after it is removed.
					FileUtils.deleteFolder(CleanFolderAppRemoved.this, fullPath);
					finish();
			}
		});

		Button noButton = (Button) findViewById(R.id.no);
		noButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
