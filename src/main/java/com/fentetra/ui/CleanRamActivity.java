/*
 * Lists running user processes, lets the user choose which to clean, and hands the choice to the
 * completion screen. On creation it shows used/total RAM and binds CleanRamService. The connection
 * registers this activity as callback and starts a scan: its progress drives a loading dialog, and
 * its result fills the list with non-system processes. The list adapter messages the handler when
 * selections change, and updateSummary then rebuilds the static cleanableProcesses list and the
 * selected total. The clean button passes available RAM, the selected total and a clean flag to
 * CleanCompleted, which reads cleanableProcesses when its own service binds.
 */
package com.fentetra.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fentetra.adapter.ProcessListAdapter;
import com.fentetra.app.AppItem;
import com.fentetra.cleaner.R;
import com.fentetra.util.MemoryHelper;
import com.fentetra.util.SizeFormatter;
import com.fentetra.util.AppUtils;
import com.fentetra.model.MemorySize;
import com.fentetra.service.CleanRamService;
import com.fentetra.widget.TextViewRobotoLight;

import java.util.ArrayList;
import java.util.List;

public class CleanRamActivity extends AppCompatActivity implements View.OnClickListener, CleanRamService.CleanCallback {
	private RecyclerView processList;

	private Context context;
	private TextView totalRamText;
	private TextView capacityText;

	private Button cleanButton;
	private long availableRam;
	private long usedRam;
	private long totalRam;
	private List<AppItem> userProcesses = new ArrayList<>();
	/**
	 * Static so CleanCompleted can read the selection after this activity finishes; rebuilt by
	 * onScanCompleted and updateSummary.
	 */
	public static List<AppItem> cleanableProcesses = new ArrayList<>();
	private TextViewRobotoLight freeableText;
	private LinearLayout ramLayout;
	private LinearLayout infoLayout;
	private TextViewRobotoLight loadingText;
	private ProcessListAdapter processAdapter;
	private CleanRamService ramService;
	/**
	 * Bytes of the selected processes, sent to CleanCompleted as "freeable".
	 */
	public long selectedTotal;
	SweetAlertDialog loadingDialog;
	/**
	 * Any message, whatever its content, refreshes the summary; the handler is created with the
	 * activity, so updates run on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			updateSummary();
		}
	};
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ramService = ((CleanRamService.CleanBinder) service).getService();
			ramService.setCallback(CleanRamActivity.this);
			// The scan starts only after binding, so its callbacks always reach a registered
			// activity.
			ramService.scanProcesses();
		}

		@Override
		public void onServiceDisconnected (ComponentName className) {
			ramService.setCallback(null);
			ramService = null;
		}
	};

	/**
	 * Recomputes the selection from each process's checked flag. For example, checked items of 50
	 * MB and 20 MB plus an unchecked 30 MB give 70 MB. The shown number is truncated to a whole
	 * count of the unit SizeFormatter picks.
	 */
	public void updateSummary() {
		cleanableProcesses.clear();
		long freeable = 0L;
		for (AppItem process : userProcesses) {
			if (process.checked) {
				cleanableProcesses.add(process);
				freeable += process.memorySize;
			}
		}
		selectedTotal = freeable;

		MemorySize memSize = SizeFormatter.toMemorySize(freeable);
		cleanButton.setText(getString(R.string.boots) + " " + ((long) memSize.value) + " " + memSize.unit);
		freeableText.setText("" + ((long) memSize.value));
		capacityText.setText(memSize.unit);
	}

	@Override
	public void onScanStarted(Context context) {
		loadingDialog.show();
	}

	@Override
	public void onScanProgressUpdated(Context context, int progress, int max) {
		loadingDialog.setTitleText("Loading " + progress + "/" + max);
	}

	@Override
	public void onCleanCompleted(Context context, long cleanedSize) {
	}

	@Override
	public void onScanCompleted(Context context, final List<AppItem> data) {
		loadingDialog.dismiss();
		infoLayout.setVisibility(View.VISIBLE);
		loadingText.setVisibility(View.GONE);
		// Only non-system processes are kept, and every one counts toward the initial total and
		// the cleanable list. The first summary therefore covers all of them until the adapter
		// reports a change.
		userProcesses.clear();
		selectedTotal = 0L;
		for (AppItem process : data) {
			if (!process.system) {
				userProcesses.add(process);
				selectedTotal += process.memorySize;
			}
		}
		cleanableProcesses = new ArrayList<>(userProcesses);
		MemorySize memSize = SizeFormatter.toMemorySize(selectedTotal);
		cleanButton.setText(getString(R.string.boots) + " " + ((long) memSize.value) + " " + memSize.unit);
		capacityText.setText(memSize.unit);

		try {
			// Fractional MiB for the color tier; a total of 367001600 bytes gives 350 and the high
			// tier.
			freeableMb = selectedTotal / (1024f * 1024f);
			freeableText.setText("" + ((long) memSize.value));
		}catch (Exception e){
			Toast.makeText(this,""+e.toString(),Toast.LENGTH_SHORT).show();
		}
		// The adapter gets the handler so selection changes trigger updateSummary.
		processAdapter = new ProcessListAdapter(handler,this);
		processAdapter.setItems(this, userProcesses, ProcessListAdapter.SortKey.APP_NAME, "");
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		processList.setLayoutManager(mLayoutManager);
		processList.setAdapter(processAdapter);
		// These are the same tiers as in CleanCompleted, but with fractional MiB: 100.5 falls in
		// the middle tier here and in the low tier there.
		if (freeableMb <= 100) {
			ramLayout.setBackgroundColor(getResources().getColor(R.color.ram_low_100));
		} else if (100 < freeableMb && freeableMb < 300) {
			ramLayout.setBackgroundColor(getResources().getColor(R.color.ram_100_300));
		} else {
			ramLayout.setBackgroundColor(getResources().getColor(R.color.ram_hight_300));
		}

	}
	/**
	 * Set only by onScanCompleted, so it stays 0 until a scan finishes.
	 */
	float freeableMb=0;

	@Override
	public void onCleanStarted(Context context) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnClean:
				Intent intent = new Intent(CleanRamActivity.this, CleanCompleted.class);
				// The extra keys match the ones CleanCompleted reads; this screen then finishes,
				// so back does not return to it.
				intent.putExtra("valiable", availableRam);
				intent.putExtra("freeable", selectedTotal);
				intent.putExtra("clean", true);
				startActivity(intent);
				finish();
				break;
		}
	}

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			prefsEditor = prefs.edit();
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setTitle(getString(R.string.title_clean_ram));
			if (AppUtils.isLollipopOrLater()) {
				Window window = getWindow();

				// clear FLAG_TRANSLUCENT_STATUS flag:
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

				// finally change the color
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(getResources().getColor(R.color.status_bar));
			}
			// Built before the content view and shown by onScanStarted; it is not cancelable, so
			// it stays up until the scan completes.
			loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
			loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
			loadingDialog.setTitleText("Loading");
			loadingDialog.setCancelable(false);
			setContentView(R.layout.activity_clean_ram);
			processList = (RecyclerView) findViewById(R.id.lvProcess);
			context = this;
			totalRamText = (TextView) findViewById(R.id.tvTotalRam);
			cleanButton = (Button) findViewById(R.id.btnClean);
			capacityText = (TextView) findViewById(R.id.capacity);
			cleanButton.setOnClickListener(this);
			freeableText = (TextViewRobotoLight) findViewById(R.id.tvFreeableRam);
			ramLayout = (LinearLayout) findViewById(R.id.ram);
			loadingText = (TextViewRobotoLight) findViewById(R.id.loading);
			infoLayout = (LinearLayout) findViewById(R.id.layout_info_ram);
			// Used memory is total minus available: 4 GiB total with 1.5 GiB free shows 2.5 GiB
			// used.
			availableRam = MemoryHelper.getAvailableMemory(this);
			totalRam = MemoryHelper.getTotalMemory(this);
			usedRam = totalRam - availableRam;
			totalRamText.setText(SizeFormatter.formatSize(usedRam) + "/" + SizeFormatter.formatSize(totalRam));
			// Bound last so every view exists before the scan callbacks arrive.
			bindService(new Intent(context, CleanRamService.class), connection, Context.BIND_AUTO_CREATE);
		}catch (Exception e){
			Toast.makeText(this,""+e.toString(),Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		try {
			if (connection != null) {
				// Unbinding happens before super. The catch absorbs the case where setup failed
				// before bindService and the connection was never registered.
				unbindService(connection);
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Home finishes the activity, then still falls through to the superclass handler.
			case android.R.id.home:
				finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
