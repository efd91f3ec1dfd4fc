/*
 * A screen lets the user pick kinds of stored history to erase, shows how much each holds, and
 * deletes the chosen ones after a confirmation. There are five folders under the external storage
 * root, plus the clipboard, SMS messages and call logs. onCreate builds the folder rows from
 * FileUtils counts and wires one listener per checkbox. Each listener keeps a per-kind count field
 * and rewrites the clean button label with the sum of all seven counts. Two spinners set an age
 * threshold for SMS and call logs, saved to default SharedPreferences, and every change starts
 * CountLoadTask to recount both. onClick on the clean button starts one AsyncTask per checked
 * kind; each task clears its checkbox or count when it finishes.
 */
package com.fentetra.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.fentetra.cleaner.R;
import com.fentetra.util.CallLogLoader;
import com.fentetra.util.FileUtils;
import com.fentetra.util.SmsUtil;
import com.fentetra.model.CallLogItem;
import com.fentetra.model.LogItem;
import com.fentetra.widget.TextViewRobotoMedium;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks on the clean button, the five folder rows and the two log rows, all routed
 * through the single onClick below by view id.
 */
public class HistoryActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Its label always holds the sum of the seven count fields; nearly every state change below
	 * rewrites it.
	 */
	private Button cleanButton;
    private TextViewRobotoMedium downloadCountText, zaloCountText, zingMp3CountText, whatsAppCountText, viberCountText;
	/**
	 * File counts per folder, taken from FileUtils.countFiles. A count is set to 0 when its
	 * checkbox is cleared and recounted when it is checked again, so the button sum only covers
	 * checked folders.
	 */
	private int downloadCount = 0, zaloCount = 0, zingMp3Count=0, whatsAppCount=0, viberCount=0;
	private CheckBox downloadCheckBox, zaloCheckBox, zingMp3CheckBox, whatsAppCheckBox, viberCheckBox;
	/**
	 * Filled from File.list only in onCreate, and only when the matching folder exists, is a
	 * directory and has a nonzero count; otherwise they stay null.
	 */
	private String[] downloadFiles, zaloFiles, zingMp3Files, whatsAppFiles, viberFiles;
	/**
	 * Absolute paths built in onCreate by appending a fixed folder name to the external storage
	 * directory; the delete tasks and the checkbox recounts use them.
	 */
	private String downloadPath, zaloPath, zingMp3Path, whatsAppPath, viberPath;
	private ArrayList<String> folderNames;
	/**
	 * Names that passed the availability checks in onCreate. The row setup loop matches each entry
	 * by exact, case-sensitive compareTo against fixed names.
	 */
	private ArrayList<String> availableFolders = new ArrayList<String>();
    private RelativeLayout downloadLayout, zaloLayout, zingMp3Layout, whatsAppLayout, viberLayout;
    private CheckBox clipboardCheckBox;
    private Spinner smsSpinner,callSpinner;
    private RelativeLayout allSmsLayout,allCallLayout;
    private CheckBox webCheckBox,callCheckBox,smsCheckBox;
    private TextViewRobotoMedium allCallCountText,allSmsCountText;
    private LinearLayout smsLayout;
	/**
	 * Written both by the SMS and call checkbox listeners on the UI thread and by CountLoadTask on
	 * a background thread.
	 */
	private int callCount, smsCount;
	/**
	 * The editor is created once in onCreate and reused; every spinner change writes through it
	 * with a synchronous commit.
	 */
	private SharedPreferences.Editor preferencesEditor;
	private SharedPreferences preferences;
	/**
	 * Thresholds taken from the R.array.date_ago_int values and passed unchanged to the SMS and
	 * call loaders as the age limit for counting and fetching logs.
	 */
	private int callLogOver,smsLogOver;
	/**
	 * Only the progress dialog's cancel listener writes this, and it only ever sets it to true.
	 * Once set, it stays true for the life of the activity and stops every later clean step that
	 * checks it.
	 */
	private boolean cancelled = false;


	/**
	 * onReceive is empty, so any broadcast it gets is ignored; onDestroy unregisters it through
	 * LocalBroadcastManager.
	 */
	BroadcastReceiver localReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	/**
	 * When the activity started with request code 342 returns RESULT_OK, the log counts are
	 * reloaded and both log checkboxes are cleared. Clearing them fires their listeners, which
	 * zero callCount and smsCount and rewrite the label.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 342 && resultCode == RESULT_OK) {
            (new CountLoadTask()).execute();
			callCheckBox.setChecked(false);
			smsCheckBox.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Final so the anonymous delete tasks inside the YES handler can capture them.
		final List<LogItem> smsLogs;
		final List<CallLogItem> callLogs;
		switch (v.getId()) {
			case R.id.btnClean:
                if (smsCheckBox.isChecked()) {

                }
                // Both lists are fetched here on the UI thread with the current thresholds, before
                // the dialog appears. The later delete loops work on these snapshots, so logs that
                // arrive while the dialog is open are not deleted. They are fetched even when the
                // SMS or call box is unchecked.
                smsLogs = SmsUtil.loadSmsLogs(this, smsLogOver);
                callLogs = CallLogLoader.loadCallLogs(HistoryActivity.this, callLogOver);

				// Nothing is deleted unless the user presses YES; NO just closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
				builder.setMessage(getString(R.string.do_you_want_to_delete_these_file));
				builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						// This dialog is shown while the tasks are started and dismissed at the
						// end of the handler. Because execute returns at once, it usually closes
						// before any deletion has finished.
						final ProgressDialog progressDialog = new ProgressDialog(HistoryActivity.this);
						progressDialog.setMessage(getString(R.string.cleaning));
						progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

							public void onCancel(DialogInterface dialog) {
								// The flag is read by the return checks below and by the SMS and
								// call delete loops, which stop at their next iteration.
								cancelled = true;

							}
						});
						progressDialog.show();
						// Each folder block returns early if cancelled is set. An early return
						// also skips every later block and the dismiss call at the end of the
						// handler.
						if (zaloCheckBox.isChecked()) {
							if (cancelled) {
								return;
							}
							// Deletes the folder off the UI thread. onPostExecute then posts a
							// runnable that clears the checkbox and hides the row. Clearing the
							// checkbox fires its listener, which zeros the count and refreshes the
							// label.
							new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
									FileUtils.deleteFolder(HistoryActivity.this, zaloPath);
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									super.onPostExecute(result);
									zaloLayout.post(new Runnable() {
										@Override
										public void run() {
											zaloCheckBox.setChecked(false);
											zaloLayout.setVisibility(View.GONE);
										}
									});
								}
							}.execute();
						}
						if (downloadCheckBox.isChecked()) {
							if (cancelled) {
								return;
							}
							new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
									FileUtils.deleteFolder(HistoryActivity.this, downloadPath);
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									super.onPostExecute(result);
									downloadLayout.post(new Runnable() {
										@Override
										public void run() {
											downloadCheckBox.setChecked(false);
											downloadLayout.setVisibility(View.GONE);
										}
									});
								}

							}.execute();
						}
						// This folder needs a second confirmation. Its delete task starts only
						// after OK is pressed, which can be after the progress dialog has been
						// dismissed. Cancel leaves the folder untouched while the other checked
						// kinds still proceed.
						if (zingMp3CheckBox.isChecked()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
							builder.setMessage(getString(R.string.deletemp3));
							builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// cancelled is read when OK is pressed, not when this second
									// dialog is built.
									if (cancelled) {
                                        return;
									} else {

                                    new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected Void doInBackground(Void... params) {

                                                FileUtils.deleteFolder(HistoryActivity.this, zingMp3Path);
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void result) {
                                            super.onPostExecute(result);
                                            zingMp3Layout.post(new Runnable() {
                                                @Override
                                                public void run() {


                                                    zingMp3CheckBox.setChecked(false);
                                                    zingMp3Layout.setVisibility(View.GONE);
                                                }
                                            });
                                        }

                                    }.execute();
                                    }
                                }
                            });
							builder.setNegativeButton("Cancel", null);
							builder.show();


						}

						if (whatsAppCheckBox.isChecked()) {
							if (cancelled) {
								return;
							}
							new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
									FileUtils.deleteFolder(HistoryActivity.this, whatsAppPath);
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									super.onPostExecute(result);
									whatsAppLayout.post(new Runnable() {
										@Override
										public void run() {
											whatsAppCheckBox.setChecked(false);
											whatsAppLayout.setVisibility(View.GONE);
										}
									});
								}

							}.execute();
						}

						if (viberCheckBox.isChecked()) {
							if (cancelled) {
								return;
							}
							new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
									FileUtils.deleteFolder(HistoryActivity.this, viberPath);
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									super.onPostExecute(result);
									viberLayout.post(new Runnable() {
										@Override
										public void run() {
											viberCheckBox.setChecked(false);
											viberLayout.setVisibility(View.GONE);
										}
									});
								}

							}.execute();
						}
						// Replaces the primary clip with a new plain-text clip whose label and
						// text are both empty strings, so the earlier clip is no longer the
						// current one.
						if (clipboardCheckBox.isChecked()) {
							if (cancelled) {
								return;
							} else {
								ClipboardManager clipboard = (ClipboardManager) getSystemService(
										Context.CLIPBOARD_SERVICE);
								ClipData clip = ClipData.newPlainText("", "");
								clipboard.setPrimaryClip(clip);
							}
						}
						if (webCheckBox.isChecked()) {

						}
						// Deletes the snapshot taken before confirmation one id at a time through
						// SmsUtil.deleteSms, checking cancelled before each step. For example,
						// with 40 messages and a cancel after 10, the remaining 30 are not
						// deleted.
						if (smsCheckBox.isChecked()) {
							new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {

										for (int i = 0; i < smsLogs.size() && !cancelled; i++) {
											SmsUtil.deleteSms(HistoryActivity.this, smsLogs.get(i).id);
										}

									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									super.onPostExecute(result);
									// The count is set to 0 whether or not the loop ran to the
									// end. The checkbox stays checked and the button label is
									// rewritten from the new sum.
									smsCount = 0;
									allSmsCountText.setText(smsCount + "");
									cleanButton.setText(getString(R.string.clean) + " " + (callCount + smsCount + downloadCount + viberCount + zaloCount + whatsAppCount + zingMp3Count) + getString(R.string.record));
								}
							}.execute();

						}
						// Same pattern as the SMS task, but using the call log snapshot and
						// CallLogLoader.deleteCallLog.
						if (callCheckBox.isChecked()) {
							new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {

										for (int i = 0; i < callLogs.size() && !cancelled; i++) {
											CallLogLoader.deleteCallLog(HistoryActivity.this, callLogs.get(i).id);
										}

									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									super.onPostExecute(result);
									callCount = 0;
									allCallCountText.setText(callCount + "");
									cleanButton.setText(getString(R.string.clean) + " " + (callCount + smsCount + downloadCount + viberCount + zaloCount + whatsAppCount + zingMp3Count) + getString(R.string.record));



								}
							}.execute();

						}

						// Reached only when no early return fired above; the delete tasks may
						// still be running at this point.
						progressDialog.dismiss();


					}
				});
				builder.setNegativeButton("NO", null);
				builder.show();
				break;

			// Each folder row opens its folder by name through FileUtils.openFolder. The names
			// passed here are fixed strings, not the stored path fields.
			case R.id.btnDownload:
				FileUtils.openFolder(HistoryActivity.this, "Download");
				break;
			case R.id.btnZaloTrash:
				FileUtils.openFolder(HistoryActivity.this, "zalo");
				break;
			case R.id.btnZingMp3Trash:
				FileUtils.openFolder(HistoryActivity.this, "ZingMp3");
				break;
			case R.id.btnWhatsApp:
				FileUtils.openFolder(HistoryActivity.this, "WhatsApp");
				break;
			case R.id.btnViber:
				FileUtils.openFolder(HistoryActivity.this, "viber");
				break;
			// LogCall_SmsActivity receives index 0 for the call row and 1 for the SMS row in the
			// "index" extra.
			case R.id.btnAllCall:
                Intent intent = new Intent(this,LogCall_SmsActivity.class);
                intent.putExtra("index", 0);
                startActivityForResult(intent, 342);
				break;
			case R.id.btnAllSms:
                intent = new Intent(this,LogCall_SmsActivity.class);
                intent.putExtra("index", 1);
                startActivityForResult(intent, 342);
				break;
		}
	}

	/**
	 * The order here matters. Preferences are read before any listener that uses them, and
	 * setContentView runs before every findViewById. The folder checkboxes are set in the row loop
	 * before their listeners are attached, so those early setChecked calls do not touch the
	 * counts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Two parallel resource arrays: ageLabels holds the spinner labels and ageLimits holds the
        // thresholds. Spinner position i maps to ageLimits[i], so both arrays must be the same
        // length.
        final String[] ageLabels = getResources().getStringArray(R.array.date_ago);
        final int[] ageLimits = getResources().getIntArray(R.array.date_ago_int);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(getString(R.string.title_clean_history));
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        preferencesEditor = preferences.edit();
        setContentView(R.layout.clean_history_activity);

        cleanButton = (Button) findViewById(R.id.btnClean);
        cleanButton.setOnClickListener(this);

        downloadLayout = (RelativeLayout) findViewById(R.id.btnDownload);
        zaloLayout = (RelativeLayout) findViewById(R.id.btnZaloTrash);
        zingMp3Layout = (RelativeLayout) findViewById(R.id.btnZingMp3Trash);
        whatsAppLayout = (RelativeLayout) findViewById(R.id.btnWhatsApp);
        viberLayout = (RelativeLayout) findViewById(R.id.btnViber);

        downloadCountText = (TextViewRobotoMedium) findViewById(R.id.numFileDownload);
        zaloCountText = (TextViewRobotoMedium) findViewById(R.id.numFileZalo);
        zingMp3CountText = (TextViewRobotoMedium) findViewById(R.id.numFileZingMp3);
        whatsAppCountText = (TextViewRobotoMedium) findViewById(R.id.numFileWhatsApp);
        viberCountText = (TextViewRobotoMedium) findViewById(R.id.numFileViber);

        downloadCheckBox = (CheckBox) findViewById(R.id.cbDownload);
        zaloCheckBox = (CheckBox) findViewById(R.id.cbZalo);
        zingMp3CheckBox = (CheckBox) findViewById(R.id.cbZingMp3);
        whatsAppCheckBox = (CheckBox) findViewById(R.id.cbWhatsApp);
        viberCheckBox = (CheckBox) findViewById(R.id.cbViber);

        // FileUtils supplies the list of folder names to check; Download is not taken from it but
        // added separately by checking its path.
        folderNames = FileUtils.getFolderNames(this);

        downloadPath = Environment.getExternalStorageDirectory() + "/Download";

        zaloPath = Environment.getExternalStorageDirectory() + "/zalo";
        zingMp3Path = Environment.getExternalStorageDirectory() + "/ZingMp3";
        whatsAppPath = Environment.getExternalStorageDirectory() + "/WhatsApp";
        viberPath = Environment.getExternalStorageDirectory() + "/viber";

        // Download is included only if its full path passes FileUtils.isPathAvailable. Every other
        // name is included only if FileUtils.isFolderAvailable accepts it.
        if (FileUtils.isPathAvailable(downloadPath)) {
            availableFolders.add("Download");
        }

        for (int i = 0; i < folderNames.size(); i++) {
            if (FileUtils.isFolderAvailable(folderNames.get(i))) {
                availableFolders.add(folderNames.get(i));
            }
        }
        // For each available name, the matching row is shown only if its folder exists and holds
        // files. For example, a count of 12 shows "(12)" and makes the row visible. A count of 0
        // has FileUtils.removeEmptyFolder remove the folder and leaves the checkbox cleared. A
        // name that matches none of the five strings does nothing.
        for (int i = 0; i < availableFolders.size(); i++) {
            if (availableFolders.get(i).compareTo("Download") == 0) {
                File downloadFolder = new File(downloadPath);
                if (downloadFolder.exists()) {
                    downloadCount = FileUtils.countFiles(downloadPath);
                    if (downloadCount != 0) {
                        if (downloadFolder.isDirectory())
                            downloadFiles = downloadFolder.list();
                        downloadCountText.setText("(" + downloadCount + ")");
                        downloadLayout.setVisibility(View.VISIBLE);
                    } else {
						FileUtils.removeEmptyFolder(HistoryActivity.this, downloadPath);
                        downloadCheckBox.setChecked(false);
                    }

                } else {
                    downloadCheckBox.setChecked(false);
                }
            }
            if (availableFolders.get(i).compareTo("Zalo") == 0) {
                File zaloFolder = new File(zaloPath);
                if (zaloFolder.exists()) {
                    zaloCount = FileUtils.countFiles(zaloPath);
                    if (zaloCount != 0) {
                        if (zaloFolder.isDirectory())
                            zaloFiles = zaloFolder.list();
                        zaloCountText.setText("(" + zaloCount + ")");
                        zaloLayout.setVisibility(View.VISIBLE);
                    } else {
						FileUtils.removeEmptyFolder(HistoryActivity.this, zaloPath);
                        zaloCheckBox.setChecked(false);
                    }
                } else {
                    zaloCheckBox.setChecked(false);
                }
            }
            if (availableFolders.get(i).compareTo("Zing MP3") == 0) {
                File zingMp3Folder = new File(zingMp3Path);
                if (zingMp3Folder.exists()) {
                    zingMp3Count = FileUtils.countFiles(zingMp3Path);
                    if (zingMp3Count != 0) {
                        if (zingMp3Folder.isDirectory())
                            zingMp3Files = zingMp3Folder.list();
                        zingMp3CountText.setText("(" + zingMp3Count + ")");
                        zingMp3Layout.setVisibility(View.VISIBLE);
                    } else {
						FileUtils.removeEmptyFolder(HistoryActivity.this, zingMp3Path);
                        zingMp3CheckBox.setChecked(false);
                    }
                } else {
                    zingMp3CheckBox.setChecked(false);
                }
            }
            if (availableFolders.get(i).compareTo("WhatsApp") == 0) {
                File whatsAppFolder = new File(whatsAppPath);
                if (whatsAppFolder.exists()) {
                    whatsAppCount = FileUtils.countFiles(whatsAppPath);
                    if (whatsAppCount != 0) {
                        if (whatsAppFolder.isDirectory())
                            whatsAppFiles = whatsAppFolder.list();
                        whatsAppCountText.setText("(" + whatsAppCount + ")");
                        whatsAppLayout.setVisibility(View.VISIBLE);
                    } else {
						FileUtils.removeEmptyFolder(HistoryActivity.this, whatsAppPath);
                        whatsAppCheckBox.setChecked(false);
                    }
                } else {
                    whatsAppCheckBox.setChecked(false);
                }
            }
            if (availableFolders.get(i).compareTo("Viber") == 0) {
                File viberFolder = new File(viberPath);
                if (viberFolder.exists()) {
                    viberCount = FileUtils.countFiles(viberPath);
                    if (viberCount != 0) {
                        if (viberFolder.isDirectory())
                            viberFiles = viberFolder.list();
                        viberCountText.setText("(" + viberCount + ")");
                        viberLayout.setVisibility(View.VISIBLE);
                    } else {
						FileUtils.removeEmptyFolder(HistoryActivity.this, viberPath);
                        viberCheckBox.setChecked(false);
                    }
                } else {
                    viberCheckBox.setChecked(false);
                }
            }
        }
        // The seven checkbox listeners share one pattern. Clearing a box sets its count to 0;
        // checking it recounts from storage or the log loaders. The button is disabled while every
        // box is clear and enabled again once one is checked, and the label is rebuilt from the
        // sum. For example, calls 3, SMS 5 and download 12 give the clean string, a space, then
        // 20, then the record string. The listeners use call, SMS, clipboard and web boxes that are
        // assigned further down; that works because these callbacks only run after onCreate has
        // finished.
        downloadCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (!isChecked) {
                    downloadCount = 0;
                } else {
                    downloadCount = FileUtils.countFiles(downloadPath);
                }
                cleanButton.setEnabled(!FileUtils.allUnchecked(callCheckBox, smsCheckBox, viberCheckBox, whatsAppCheckBox, clipboardCheckBox, downloadCheckBox, webCheckBox, zaloCheckBox, zingMp3CheckBox));
                cleanButton.setText(getString(R.string.clean) + " " + (callCount + smsCount + downloadCount + viberCount + zaloCount + whatsAppCount + zingMp3Count) + getString(R.string.record));
            }
        });
        zaloCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (!isChecked) {
                    zaloCount = 0;
                } else {
                    zaloCount = FileUtils.countFiles(zaloPath);
                }
                cleanButton.setEnabled(!FileUtils.allUnchecked(callCheckBox, smsCheckBox, viberCheckBox, whatsAppCheckBox, clipboardCheckBox, downloadCheckBox, webCheckBox, zaloCheckBox, zingMp3CheckBox));
                cleanButton.setText(getString(R.string.clean) + " " + (callCount + smsCount + downloadCount + viberCount + zaloCount + whatsAppCount + zingMp3Count) + getString(R.string.record));
            }
        });
        zingMp3CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (!isChecked) {
                    zingMp3Count = 0;
                } else {
                    zingMp3Count = FileUtils.countFiles(zingMp3Path);
                }
                cleanButton.setEnabled(!FileUtils.allUnchecked(callCheckBox, smsCheckBox, viberCheckBox, whatsAppCheckBox, clipboardCheckBox, downloadCheckBox, webCheckBox, zaloCheckBox, zingMp3CheckBox));
                cleanButton.setText(getString(R.string.clean) + " " + (callCount + smsCount + downloadCount + viberCount + zaloCount + whatsAppCount + zingMp3Count) + getString(R.string.record));
            }
        });
        whatsAppCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (!isChecked) {
                    whatsAppCount = 0;
                } else {
                    whatsAppCount = FileUtils.countFiles(whatsAppPath);
                }
                cleanButton.setEnabled(!FileUtils.allUnchecked(callCheckBox, smsCheckBox, viberCheckBox, whatsAppCheckBox, clipboardCheckBox, downloadCheckBox, webCheckBox, zaloCheckBox, zingMp3CheckBox));
                cleanButton.setText(getString(R.string.clean) + " " + (callCount + smsCount + downloadCount + viberCount + zaloCount + whatsAppCount + zingMp3Count) + getString(R.string.record));
            }
        });
        viberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (!isChecked) {
                    viberCount = 0;
                } else {
                    viberCount = FileUtils.countFiles(viberPath);
                }
                cleanButton.setEnabled(!FileUtils.allUnchecked(callCheckBox, smsCheckBox, viberCheckBox, whatsAppCheckBox, clipboardCheckBox, downloadCheckBox, webCheckBox, zaloCheckBox, zingMp3CheckBox));
                cleanButton.setText(getString(R.string.clean) + " " + (callCount + smsCount + downloadCount + viberCount + zaloCount + whatsAppCount + zingMp3Count) + getString(R.string.record));
            }
        });
        // The rows share the activity's onClick, which opens the matching folder.
        downloadLayout.setOnClickListener(this);
        zaloLayout.setOnClickListener(this);
        zingMp3Layout.setOnClickListener(this);
        whatsAppLayout.setOnClickListener(this);
        viberLayout.setOnClickListener(this);


        callSpinner = (Spinner)findViewById(R.id.spinerCall);
        smsSpinner = (Spinner)findViewById(R.id.spinerSms);
        allCallCountText = (TextViewRobotoMedium)findViewById(R.id.tvAllCall);
        allSmsCountText = (TextViewRobotoMedium)findViewById(R.id.tvAllSms);
        allCallLayout = (RelativeLayout)findViewById(R.id.btnAllCall);
        allSmsLayout = (RelativeLayout)findViewById(R.id.btnAllSms);
        clipboardCheckBox = (CheckBox)findViewById(R.id.cbClipboard);
        webCheckBox = (CheckBox)findViewById(R.id.cbWeb);
        callCheckBox = (CheckBox)findViewById(R.id.cbCall);
        smsCheckBox = (CheckBox)findViewById(R.id.cbSms);

        // Counts using the saved "sms_log_over" preference, falling back to -1 when none is
        // stored, rather than the smsLogOver field. The two are equal once the SMS spinner has
        // fired and committed.
        smsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (!isChecked) {
                    smsCount = 0;

                } else {
                    smsCount = SmsUtil.countSms(HistoryActivity.this,  preferences.getInt("sms_log_over", -1));
                }
                cleanButton.setEnabled(!FileUtils.allUnchecked(callCheckBox, smsCheckBox, viberCheckBox, whatsAppCheckBox, clipboardCheckBox, downloadCheckBox, webCheckBox, zaloCheckBox, zingMp3CheckBox));
                cleanButton.setText(getString(R.string.clean) + " " + (callCount + smsCount + downloadCount + viberCount + zaloCount + whatsAppCount +zingMp3Count) + getString(R.string.record));
            }
        });
        // Mirrors the SMS listener, using "call_log_over" and CallLogLoader.countCallLogs.
        callCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (!isChecked) {
                    callCount = 0;

                } else {
                    callCount = CallLogLoader.countCallLogs(HistoryActivity.this, preferences.getInt("call_log_over", -1));
                }
                cleanButton.setEnabled(!FileUtils.allUnchecked(callCheckBox, smsCheckBox, viberCheckBox, whatsAppCheckBox, clipboardCheckBox, downloadCheckBox, webCheckBox, zaloCheckBox, zingMp3CheckBox));
                cleanButton.setText(getString(R.string.clean) +" "+ (callCount+smsCount+downloadCount+viberCount+zaloCount+whatsAppCount+zingMp3Count)+getString(R.string.record));
            }
        });


        smsLayout = (LinearLayout) findViewById(R.id.sms);
        smsLayout.setVisibility(View.VISIBLE);
        // Both thresholds start at the first value until the spinners report a selection.
        callLogOver = ageLimits[0];
        smsLogOver = ageLimits[0];
                ArrayAdapter<String> callAdapter = new ArrayAdapter<String>(this, R.layout.textview_spiner,ageLabels);
                callAdapter.setDropDownViewResource(R.layout.textview_spiner_drop_down);
                callSpinner.setAdapter(callAdapter);
                allCallLayout.setOnClickListener(this);
                allSmsLayout.setOnClickListener(this);
                (new CountLoadTask()).execute();
                callSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Maps the chosen position to its threshold, saves it with a synchronous
                        // commit so the checkbox listeners read the new value, and recounts. A
                        // spinner usually reports its initial selection once after layout, which
                        // triggers one more count and save.
                        callLogOver = ageLimits[i];
                        preferencesEditor.putInt("call_log_over", callLogOver);
                        preferencesEditor.commit();
                        (new CountLoadTask()).execute();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });


                ArrayAdapter<String> smsAdapter = new ArrayAdapter<String>(this, R.layout.textview_spiner,ageLabels );
                smsAdapter.setDropDownViewResource(R.layout.textview_spiner_drop_down);
                smsSpinner.setAdapter(smsAdapter);



                smsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Same as the call spinner but for SMS, saving under "sms_log_over".
                        smsLogOver = ageLimits[i];
                        preferencesEditor.putInt("sms_log_over", smsLogOver);
                        preferencesEditor.commit();
                        (new CountLoadTask()).execute();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                // Sets the first label from whatever counts are known now. The call and SMS counts
                // are still 0 here, and CountLoadTask overwrites the label when it finishes.
                cleanButton.setText(getString(R.string.clean) + " " + (callCount + smsCount + downloadCount + viberCount + zaloCount + whatsAppCount + zingMp3Count) + getString(R.string.record));


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items of its own; the action bar only shows the home-as-up control.
		return super.onCreateOptionsMenu(menu);
	}





    @Override
    protected void onDestroy() {
		// Unregisters the local receiver before the normal teardown.
		LocalBroadcastManager.getInstance(HistoryActivity.this).unregisterReceiver(localReceiver);
		super.onDestroy();
	}

	/**
	 * Home finishes the activity, and every item returns true as handled, including ones not
	 * matched by the switch.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:

				finish();
				break;
		}

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Recounts SMS and call logs with the current thresholds on a background thread. It writes
	 * both count fields; once done, the count of a clear checkbox goes back to 0, so the label sum
	 * only covers checked boxes.
	 */
	private class CountLoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The threshold fields are read when the task runs, not when it is created, so a task
			// started before a later spinner change may already count with the newer value.
			smsCount = SmsUtil.countSms(HistoryActivity.this, smsLogOver);
			callCount = CallLogLoader.countCallLogs(HistoryActivity.this, callLogOver);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread once both counts are stored, so the texts and label show the
			// pair from this run.
			allCallCountText.setText(callCount + "");
			allSmsCountText.setText(smsCount + "");
			callCount = callCheckBox.isChecked() ? callCount : 0;
			smsCount = smsCheckBox.isChecked() ? smsCount : 0;
			cleanButton.setText(getString(R.string.clean) + " " + (callCount + smsCount + downloadCount + viberCount + zaloCount + whatsAppCount + zingMp3Count) + getString(R.string.record));
		}
	}
}
