/*
 * Reads the file names in a backup folder under external storage, sorts them in reverse order and
 * lists them. A tap runs RestoreTask on the chosen file: off the main thread it reads the records
 * with BackupUtil.restoreFromFile and inserts each into a content provider. getBackupFolder and
 * getContentUri pick the folder and the provider, and RestoreSmsLogActivity overrides both to
 * reuse the screen for SMS.
 */
package com.fentetra.ui;

import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CallLog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.fentetra.cleaner.R;
import com.fentetra.util.BackupUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the call log backups, newest first; the chosen one is put back into the call log and the
 * caller gets RESULT_OK.
 */
public class RestoreCallLogActivity extends AppCompatActivity {
    private File folder;
    private List<String> fileNames = new ArrayList<>();

    /**
     * onCreate reads this once to build the folder path, so an override takes effect for the whole
     * screen.
     */
    protected String getBackupFolder() {
        return BackupUtil.CALL_LOG_FOLDER;
    }

    protected Uri getContentUri() {
        return CallLog.Calls.CONTENT_URI;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_log);
        folder = new File(Environment.getExternalStorageDirectory(), getBackupFolder());
        // listFiles gives null when the folder is missing or cannot be listed; the list then stays
        // empty and the tvEmpty view shows.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only files are listed, which skips the Sms folder that BackupUtil keeps inside
                // the call log folder.
                if (file.isFile()) {
                    fileNames.add(file.getName());
                }
            }
        }
        // BackupUtil names files yyyyMMdd_HHmmss.json, so reverse text order puts the newest
        // first, e.g. 20180305_140700.json above 20180304_090000.json.
        Collections.sort(fileNames, Collections.<String>reverseOrder());

        ListView backupList = (ListView) findViewById(R.id.lvBackup);
        backupList.setEmptyView(findViewById(R.id.tvEmpty));
        backupList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, fileNames));
        backupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes fileNames, the same list the adapter shows, and folder supplies
                // the rest of the path.
                new RestoreTask().execute(new File(folder, fileNames.get(position)).getPath());
            }
        });
    }

    class RestoreTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            int count = 0;
            // restoreFromFile returns an empty list when the file cannot be read, so count stays
            // 0.
            for (ContentValues values : BackupUtil.restoreFromFile(params[0])) {
                // insert returns null when the row was not added; only rows that went in are
                // counted.
                if (getContentResolver().insert(getContentUri(), values) != null) {
                    count++;
                }
            }
            return count;
        }

        @Override
        protected void onPostExecute(Integer count) {
            super.onPostExecute(count);
            Toast.makeText(RestoreCallLogActivity.this, getString(R.string.restore_completed, count), Toast.LENGTH_SHORT).show();
            // RESULT_OK is set whatever the count, 0 included.
            setResult(RESULT_OK);
            finish();
        }
    }
}
