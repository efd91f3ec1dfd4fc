/*
 * Lists the device call log and backs up the entries the user checks. LoadCallLogTask reads the
 * logs in the background, using the call_log_over preference, and attaches a CallLogAdapter. The
 * adapter's handler messages either keep the selected count and backup label in sync or redraw the
 * list. Backup collects the checked items, asks for confirmation and runs BackupCallLogTask, which
 * passes them to BackupUtil and reports the count. Restore opens RestoreCallLogActivity for a
 * result and reloads the log when it returns RESULT_OK.
 */
package com.fentetra.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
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

import com.fentetra.adapter.CallLogAdapter;
import com.fentetra.cleaner.R;
import com.fentetra.model.CallLogItem;
import com.fentetra.ui.RestoreCallLogActivity;
import com.fentetra.util.BackupUtil;
import com.fentetra.util.CallLogLoader;
import com.fentetra.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class LogCallFragment extends Fragment implements View.OnClickListener {
	private Button backupButton;
	private Button restoreButton;
	private ListView logListView;
	private CallLogAdapter callLogAdapter;
	private List<CallLogItem> callLogs;
	private List<CallLogItem> selectedLogs;
	private ProgressDialog progressDialog;
	private SharedPreferences prefs;
	private TextView totalLogText;
	private int selectedCount;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 1 recounts the checked items and relabels the backup button, e.g. three checked
			// shows the backup text followed by 3; code 2 redraws the list and shows its total.
			if (msg.what == 1) {
				collectSelectedLogs();
				totalLogText.setText("" + selectedCount);
				backupButton.setText(getString(R.string.backup) + selectedCount);
			} else if (msg.what == 2) {
				callLogAdapter.notifyDataSetChanged();
				totalLogText.setText("" + callLogAdapter.getCount());
			}
		}
	};

	/**
	 * Rebuilds selectedLogs and selectedCount from scratch on each call, so repeated calls never
	 * double-count.
	 */
	public void collectSelectedLogs() {
		selectedLogs = new ArrayList<>();
		selectedCount = 0;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < callLogAdapter.getCount(); i++) {
			if (callLogAdapter.getItem(i).checked) {
				sb.append(callLogAdapter.getItem(i).number + " ");
				selectedLogs.add(callLogAdapter.getItem(i));
				selectedCount++;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 123 is the request code used to launch the restore screen; after a successful restore
		// the log is reloaded so restored entries appear.
		if (requestCode == 123) {
			if (resultCode == Activity.RESULT_OK) {
				new LoadCallLogTask().execute();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBackup:
				collectSelectedLogs();
				// The selection is captured before the dialog, so the task backs up what was
				// checked when the button was pressed.
				DialogHelper.showConfirmDialog(getActivity(), getString(R.string.title_backup), getString(R.string.description_backup),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new BackupCallLogTask().execute();
							}
						}, null);
				break;
			case R.id.btnRestore:
				startActivityForResult(new Intent(getActivity(), RestoreCallLogActivity.class), 123);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.layout_call_log, container, false);
		backupButton = (Button) v.findViewById(R.id.btnBackup);
		restoreButton = (Button) v.findViewById(R.id.btnRestore);
		logListView = (ListView) v.findViewById(R.id.lvLogCall);
		totalLogText = (TextView) v.findViewById(R.id.tvTotalLog);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		backupButton.setOnClickListener(this);
		restoreButton.setOnClickListener(this);

		progressDialog = new ProgressDialog(getActivity());
		// Loading starts with each new view; the adapter is attached only in onPostExecute, so the
		// list stays empty until then.
		new LoadCallLogTask().execute();

		logListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Toast.makeText(getActivity(), callLogAdapter.getItem(position).name + " \n", Toast.LENGTH_SHORT).show();
			}
		});
		return v;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return true;
	}

	class LoadCallLogTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// call_log_over defaults to -1 when unset. Any load failure falls back to an empty
				// adapter, so the screen shows a count of 0 rather than failing.
				callLogs = CallLogLoader.loadCallLogs(getActivity(), prefs.getInt("call_log_over", -1));
				callLogAdapter = new CallLogAdapter(getActivity(), callLogs, handler);
			} catch (Exception e) {
				callLogAdapter = new CallLogAdapter(getActivity(), new ArrayList<CallLogItem>(), handler);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			logListView.setAdapter(callLogAdapter);
			totalLogText.setText("" + callLogAdapter.getCount());

		}
	}

	public class BackupCallLogTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Runs off the main thread over the list captured at confirmation; the returned count
			// fills the completion message.
			return BackupUtil.backupCallLogs(selectedLogs);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Code 2 makes the handler redraw the list and reset the total text after the backup.
			Message msg = new Message();
			msg.what = 2;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(String.format(getString(R.string.backup_completed), result));
			builder.setPositiveButton("OK", null);
			builder.show();
			handler.sendMessage(msg);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the main thread before the background backup starts; onPostExecute
			// dismisses it.
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Appends the latest progress value to the backup message text.
			progressDialog.setMessage(getString(R.string.process_backup_dialog) + " " + values[0]);
		}
	}
}
