/*
 * Binds to CleanRamService when created and drives a scan and then a clean through the service's
 * callbacks. On connection it registers itself and starts the scan; the scan result is filtered
 * and handed to cleanProcesses; the clean result is shown as a toast and the activity finishes.
 * The scan and clean start callbacks do nothing, and onDestroy detaches the callback and unbinds.
 */
package com.fentetra.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.fentetra.app.AppItem;
import com.fentetra.cleaner.R;
import com.fentetra.service.CleanRamService;
import com.fentetra.util.SizeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The bubble's quick clean: stops the running apps (not system, not white-listed), tells what it freed and closes.
 */
public class TranperentActivity extends Activity implements CleanRamService.CleanCallback {
	private CleanRamService ramService;
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is the service's local CleanBinder; ramService is only set between
			// connection and disconnection.
			ramService = ((CleanRamService.CleanBinder) service).getService();
			// The callback goes in before scanProcesses, so the scan's events reach this activity.
			ramService.setCallback(TranperentActivity.this);
			ramService.scanProcesses();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			ramService.setCallback(null);
			ramService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindService(new Intent(this, CleanRamService.class), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onScanStarted(Context context) {
		// The quick clean shows nothing while it scans.
	}

	@Override
	public void onScanProgressUpdated(Context context, int progress, int max) {
		// Nor its progress.
	}

	@Override
	public void onScanCompleted(Context context, List<AppItem> data) {
		// A new list is built, leaving data as given, with every app whose system flag is false.
		List<AppItem> apps = new ArrayList<>();
		for (AppItem process : data) {
			if (!process.system) {
				apps.add(process);
			}
		}
		// The end of this clean comes back through onCleanCompleted.
		ramService.cleanProcesses(apps);
	}

	@Override
	public void onCleanStarted(Context context) {
		// The toast of onCleanCompleted is all it tells.
	}

	@Override
	public void onCleanCompleted(Context context, long cleanedSize) {
		// The freed bytes go through SizeFormatter, e.g. 1572864 becomes "1.5 MB".
		Toast.makeText(this, getString(R.string.ram_freed, SizeFormatter.formatSize(cleanedSize)), Toast.LENGTH_LONG).show();
		// Finishing leads to onDestroy, which unbinds the service.
		finish();
	}

	@Override
	protected void onDestroy() {
		// ramService is null when the service never connected or has disconnected.
		if (ramService != null) {
			ramService.setCallback(null);
		}
		unbindService(connection);
		super.onDestroy();
	}
}
