/*
 * Shows a level screen with the current time rendered as four digit images and, once the user has
 * a stored login, their profile picture instead of the login prompt. onCreate binds every view,
 * stamps the time once and wires the close and share taps to onClick. The share tap saves a
 * screenshot and swaps the rules panel for the event-done panel. Close and back show a loaded
 * interstitial when there is one, otherwise they leave the screen.
 */
package com.fentetra.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fentetra.cleaner.R;
import com.fentetra.util.ScreenshotHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Level2Activity extends Activity implements View.OnClickListener {
    private ImageView closeButton;
    private InterstitialAd interstitialAd;

    private CircleImageView avatarImage;
    private SharedPreferences.Editor preferencesEditor;
    private SharedPreferences preferences;
    private TextView loginText;

    private RelativeLayout loginLayout, shareLayout;
    private RelativeLayout eventDoneLayout;
    private LinearLayout ruleLayout;
    /**
     * Current time as four digits, taken once in onCreate and not refreshed while the screen stays
     * open.
     */
    private String time;

    private ImageView hourTensImage;
    private ImageView hourOnesImage;
    private ImageView minuteTensImage;
    private ImageView minuteOnesImage;
    private SimpleDateFormat timeFormat;
    private Calendar calendar;



    private TextView fanpageText;

    /**
     * A loaded interstitial takes the place of leaving; with no ad object, or one still loading,
     * the normal back handling closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same rule as back: a ready interstitial is shown in place of closing, otherwise the
            // activity finishes at once.
            case R.id.button_close:
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    finish();
                }
                break;
            // The screenshot is requested before the panels change; INVISIBLE rather than GONE
            // keeps the rules panel's space in the layout, so the event-done panel appears without
            // the rest of the screen shifting.
            case R.id.relative:
                ScreenshotHelper.saveScreenshot(this);
                ruleLayout.setVisibility(View.INVISIBLE);
                eventDoneLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_level2);
        // The loader singleton has to be initialized before displayImage is called on it further
        // down.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        preferencesEditor = preferences.edit();

        closeButton = (ImageView) findViewById(R.id.button_close);
        closeButton.setOnClickListener(this);

        ruleLayout = (LinearLayout) findViewById(R.id.linear_rule);
        eventDoneLayout = (RelativeLayout) findViewById(R.id.relativeEventDone);

        loginLayout = (RelativeLayout) findViewById(R.id.linear_login);
        loginLayout.setOnClickListener(this);

        hourTensImage = (ImageView) findViewById(R.id.number1);
        hourOnesImage = (ImageView) findViewById(R.id.number2);
        minuteTensImage = (ImageView) findViewById(R.id.number3);
        minuteOnesImage = (ImageView) findViewById(R.id.number4);
        avatarImage = (CircleImageView) findViewById(R.id.avatar);
        loginText = (TextView) findViewById(R.id.tvLogin);

        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        calendar = Calendar.getInstance();
        // HHmm gives a zero-padded 24-hour time, so 21:07 becomes "2107" and 9:05 becomes "0905";
        // the string is always four characters, matching the four digit views passed to
        // bindImages.
        timeFormat = new SimpleDateFormat("HHmm");
        time = timeFormat.format(calendar.getTime());
        ScreenshotHelper.bindImages(time, hourTensImage, hourOnesImage, minuteTensImage, minuteOnesImage);

        // The login flag and avatar URL are read from the default preferences; when the flag is
        // set, the login prompt is removed from the layout and the stored picture is loaded into
        // the circular view.
        if (preferences.getBoolean("login_fb", false)) {
            loginText.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(
                    preferences.getString("fb_url_avatar", ""),
                    avatarImage
            );
        }

        shareLayout = (RelativeLayout) findViewById(R.id.relative);
        shareLayout.setOnClickListener(this);

        fanpageText = (TextView) findViewById(R.id.fanpage);
        // Without a link movement method, links inside this text would render but not respond to
        // taps.
        fanpageText.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
