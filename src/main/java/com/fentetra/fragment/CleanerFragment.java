/*
 * Drives cache scanning and cleaning through a bound CleanerService and shows the results.
 * onCreate binds the service; once it connects, the fragment registers as its action listener and
 * runs either a one-time startup clean or a scan, depending on a preference. The service callbacks
 * fill CacheAdapter, show progress dialogs and update the clean button label, while the adapter
 * reports selection changes through updateHandler. After a clean, today's and total cleaned counts
 * and two clean timestamps are written to default shared preferences, and an action_cleaned
 * broadcast is sent.
 */
package com.fentetra.fragment;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fentetra.adapter.CacheAdapter;
import com.fentetra.cleaner.R;
import com.fentetra.minh.app.AppInfo;
import com.fentetra.service.CleanerService;
import com.fentetra.util.AppUtils;
import com.fentetra.util.CleanStats;
import com.fentetra.util.SizeFormatter;
import com.fentetra.widget.RecyclerView;

import java.util.List;
import java.util.TimerTask;

public class CleanerFragment extends Fragment implements CleanerService.OnActionListener {

	private CacheAdapter cacheAdapter;
	private LinearLayoutManager layoutManager;
	private Menu menu;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private String sortByKey;
	private String cleanOnStartupKey;
	private String exitAfterCleanKey;

	private CleanerService cleanerService;
	private ProgressDialog cleaningDialog;
	private TextView emptyView;
	private Button cleanButton;
	private ProgressDialog progressDialog;
	private boolean scanDone = false;
	private long cacheSize;
	private String filter;
	private boolean startupClean = false;
	/**
	 * Any message from the adapter only recomputes the selected size; the message content is
	 * ignored.
	 */
	public Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			updateTotalSize();
		}
	};
	SweetAlertDialog sweetDialog;

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			cleanerService = ((CleanerService.CleanerServiceBinder) binder).getService();
			cleanerService.setOnActionListener(CleanerFragment.this);
			updateStorageStats();
			// Nothing starts while the service is busy, e.g. when the fragment reconnects during a
			// running scan. startupClean limits the startup clean to once per fragment instance;
			// otherwise a scan runs unless one has already completed.
			if (!cleanerService.isCleaning() && !cleanerService.isScanning()) {
				if (prefs.getBoolean(cleanOnStartupKey, false) && !startupClean) {
					startupClean = true;
					cleanerService.cleanCache();
				} else if (!scanDone)
					cleanerService.scanCache();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Clearing the listener first stops callbacks into this fragment after the service is
			// gone.
			cleanerService.setOnActionListener(null);
			cleanerService = null;
		}
	};

	private void refreshMenu() {
	}

	private void updateStorageStats() {
		// Skipped until the adapter exists. For example, 4096-byte blocks with 1,000,000 total and
		// 250,000 available give 4,096,000,000 bytes total and 1,024,000,000 free; with
		// 500,000,000 bytes of cache, other is 2,572,000,000.
		if (cacheAdapter != null) {
			StatFs storage = new StatFs(Environment.getDataDirectory().getAbsolutePath());
			long blockSize = storage.getBlockSize();
			long totalBlock = storage.getBlockCount();
			final long totalSize = totalBlock * blockSize;
			// Cache size counts as 0 until the service connects.
			cacheSize = cleanerService != null ? cleanerService.getCacheSize() : 0;
			long freeBlocks = storage.getAvailableBlocks();
			final long freeSize = freeBlocks * blockSize;
			final long otherSize = totalSize - cacheSize - freeSize;
			cleanButton.setText(getString(R.string.boots) + " " + SizeFormatter.formatSize(cacheSize));
			cacheAdapter.setStorageInfo(totalSize, freeSize, cacheSize, otherSize);
		}
	}

	/**
	 * The preference holds a SortType constant name; CACHE_SIZE is used when nothing is stored or
	 * the stored value is not a string.
	 */
	private CacheAdapter.SortType getSortType() {
		try {
			return CacheAdapter.SortType.valueOf(prefs.getString(sortByKey, CacheAdapter.SortType.CACHE_SIZE.toString()));
		} catch (ClassCastException e) {
			return CacheAdapter.SortType.CACHE_SIZE;
		}
	}

	/**
	 * Sums only the visible items marked selected; e.g. selected items of 2 MB and 3 MB next to an
	 * unselected 5 MB item label the button with 5 MB.
	 */
	public void updateTotalSize() {
		List<AppInfo> listApp = cacheAdapter.getVisibleItems();
		long selectedSize = 0;
		for (AppInfo appInfo : listApp) {
			selectedSize += appInfo.selected ? appInfo.getSize() : 0;
		}
		cleanButton.setText(getString(R.string.boots) + " " + SizeFormatter.formatSize(selectedSize));
	}

	@Override
	public void onScanStarted(Context context) {
		// Callbacks can arrive while the fragment is detached, so dialog work runs only when
		// isAdded() is true.
		if (isAdded()) {

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			sweetDialog.show();
		}
	}

	@Override
	public void onScanProgressUpdated(Context context, int progress, int max) {
		// Shows the count of items scanned so far over the total, e.g. "Loading 12/40".
		sweetDialog.setTitleText("Loading" + " " + progress + "/" + max);
		if (isAdded()) {
		}
	}

	@Override
	public void onScanCompleted(Context context, List<AppInfo> cacheList) {
		// Items are set even when the fragment is detached, so the retained adapter still holds
		// the results; scanDone prevents another scan on the next reconnection.
		cacheAdapter.setItems(getActivity(), cacheList, getSortType(), filter);
		if (isAdded()) {
			updateStorageStats();
			sweetDialog.dismiss();
		}
		scanDone = true;
	}

	@Override
	public void onCleanStarted(Context context) {
		if (isAdded()) {
			// A new dialog is created for each clean; onCleanCompleted dismisses it.
			cleaningDialog = new ProgressDialog(getActivity());
			cleaningDialog.setMessage(getString(R.string.cleaning));
			cleaningDialog.show();
			if (getActivity().isFinishing())
				return;
		}
	}

	@Override
	public void onCleanCompleted(Context context) {
		cacheAdapter.clear();
		if (cleaningDialog.isShowing()) {
			cleaningDialog.dismiss();
		}

		if (isAdded()) {
			final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE);
			pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
			pDialog.setTitleText(getString(R.string.toast_cleaned_cache) + " " + SizeFormatter.formatSize(cleanerService.getCacheSize()));
			cleanButton.setEnabled(false);
			pDialog.show();
			// Closes the success dialog after 2000 ms; the TimerTask is used here only as a
			// Runnable.
			new android.os.Handler().postDelayed(new TimerTask() {
				public void run() {
					pDialog.cancel();
				}
			}, 2000);
		}


		if (isAdded()) {
			updateStorageStats();
		}
		Toast.makeText(context, R.string.cleaned, Toast.LENGTH_LONG).show();
		if (getActivity() != null) {
			// Exit-after-clean applies only to cleans started with the button; the startup clean
			// never closes the activity.
			if (!startupClean)
				if (prefs.getBoolean(exitAfterCleanKey, false)) {
					getActivity().finish();
				}
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = prefs.edit();
		// Today's counter restarts when AppUtils.isNewDay reports a new day and otherwise
		// accumulates, e.g. 30 MB already cleaned today plus 20 MB stores 50 MB; the total counter
		// is always increased. Values are stored as strings through CleanStats.encode.
		if (AppUtils.isNewDay(context)) {
			editor.putString("cleaned_today", CleanStats.encode("" + cleanerService.getCacheSize()));
		} else {
			editor.putString("cleaned_today", CleanStats.encode("" + (cleanerService.getCacheSize() + CleanStats.getCleanedToday(prefs))));
		}
		editor.putString("cleaned_total", CleanStats.encode("" + (CleanStats.getCleanedTotal(prefs) + cleanerService.getCacheSize())));
		editor.commit();
		// Both timestamps record when this clean finished.
		editor.putLong("time_last_clean_cache", System.currentTimeMillis());
		editor.commit();
		editor.putLong("time_last_clean", System.currentTimeMillis());
		editor.commit();
		context.sendBroadcast(new Intent("action_cleaned"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Retaining the instance keeps the adapter, the service reference and the startupClean and
		// scanDone flags across configuration changes.
		setRetainInstance(true);
		sortByKey = getString(R.string.sort_by_key);
		cleanOnStartupKey = getString(R.string.clean_on_app_startup_key);
		exitAfterCleanKey = getString(R.string.exit_after_clean_key);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefsEditor = prefs.edit();
		cacheAdapter = new CacheAdapter(getActivity(), updateHandler);
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setTitle(R.string.cleaning_cache);
		progressDialog.setMessage(getString(R.string.cleaning_in_progress));
		progressDialog.setCancelable(false);
		// Consuming every key, including back, together with setCancelable(false), keeps this
		// dialog open until code dismisses it.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		// Binding through the application context lets the binding outlive activity recreation;
		// onDestroy unbinds with the same context and connection.
		getActivity().getApplication().bindService(new Intent(getActivity(), CleanerService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cleaner_fragment, container, false);
		emptyView = (TextView) view.findViewById(R.id.empty_view);
		layoutManager = new LinearLayoutManager(getActivity());
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(cacheAdapter);
		recyclerView.setEmptyView(emptyView);
		// The scan callbacks show, update and dismiss this dialog.
		sweetDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
		sweetDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		sweetDialog.setTitleText("Loading");
		sweetDialog.setCancelable(false);
		cleanButton = (Button) view.findViewById(R.id.btnClean);
		cleanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleaning starts only when the service is connected, idle and reports cache to
				// free; clearing startupClean makes exit-after-clean apply to this run.
				if (cleanerService != null && !cleanerService.isScanning() && !cleanerService.isCleaning() && cleanerService.getCacheSize() > 0) {
					startupClean = false;
					cleanerService.cleanCache();
				}
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		getActivity().getApplication().unbindService(this.serviceConnection);
		super.onDestroy();
	}

	@Override
	public void onDestroyOptionsMenu() {
		menu = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		super.onPause();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		refreshMenu();
	}

	@Override
	public void onResume() {
		// Storage figures are refreshed each time the fragment returns to the foreground.
		updateStorageStats();
		refreshMenu();
		super.onResume();
	}
}
