/*
 * Lists user-installed apps and rescans them each time the view is created and each time any
 * activity result arrives. LoadUserAppsTask shows a progress dialog, loads the apps in the
 * background, then on the UI thread binds them through an AppArrayAdapter that is also handed this
 * fragment.
 */
package com.fentetra.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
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
public class PageUserApplication extends Fragment {
    private ListView listView;
    /**
     * Recreated by each scan's onPreExecute, so it always refers to the dialog of the latest scan.
     */
    private ProgressDialog progressDialog;
    AppArrayAdapter adapter;
    ArrayList<AppInfo> userApps;

    public PageUserApplication() {
    }

    ;


    /**
     * Every request code and result code triggers a fresh scan, so returning from any activity
     * started for a result from this fragment refreshes the list.
     */
    public void onActivityResult(int code, int resultCode, Intent i) {
        super.onActivityResult(code, resultCode, i);
        new LoadUserAppsTask().execute();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.application_management, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        new LoadUserAppsTask().execute();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The scan may still run: its dialog goes with the screen, so the late dismiss does nothing
        progressDialog.dismiss();
    }

    class LoadUserAppsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            userApps = AppLoader.loadUserApps(getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                super.onPostExecute(aVoid);
                adapter = new AppArrayAdapter(getActivity(), R.layout.app_row, userApps);
                // The adapter is given this fragment as well as the activity context.
                adapter.setFragment(PageUserApplication.this);
                listView.setAdapter(adapter);
            } catch (Exception e) {
            }
            // Runs outside the try, so the dialog is dismissed even when building or binding the
            // adapter throws.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each scan makes its own dialog, so two overlapping scans leave the first dialog
            // unreferenced here.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.scanning));
            progressDialog.show();
        }
    }
}
