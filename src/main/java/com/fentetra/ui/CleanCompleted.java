/*
 * Shows the result screen of a RAM clean, either animating the cleaning or going straight to the
 * finished state. When the launching intent's "clean" extra is true, it binds CleanRamService, and
 * the connection passes the static CleanRamActivity.cleanableProcesses list to cleanProcesses.
 * Meanwhile a trash animation, a wave whose level follows memory use, a countdown of the freeable
 * amount and a background color fade run for about six seconds. Then the tick and message appear.
 * Otherwise the tick and message show at once and the wave drains to zero. A banner ad goes into
 * its own container, gated by AppUtils and a stored last-ad time.
 */
package com.fentetra.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fentetra.app.AppItem;
import com.fentetra.cleaner.R;
import com.fentetra.util.AppUtils;
import com.fentetra.util.MemoryHelper;
import com.fentetra.util.SizeFormatter;
import com.fentetra.util.WaterWaveAnimator;
import com.fentetra.model.MemorySize;
import com.fentetra.service.CleanRamService;
import com.fentetra.view.RecycleWaterLayout;
import com.fentetra.view.WaveView;
import com.fentetra.widget.TextViewRobotoLight;
import com.fentetra.widget.TextViewRobotoRegular;
import com.fentetra.widget.circleprogress.DensityUtils;

import java.util.List;
import java.util.TimerTask;

public class CleanCompleted extends Activity implements CleanRamService.CleanCallback {
	private ImageView colorMainImage;
	private LinearLayout shareLayout;
	private LinearLayout rateLayout;
	private WaveView waveView;
	/**
	 * Initial wave level and step given to WaterWaveAnimator; the same step is reused when
	 * animating to a target level.
	 */
	private float startLevel = 0f;
	private float levelStep = 0.01f;
	private long totalMemory;
	private long freeMemoryNow;
	/**
	 * Available memory in bytes measured by the previous screen, from the "valiable" extra; with
	 * totalMemory it gives the used ratio the wave rises to.
	 */
	private long freeMemoryBefore;
	private int borderWidth = 2;
	private int waterWidth;
	private int borderColor;
	private LinearLayout cleanedRamLayout;
	private ImageView tickImage;
	private LinearLayout messageLayout;
	private WaterWaveAnimator waterAnimator;
	private RecycleWaterLayout trashView;
	private LinearLayout counterLayout;
	private TextViewRobotoLight cleaningText;
	private TextViewRobotoRegular ramCleanedText;
	private TextViewRobotoRegular counterText;
	private TextViewRobotoRegular typeText;
	/**
	 * Bytes of the processes chosen for cleaning, from the "freeable" extra; it drives the color
	 * tier, the countdown and the final cleaned-size text.
	 */
	private long freeableBytes;
	MemorySize ramInfo;
	private CleanRamService ramService;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private AdView adView;
	private RelativeLayout adsLayout;
	/**
	 * Bound only in the animated path. Once connected, it registers this activity as callback and
	 * starts cleaning the list CleanRamActivity left in its static field, so that list must be
	 * filled before this screen starts.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ramService = ((CleanRamService.CleanBinder) service).getService();
			ramService.setCallback(CleanCompleted.this);
			ramService.cleanProcesses(CleanRamActivity.cleanableProcesses);
		}

		@Override
		public void onServiceDisconnected (ComponentName className) {
			// The callback is dropped before the reference is cleared, so the service no longer
			// calls into this activity.
			ramService.setCallback(null);
			ramService = null;
		}
	};
	private int backgroundColor;

	/**
	 * Builds a smart banner inside the given container only when AppUtils allows ads. The
	 * container is made visible when an ad loads. Opening an ad hides the container and records
	 * the time under "last_time_ads".
	 */
	private void loadBannerAd(final ViewGroup container) {
		if(AppUtils.canShowAds(CleanCompleted.this)) {
			adView = new AdView(CleanCompleted.this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setBackgroundColor(Color.TRANSPARENT);
			adView.setAdUnitId(getString(R.string.banner_ads));

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);

			adView.setLayoutParams(params);
			container.addView(adView);

			final AdRequest request = new AdRequest.Builder().build();
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adsLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					container.setVisibility(View.GONE);
					prefsEditor.putLong("last_time_ads", System.currentTimeMillis());
					// commit writes synchronously, so the time is stored before the user moves on
					// to the ad.
					prefsEditor.commit();
				}
			});
			// With no stored time, the default 0 makes the difference positive, so a first request
			// is made.
			long diff = System.currentTimeMillis() - prefs.getLong("last_time_ads", 0);
			if (diff > 0) {
				adView.loadAd(request);
			}
		}
	}

	@Override
	public void onScanStarted(Context context) {
	}

	@Override
	public void onScanProgressUpdated(Context context, int progress, int max) {
	}

	@Override
	public void onCleanCompleted(Context context, long cleanedSize) {
	}

	@Override
	public void onScanCompleted(Context context, List<AppItem> data) {
	}

	@Override
	public void onCleanStarted(Context context) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clean_completed);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		// Status bar coloring needs API 21 or later, and the flag changes below let
		// setStatusBarColor take effect.
		if (AppUtils.isLollipopOrLater()) {
			Window window = getWindow();

			// clear FLAG_TRANSLUCENT_STATUS flag:
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			// finally change the color
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.bg_main));
		}

		adsLayout = (RelativeLayout) findViewById(R.id.layout_ads_main_screen);
		loadBannerAd(adsLayout);

		tickImage = (ImageView) findViewById(R.id.tick);
		messageLayout = (LinearLayout) findViewById(R.id.mesage);
		cleanedRamLayout = (LinearLayout) findViewById(R.id.cleanedRam);
		colorMainImage = (ImageView) findViewById(R.id.color_main);
		ramCleanedText = (TextViewRobotoRegular) findViewById(R.id.ramCleaned);
		counterText = (TextViewRobotoRegular) findViewById(R.id.tvCounter);
		typeText = (TextViewRobotoRegular) findViewById(R.id.type);
		trashView = (RecycleWaterLayout) findViewById(R.id.trash);
		cleaningText = (TextViewRobotoLight) findViewById(R.id.tvCleaning);
		// The water area is 200 dp wide and 180 dp high in pixels; waterWidth later also scales
		// the animated level into a height.
		waterWidth = (int) DensityUtils.dpToPx(getResources(), 200f);
		trashView.setWidth(waterWidth);
		// The 6000 ms duration matches the countdown length and the delay before the tick appears.
		trashView.setDuration(6000);
		trashView.setTrashCount(10);
		trashView.setWaterHeight((int) DensityUtils.dpToPx(getResources(), 180f));
		trashView.start();
		rateLayout = (LinearLayout) findViewById(R.id.rate);
		shareLayout = (LinearLayout) findViewById(R.id.share);
		counterLayout = (LinearLayout) findViewById(R.id.counter);
		// Opens the store listing page for this app's own package name.
		rateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.openUrl(CleanCompleted.this, "http://play.google.com/store/apps/details?id=" + getPackageName());
			}
		});
		// Despite its id, this control only closes the screen.
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// getExtras() must be non-null here; CleanRamActivity supplies "valiable", "freeable" and
		// "clean".
		freeableBytes = getIntent().getExtras().getLong("freeable",0);
		freeMemoryBefore= getIntent().getExtras().getLong("valiable", 0);
		// Integer division to whole MiB picks the color tier. For example, 157286400 bytes is 150
		// MiB, which satisfies 100 < x < 300 and gets ram_100_300. Exactly 100 stays in the low
		// tier and exactly 300 goes to the high one.
		long freeableMb = freeableBytes / (1024 * 1024);
		if (freeableMb <= 100L) {
			backgroundColor = getResources().getColor(R.color.ram_low_100);
		} else if (100L < freeableMb && freeableMb < 300L) {
			backgroundColor = getResources().getColor(R.color.ram_100_300);
		} else {
			backgroundColor =getResources().getColor(R.color.ram_hight_300);
		}
		colorMainImage.setBackgroundColor(backgroundColor);

		waveView = (WaveView) findViewById(R.id.wave);
		waterAnimator = new WaterWaveAnimator(waveView, startLevel, levelStep);
		waveView.setShapeType(WaveView.ShapeType.CIRCLE);
		waveView.setBorder(borderWidth, getResources().getColor(R.color.green));
		totalMemory = MemoryHelper.getTotalMemory(this);

		// getBoolean returns false when the key is missing, so a missing flag takes the
		// finished-state path.
		boolean isAnim = getIntent().getExtras().getBoolean("clean");
		if(isAnim){
			this.bindService(new Intent(CleanCompleted.this, CleanRamService.class), connection, Context.BIND_AUTO_CREATE);
			trashView.startClean();
			// TimerTask implements Runnable, so posting it runs this block on the UI thread after
			// the wave view's queued work.
			waveView.post(new TimerTask() {
				@Override
				public void run() {
					waveView.setWaveColor(getResources().getColor(R.color.water),
							getResources().getColor(R.color.water2));
					borderColor = getResources().getColor(R.color.water);
					waveView.setBorder(borderWidth, borderColor);
					// Fraction of RAM in use before cleaning. For example, 4 GiB total with 1 GiB
					// free gives 0.75, the level the wave animates to.
					float usedRatio = (float) (totalMemory - freeMemoryBefore) / (float) totalMemory;
					freeMemoryNow = MemoryHelper.getAvailableMemory(CleanCompleted.this);
					waterAnimator.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							// Each frame turns the animated level into a water height for the
							// trash view. For example, 0.75 of a 200 dp width gives 150 dp.
							float levelRatio = (float) animation.getAnimatedValue("waterLevelRatio");
							float waterHeight = levelRatio * waterWidth;
							trashView.setWaterHeight((int) waterHeight);
							trashView.invalidate();

						}
					});
					waterAnimator.animateTo(usedRatio, levelStep);
					waterAnimator.start();
					ramInfo = SizeFormatter.toMemorySize(freeableBytes);
					try {
						// The timer ticks about ramInfo.value times in six seconds; for a value of
						// 150 the interval is 40 ms. If the value truncates to zero, the division
						// throws and the catch skips the countdown.
						new CountDownTimer(6000, 6000L / (long) ramInfo.value) {
							public void onTick(long millisUntilFinished) {
								// The count falls with the remaining time: 3000 ms left of 6000
								// with a value of 150 shows 75.
								long counter = (long) ((millisUntilFinished / 6000f) * ramInfo.value);
								counterText.setText(counter + "");
								typeText.setText(ramInfo.unit);
								Log.e("....", "" + counter);
							}

							public void onFinish() {
								counterLayout.setVisibility(View.GONE);
							}
						}.start();
					} catch (Exception e) {
					}


					// After the same six seconds, the progress views give way to the tick
					// animation and the formatted cleaned size.
					waveView.postDelayed(new Runnable() {
						@Override
						public void run() {
							final Animation tickAnimation = AnimationUtils.loadAnimation(
									CleanCompleted.this, R.anim.modal_in);
							tickImage.post(new Runnable() {
								@Override
								public void run() {
									tickImage.startAnimation(tickAnimation);
									tickImage.setVisibility(View.VISIBLE);
								}
							});
							messageLayout.setVisibility(View.VISIBLE);

							ramCleanedText.setText(SizeFormatter.formatSize(freeableBytes));
							counterLayout.setVisibility(View.GONE);
							cleaningText.setVisibility(View.GONE);
						}
					}, 6000);

					// The background fades from the tier color to the low-tier color over five
					// seconds, ending just before the tick appears.
					ColorDrawable[] color = {new ColorDrawable(backgroundColor),
							new ColorDrawable(getResources().getColor(R.color.ram_low_100))};
					TransitionDrawable trans = new TransitionDrawable(color);
					// setBackground exists from API 16; older versions use setBackgroundDrawable.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						colorMainImage.setBackground(trans);
					} else {
						colorMainImage.setBackgroundDrawable(trans);
					}
					trans.startTransition(5000);

				}
			});

		}else {
			// Finished-state path: the tick and message show at once, and the cleaned-size row is
			// hidden but keeps its space.
			messageLayout.post(new Runnable() {
				@Override
				public void run() {
					messageLayout.setVisibility(View.VISIBLE);
					tickImage.setVisibility(View.VISIBLE);
					cleanedRamLayout.setVisibility(View.INVISIBLE);
				}
			});
			waveView.post(new TimerTask() {

				@Override
				public void run() {

					waveView.setWaveColor(getResources().getColor(R.color.water),
							getResources().getColor(R.color.water2));
					borderColor = getResources().getColor(R.color.water);
					waveView.setBorder(borderWidth, borderColor);
					freeMemoryNow = MemoryHelper.getAvailableMemory(CleanCompleted.this);
					// The wave drains to zero, while the trash and progress views are removed.
					waterAnimator.animateTo(0, levelStep);
					trashView.setVisibility(View.GONE);
					cleaningText.setVisibility(View.GONE);

					waterAnimator.start();
					counterLayout.setVisibility(View.GONE);
				}
			});
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Only the animated path binds the service. Unbinding a connection that was never
			// registered throws IllegalArgumentException, which the empty catch absorbs.
			if (connection != null) {
				unbindService(connection);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The wave animation is halted while the screen is not in the foreground.
		waterAnimator.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
