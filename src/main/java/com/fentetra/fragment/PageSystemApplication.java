/*
 * Lists installed system apps: onCreateView inflates the list and starts LoadAppsTask, which
 * fetches the apps off the UI thread and then binds them on the UI thread through an
 * AppArrayAdapter.
 */
package com.fentetra.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fentetra.adapter.AppArrayAdapter;
import com.fentetra.cleaner.R;
import com.fentetra.minh.app.AppInfo;
import com.fentetra.util.AppLoader;

import java.util.ArrayList;

/**
 * Application management screen
 */
public class PageSystemApplication extends Fragment {
    /**
     * Starts empty, so a failed load leaves an empty list rather than null.
     */
    ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
    AppArrayAdapter appAdapter;
    private ListView appList;

    public PageSystemApplication() {
    }


    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.application_management, container, false);
        appList = (ListView) view.findViewById(R.id.listView);
        new LoadAppsTask().execute();
        return view;
    }

    class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A failure is swallowed and leaves apps as it was before the call.
                apps = AppLoader.loadSystemApps(getActivity());
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Binding happens only while the fragment is still attached, since a detached fragment
            // has no activity for the adapter.
            if (apps != null && getActivity() != null) {
                try {
                    appAdapter = new AppArrayAdapter(getActivity(),
                            R.layout.app_row, apps);
                    if (appAdapter != null) {
                        appList.setAdapter(appAdapter);
                        super.onPostExecute(aVoid);
                    }

                } catch (Exception e) {
                }
            }
        }
    }
}
