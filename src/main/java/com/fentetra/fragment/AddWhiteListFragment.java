/*
 * Lets the user pick installed user apps and adds their package names to the white list kept in
 * default shared preferences. The view loads the apps into a RecyclerView through AppListAdapter.
 * Tapping the apply button walks that list, merges the selected entries into the stored string and
 * commits it. It then asks the host WhiteListActivity to refresh and closes the screen, so the
 * host must be a WhiteListActivity.
 */
package com.fentetra.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentetra.adapter.AppListAdapter;
import com.fentetra.cleaner.R;
import com.fentetra.minh.app.AppInfo;
import com.fentetra.minh.app.AppUtils;
import com.fentetra.ui.WhiteListActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class AddWhiteListFragment extends Fragment {
	private RecyclerView appList;
	private AppListAdapter appAdapter;
	private ArrayList<AppInfo> allApps = new ArrayList<>();
	private ArrayList<AppInfo> selectedApps = new ArrayList<>();
	private WhiteListActivity whiteListActivity;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private FloatingActionButton applyButton;
	private Handler handler = new Handler();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only a WhiteListActivity host is kept; the apply handler relies on this field being set.
		if (getActivity() instanceof WhiteListActivity)
			whiteListActivity = (WhiteListActivity) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefsEditor = prefs.edit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_white_list, container, false);
		appList = (RecyclerView) view.findViewById(R.id.rvAllApps);
		allApps = AppUtils.addUserApps(allApps, getActivity());
		appAdapter = new AppListAdapter(allApps, handler);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		appList.setLayoutManager(linearLayoutManager);
		appList.setAdapter(appAdapter);
		applyButton = (FloatingActionButton) view.findViewById(R.id.btnApply);
		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The white list is stored as package names separated by ';'
				String savedList = prefs.getString("white_list", "");

				StringBuilder whiteStr = new StringBuilder(savedList);
				for (AppInfo appInfo : allApps) {
					if (appInfo.selected) {
						selectedApps.add(appInfo);
						// Compares against the list as loaded, so packages already stored are not
						// added again; e.g. saved "a;b;" with a and c selected appends only "c;",
						// giving "a;b;c;".
						if (!Arrays.asList(savedList.split(";")).contains(appInfo.getPackageName())) {
							whiteStr.append(appInfo.getPackageName() + ";");
						}
					}
				}
				// commit() writes synchronously, so the new value is stored before the host
				// refreshes and the screen closes.
				prefsEditor.putString("white_list", whiteStr.toString());
				prefsEditor.commit();
				whiteListActivity.refreshList();
				getActivity().onBackPressed();
			}
		});
		return view;
	}
}
