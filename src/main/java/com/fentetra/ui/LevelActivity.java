/*
 * Shows a level summary: the memory total loaded from the clean statistics, formatted as a number
 * and a unit, plus the user's avatar or a generic description when no login is stored. An
 * interstitial ad is prepared at startup when AppUtils allows ads. Closing through the ad finishes
 * the activity from the ad listener, and the time each ad opens is saved to preferences. The share
 * button stops any running button animations, hides the button and fills three text lines whose
 * wording depends on the stored name and on whether levelIndex falls inside the level list.
 */
package com.fentetra.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fentetra.cleaner.R;
import com.fentetra.model.MemorySize;
import com.fentetra.util.AppUtils;
import com.fentetra.util.CleanStats;
import com.fentetra.util.SizeFormatter;
import com.fentetra.widget.TextViewRobotoLight;
import com.fentetra.widget.TextViewRobotoRegular;

import de.hdodenhof.circleimageview.CircleImageView;

public class LevelActivity extends Activity implements View.OnClickListener {

    private String levelTitle;
    private InterstitialAd interstitialAd;
    private ImageView closeButton;
    private CircleImageView avatarImage;
    private TextView valueText;
    private TextView suffixText;
    private TextView rankText;
    private TextView topText;
    private TextView descriptionText;
    private TextView levelText;
    private ImageView badgeImage;
    private RelativeLayout shareButton;
    private TextViewRobotoRegular shareText1, shareText2, shareText3;
    private RelativeLayout rootLayout;
    private TextViewRobotoLight loginText;
    /**
     * Level names from resources; bottomLevels is the parallel set used when levelIndex lies past
     * the end of this array.
     */
    private String[] levels;

    private String[] bottomLevels;
    private Animation primaryAnimation, secondaryAnimation;
    private String rankLabel;
    private int levelIndex = 0;
    private int count = 0;
    private boolean shared = false;
    /**
     * Drawables ordered from best to worst rank: hardwork, normal, bad.
     */
    private int[] rankIcons;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    /**
     * Returns without creating an ad when AppUtils says ads may not be shown; interstitialAd then
     * stays null, which the close handler checks for.
     */
    private void setupAds() {
        if (!AppUtils.canShowAds(this)) return;

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full_ads));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // When ads are enabled, closing the ad is how the screen ends, so finish happens
                // here rather than in onClick; a fresh ad is requested because a shown
                // interstitial cannot be shown again.
                finish();
                requestAd();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Stores the moment an ad opened under last_time_ads; commit writes synchronously,
                // so the value is saved before the activity can finish.
                preferencesEditor.putLong("last_time_ads", System.currentTimeMillis());
                preferencesEditor.commit();
            }
        });

        requestAd();
    }

    private void requestAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void onAvatarTap() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With a loaded ad, the activity finishes later through onAdClosed; otherwise it
            // finishes right away.
            case R.id.imgClose:
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    finish();
                }
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The listener uses preferencesEditor, which is only assigned after this call returns;
        // this works because ad callbacks fire after onCreate has finished.
        setupAds();

        preferencesEditor = preferences.edit();

        levels = getResources().getStringArray(R.array.level);
        bottomLevels = getResources().getStringArray(R.array.level_bottom);
        rankLabel = levels[levelIndex];
        rankIcons = new int[]{R.drawable.hardwork, R.drawable.normal, R.drawable.bad};

        setContentView(R.layout.activity_level);

        avatarImage = (CircleImageView) findViewById(R.id.avatar);
        valueText = (TextView) findViewById(R.id.tvValue);
        suffixText = (TextView) findViewById(R.id.tvSuffix);
        rankText = (TextView) findViewById(R.id.tvXephang);
        topText = (TextView) findViewById(R.id.tvTop);
        descriptionText = (TextView) findViewById(R.id.description);
        levelText = (TextView) findViewById(R.id.tvLevel);
        shareText1 = (TextViewRobotoRegular) findViewById(R.id.tvText1);
        shareText2 = (TextViewRobotoRegular) findViewById(R.id.tvText2);
        shareText3 = (TextViewRobotoRegular) findViewById(R.id.tvText3);
        badgeImage = (ImageView) findViewById(R.id.imgHuyHieu);
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        loginText = (TextViewRobotoLight) findViewById(R.id.tvLogin);

        closeButton = (ImageView) findViewById(R.id.imgClose);
        closeButton.setOnClickListener(this);

        shareButton = (RelativeLayout) findViewById(R.id.btnShare);

        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The saved statistics are turned into a value and a unit, then shown with two decimals,
        // so a value of 12.3456 is displayed as "12.35" next to its suffix; String.format uses the
        // default locale, so the decimal separator can be a comma.
        final MemorySize cleanedTotal = SizeFormatter.toMemorySize(CleanStats.loadStats(preferences));
        String format = String.format("%.02f", cleanedTotal.value);

        valueText.setText(format);
        suffixText.setText(cleanedTotal.unit);

        // With a stored login, the prompt disappears and the saved avatar loads; otherwise the
        // description is the level title filled with the "you" string.
        if (preferences.getBoolean("login_fb", false)) {
            loginText.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(
                    preferences.getString("fb_url_avatar", ""),
                    avatarImage
            );
        } else {
            descriptionText.setText(String.format(getString(R.string.level_title), getString(R.string.you)));
        }


        levelTitle = getString(R.string.level_title);

        // A view keeps only one click listener, so this one replaces the listener set earlier.
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAvatarTap();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shared = true;

                // isInitialized guards against cancelling an animation that has not started, and
                // the null checks cover the case where none was ever created.
                if (primaryAnimation != null && primaryAnimation.isInitialized()) {
                    primaryAnimation.cancel();
                }

                if (secondaryAnimation != null && secondaryAnimation.isInitialized()) {
                    secondaryAnimation.cancel();
                }

                // Detaching the animation stops it from drawing the button after it has been made
                // invisible.
                shareButton.setAnimation(null);
                shareButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.INVISIBLE);
                shareText1.setVisibility(View.VISIBLE);
                shareText2.setVisibility(View.VISIBLE);
                shareText3.setVisibility(View.VISIBLE);

                // The stored user name is used when present, otherwise the localized "me" string.
                String person = preferences.getString("fb_name", getString(R.string.me));

                shareText1.setText(String.format(getString(R.string.fb_share_text1), person));

                // Chooses the wording: with, say, five levels, a levelIndex from 0 to 5 uses the
                // regular texts and 6 or more uses the bottom variants; rankLabel fills the second
                // line either way.
                if (levelIndex <= levels.length) {
                    shareText2.setText(String.format(getString(R.string.fb_share_text2), person, rankLabel));
                    shareText3.setText(String.format(getString(R.string.fb_share_text3), person));
                } else {
                    shareText2.setText(String.format(getString(R.string.fb_share_text2_bottom), person, rankLabel));
                    shareText3.setText(getString(R.string.fb_share_text3_bottom));
                }

            }
        });
    }
}
