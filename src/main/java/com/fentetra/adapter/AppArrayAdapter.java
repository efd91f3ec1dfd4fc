/*
 * Backs a list view of installed apps, one row per AppInfo showing its icon, name and formatted
 * size. Each row has an action button that stores its app in selectedApp and opens a popup menu,
 * with a separate menu for system apps. onMenuItemClick then acts on selectedApp. It can back up
 * the APK on a background task behind a progress dialog, open the Play Store page, open the system
 * app-details screen, or start an uninstall. The uninstall runs through the fragment set by
 * setFragment, with request code 156.
 */
package com.fentetra.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentetra.cleaner.R;
import com.fentetra.minh.app.AppInfo;
import com.fentetra.util.AppHelper;
import com.fentetra.util.AppUtils;
import com.fentetra.util.SizeFormatter;

import java.util.ArrayList;

public class AppArrayAdapter extends ArrayAdapter implements PopupMenu.OnMenuItemClickListener {
	/**
	 * Holds the same list that is passed to the ArrayAdapter superclass, so rows read the caller's
	 * list directly.
	 */
	ArrayList<AppInfo> apps =  null;
	Activity activity =null;
	int layoutRes;
	private Fragment fragment;
	/**
	 * Set when a row's menu button is clicked and read by onMenuItemClick, so the menu always acts
	 * on the row that opened it most recently.
	 */
	AppInfo selectedApp;
	
	/**
	 * Caches a row's child views and is stored as the row's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	class AppRowHolder{
		ImageView icon;
		TextView nameView;
		TextView sizeView;
		ImageView menuButton;
		
		AppRowHolder(View row){
			icon = (ImageView) row.findViewById(R.id.icon);
			nameView = (TextView) row.findViewById(R.id.name);
			sizeView = (TextView) row.findViewById(R.id.size);
			menuButton = (ImageView) row.findViewById(R.id.btnAction);
		}
	}
	
	public AppArrayAdapter(Activity activity,int layoutRes, ArrayList<AppInfo> apps) {
		super(activity, layoutRes, apps);
		this.activity = activity;
		this.layoutRes = layoutRes;
		this.apps = apps;
	}
	
	/**
	 * Must be called before an uninstall is chosen, because the uninstall request is started from
	 * this fragment.
	 */
	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AppRowHolder holder = null;
		// A new row is inflated only when the list has no recycled view to offer.
		if(convertView == null){
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(layoutRes, null);
			holder = new AppRowHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (AppRowHolder) convertView.getTag();
		}
		
		String name = apps.get(position).getName();
		Drawable icon  = apps.get(position).getIcon();
		long size = apps.get(position).getSize();
		holder.nameView.setText(name);
		holder.icon.setImageDrawable(icon);
		holder.sizeView.setText(SizeFormatter.formatSize(size));
		
		if (apps.get(position).isSystem()) {
		}
		
		// The listener is replaced on every bind, so the position it captures always belongs to
		// the row's current item.
		holder.menuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedApp = apps.get(position);
				PopupMenu popupMenu = new PopupMenu(activity, v);
				popupMenu.setOnMenuItemClickListener(AppArrayAdapter.this);
				// System apps get menu_application_system; all other apps get menu_application.
				if (apps.get(position).isSystem()) {
					popupMenu.inflate(R.menu.menu_application_system);
				} else {
					popupMenu.inflate(R.menu.menu_application);
				}
				popupMenu.show();
			}
		});
		
		return convertView;
	}


	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_backup:{
			final ProgressDialog dialog = new ProgressDialog(activity);
			// The APK copy runs in doInBackground, off the UI thread. Its returned string is
			// inserted into the backup_apk_success message.
			AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {
				@Override
				protected String doInBackground(Void... params) {
					return AppHelper.backupApk(selectedApp.getPackageName(), activity);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// The dialog is dismissed on the UI thread once the copy has returned.
					dialog.dismiss();
					Toast.makeText(activity, String.format(activity.getString(R.string.backup_apk_success), result ), Toast.LENGTH_SHORT).show();

				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// The progress dialog is shown on the UI thread before the background copy
					// starts.
					dialog.setMessage(activity.getString(R.string.copying));
					dialog.show();
				}
			};
			task.execute();
			break;
		}
		case R.id.action_search:
			// Builds the Play Store details URL from the package name, for example
			// "...details?id=com.whatsapp".
			AppUtils.openUrl(activity, "https://play.google.com/store/apps/details?id=" + selectedApp.getPackageName());
			break;
		case R.id.action_detail:
			Intent intent = new Intent();
			// Opens the system settings screen for this one package.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:" + selectedApp.getPackageName()));
			activity.startActivity(intent);
			break;
		case R.id.action_uninstall:
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
			uninstallIntent.setData(Uri.parse("package:" + selectedApp.getPackageName()));
			// The result comes back to the fragment's onActivityResult with request code 156.
			fragment.startActivityForResult(uninstallIntent, 156);
			break;
		default:
			break;
		}
		// Every item is reported as handled, including ids that match no case.
		return true;
	}
}
