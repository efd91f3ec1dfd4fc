/*
 * Shows the device's SMS log in a list, lets the user tick entries, back up the ticked ones and
 * restore from a backup. Loading and backup each run in an AsyncTask, and their results come back
 * on the UI thread to the list, the count view and a Handler that this class shares with the list
 * adapter. Backup and restore go ahead only while this app holds the default SMS role. If it does
 * not, the buttons first ask for that role and carry on in onActivityResult. After a backup or
 * restore the role is handed back to the package kept in defaultSmsPackage.
 */
package com.fentetra.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentetra.adapter.LogListAdapter;
import com.fentetra.cleaner.R;
import com.fentetra.model.LogItem;
import com.fentetra.ui.RestoreSmsLogActivity;
import com.fentetra.util.AppFolders;
import com.fentetra.util.BackupUtil;
import com.fentetra.util.DateFormatter;
import com.fentetra.util.DialogHelper;
import com.fentetra.util.SmsUtil;

import java.util.ArrayList;
import java.util.List;

public class LogSmsFragment extends Fragment implements View.OnClickListener {
    private ListView logList;
    /**
     * Rows last loaded by LoadSmsLogTask; it is replaced on every reload.
     */
    private List<LogItem> smsLogs;
    /**
     * Snapshot of the ticked rows, rebuilt by collectSelected; BackupSmsTask reads it, so it must
     * be collected again before each backup starts.
     */
    private List<LogItem> selectedLogs;
    private LogListAdapter logAdapter;

    private int selectedCount;

    private TextView totalLogView;
    private Button backupButton, restoreButton;

    /**
     * Package that held the default SMS role before this app asked for it, kept across recreation
     * through the saved state; it stays null when the device is older than KitKat or this app was
     * already the default.
     */
    private String defaultSmsPackage;

    private ProgressDialog progressDialog;

    private SharedPreferences preferences;

    /**
     * Rebuilds the selection from scratch by walking every adapter row and keeping those whose
     * checked flag is set; for example, five rows with the second and fourth ticked give a list of
     * two and a count of 2.
     */
    public void collectSelected() {
        selectedLogs = new ArrayList<>();
        selectedCount = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < logAdapter.getCount(); i++) {
            if (logAdapter.getItem(i).checked == true) {
                sb.append(logAdapter.getItem(i).number + " ");
                selectedLogs.add(logAdapter.getItem(i));
                selectedCount++;
            }
        }
    }

    // 1 updates the selection count; 2 and 3 reload the list and hand the default SMS role back
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                collectSelected();
                // The count is appended straight after the label text, so a count of 3 shows the
                // backup string followed by 3; the total view also switches to the selected count
                // here, until a reload sets it back to all rows.
                backupButton.setText(getString(R.string.backup) + selectedCount);
                totalLogView.setText("" + selectedCount);
            } else if (msg.what == 2) {
                new LoadSmsLogTask().execute();
                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, defaultSmsPackage);
                startActivity(intent);
            } else if (msg.what == 3) {
                new LoadSmsLogTask().execute();
                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, defaultSmsPackage);
                startActivity(intent);
            }
        }
    };

    class LoadSmsLogTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The saved "sms_log_over" value, or -1 if it was never stored, is passed
                // unchanged to the loader.
                smsLogs = SmsUtil.loadSmsLogs(
                        getActivity(),
                        preferences.getInt("sms_log_over", -1));
                // The adapter gets the shared handler, so it can post messages back to this
                // fragment.
                logAdapter = new LogListAdapter(getActivity(), smsLogs, handler);
            } catch (Exception e) {
                // Any loading failure falls back to an empty adapter, so onPostExecute always has
                // an adapter to set and shows a total of 0.
                logAdapter = new LogListAdapter(getActivity(), new ArrayList<LogItem>(), handler);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            logList.setAdapter(logAdapter);
            totalLogView.setText("" + logAdapter.getCount());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved value wins over a fresh lookup because after recreation this app may itself be
        // the default, in which case the lookup branch is skipped and the earlier holder would be
        // lost.
        if (savedInstanceState != null) {
            defaultSmsPackage = savedInstanceState.getString("default_sms_package");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                !SmsUtil.isDefaultSmsApp(getActivity())) {
            defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(getActivity());
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("default_sms_package", defaultSmsPackage);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.layout_sms_log, container, false);

        backupButton = (Button) view.findViewById(R.id.btnBackup);
        restoreButton = (Button) view.findViewById(R.id.btnRestore);

        logList = (ListView) view.findViewById(R.id.lvLogSms);
        totalLogView = (TextView) view.findViewById(R.id.tvTotalLog);

        progressDialog = new ProgressDialog(getActivity());

        backupButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);

        // The task writes to logList and totalLogView when it finishes, so both views must be
        // bound above before it starts.
        new LoadSmsLogTask().execute();

        logList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int index, long l) {
                // A tap shows the number as a toast, then a dialog with the message body and its
                // formatted time.
                Toast.makeText(getActivity(), logAdapter.getItem(index).number,
                        Toast.LENGTH_SHORT).show();

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle(logAdapter.getItem(index).number);
                builder.setMessage(logAdapter.getItem(index).content + "\n\n"
                        + DateFormatter.format(logAdapter.getItem(index).time));
                builder.setPositiveButton("OK", null);
                builder.show();
            }
        });

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRestore: {
                // If the role is already held, the restore screen opens at once; otherwise the
                // role request's result opens it later in onActivityResult.
                if (SmsUtil.isDefaultSmsApp(getActivity())) {
                    startActivityForResult(new Intent(getActivity(), com.fentetra.ui.RestoreSmsLogActivity.class),
                            165);
                } else {
                    String packageName = getActivity().getPackageName();
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
                    startActivityForResult(intent, AppFolders.REQUEST_DEFAULT_SMS);
                }
            }
            break;

            case R.id.btnBackup: {
                // Below KitKat this branch does nothing, so the backup button has no effect there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (SmsUtil.isDefaultSmsApp(getActivity())) {
                        // The selection is captured before the confirm dialog, so the task backs
                        // up what was ticked at click time.
                        collectSelected();
                        DialogHelper.showConfirmDialog(getActivity(),
                                getString(R.string.title_backup),
                                getString(R.string.description_backup),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        new BackupSmsTask().execute();
                                    }
                                }, null);
                    } else {
                        String packageName = getActivity().getPackageName();
                        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
                        // Code 183 is matched in onActivityResult, which repeats the
                        // collect-and-confirm steps once the role is granted.
                        startActivityForResult(intent, 183);
                    }
                }
            }
            break;
        }
    }

    /**
     * Shows the progress dialog, runs the backup off the UI thread, then triggers a reload and the
     * role handback and reports the result.
     */
    public class BackupSmsTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Returns the value from BackupUtil.backupLogs; it fills the placeholder in the
            // completion message.
            return BackupUtil.backupLogs(selectedLogs);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            Message msg = new Message();
            // Message 2 reloads the list and asks to give the default SMS role back.
            msg.what = 2;
            handler.sendMessage(msg);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(String.format(getString(R.string.backup_completed), result));
            builder.setPositiveButton("OK", null);
            builder.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Appends the first progress value to the dialog text.
            progressDialog.setMessage(getString(R.string.process_backup_dialog) + " " + values[0]);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 154) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getActivity(), data.getDataString(), Toast.LENGTH_SHORT).show();
                String path = data.getDataString();
                String filename = path.substring(path.lastIndexOf("/") + 1);

                BackupUtil.restoreFromFile(Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/GPCleaner/Sms/" + filename);
            }
        }
        if (requestCode == 183) {
            if (resultCode == Activity.RESULT_OK) {
                collectSelected();
                DialogHelper.showConfirmDialog(getActivity(),
                        getString(R.string.title_backup),
                        getString(R.string.description_backup),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                new BackupSmsTask().execute();
                            }
                        }, null);
            }
        }
        // The role was granted from the restore button, so the restore screen is opened next with
        // code 165.
        if (requestCode == AppFolders.REQUEST_DEFAULT_SMS) {
            if (resultCode == Activity.RESULT_OK) {
                startActivityForResult(new Intent(getActivity(),
                        RestoreSmsLogActivity.class), 165);
            }
        }
        // A successful restore reloads the list and hands the role back through message 3.
        if (requestCode == 165) {
            if (resultCode == Activity.RESULT_OK) {
                handler.sendEmptyMessage(3);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled.
        item.getItemId();
        return true;
    }
}
