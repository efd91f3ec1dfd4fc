/*
 * Runs once when the app process starts and prepares shared state before any screen opens. It maps
 * a fixed set of package names to folder paths under external storage in
 * AppFolders.packageFolders, then initializes ApkIndexDb. It writes the device country code to the
 * default shared preferences and applies the display language through RegionSettings. When the
 * country is Vietnam, it first forces the stored language to the first entry of
 * SettingActivity.languages. The public static fields are process-wide values that other classes
 * can read and write.
 */
package com.fentetra;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.fentetra.ui.SettingActivity;
import com.fentetra.util.ApkIndexDb;
import com.fentetra.util.AppFolders;
import com.fentetra.util.AppUtils;
import com.fentetra.util.RegionSettings;

import java.util.ArrayList;

public class PaddyApplication extends Application {
	private static PaddyApplication instance;
	public static final String TAG = PaddyApplication.class.getSimpleName();
	public static ArrayList<Object> items = null;
	public static String language = null;
	public static Drawable[] icons = null;

	public static Typeface typefaceRegular = null;
	public static Typeface typefaceBold = null;
	public static Typeface typefaceLight = null;
	public static Typeface typefaceItalic = null;

	public static boolean initialized = false;
	public static int selectedPosition = -1;

	public static long lastUpdate = 0;
	public static int selectedLanguagePos = -1;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Each registered folder is this storage root followed by a slash and the folder name.
		String baseDir = Environment.getExternalStorageDirectory() + "/";
		AppFolders.packageFolders.put("com.zing.mp3", baseDir + "ZingMp3");
		AppFolders.packageFolders.put("com.zing.zalo", baseDir + "zalo");
		AppFolders.packageFolders.put("com.facebook.katana", baseDir + "com.facebook.katana");
		AppFolders.packageFolders.put("com.facebook.orca", baseDir + "com.facebook.orca");
		AppFolders.packageFolders.put("com.whatsapp", baseDir + "WhatsApp");
		AppFolders.packageFolders.put("com.dianxinos.dxbs", baseDir + "dianxin");
		AppFolders.packageFolders.put("com.viber.voip", baseDir + "viber");
		AppFolders.packageFolders.put("ht.nct", baseDir + "NCT");
		AppFolders.packageFolders.put("com.qihoo.security", baseDir + "360");
		AppFolders.packageFolders.put("bms.main", baseDir + "BKAV");
		// The index database is initialized on every process start, after the folder map has been
		// filled.
		new ApkIndexDb(this).init();

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		// The country code overwrites the "zipcode" preference on every launch and is committed at
		// once.
		String countryCode = AppUtils.getCountryCode(this);
		editor.putString("zipcode", countryCode);
		editor.commit();
		// The comparison ignores case, so "vn" matches as well as "VN".
		if (countryCode.equalsIgnoreCase("VN")) {
			// For Vietnam the language and its position (0) are forced on every launch, replacing
			// any language stored earlier; each put is committed before the next step runs.
			editor.putString("language", SettingActivity.languages[0]);
			editor.commit();
			RegionSettings.applyLanguage(this);
			editor.putInt("language_pos", 0);
			editor.commit();
		}
		// Runs for every country, so on the Vietnam path applyLanguage is called twice.
		RegionSettings.applyLanguage(this);
	}
}
