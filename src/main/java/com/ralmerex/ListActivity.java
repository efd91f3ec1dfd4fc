/*
 * Lists image folders as a two-column grid of cover thumbnails with image counts, built from
 * ImageRegistry.imagesByFolder. onResume does all the building: it prunes deleted paths, fills the
 * public static folderGroups (sorted by size), folderNames and folderCoverPaths, and creates a
 * fresh FolderAdapter. Tapping a cover starts FolderActivity with an index into folderGroups. On
 * return, deleteReceiver has stored that activity's deleted paths and folder name for the next
 * onResume to remove. A banner ad may be placed in a layout, with the time it was last opened kept
 * in the default shared preferences.
 */
package com.ralmerex;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fentetra.cleaner.R;
import com.fentetra.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ListActivity extends AppCompatActivity {

    private FolderAdapter adapter;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private LinearLayout selectAllButton, deselectAllButton, actionLayout, deleteButton, restoreButton, loadingLayout, backButton;
    private NumberProgressBar loadingView;
    /**
     * Set in onResume to ImageRegistry.imagesByFolder itself, so the removals done there change
     * that map's lists too.
     */
    private HashMap<String, ArrayList<String>> folderMap = new HashMap<>();
    private int totalSize = 0;

    /**
     * folderCoverPaths holds the first path of each non-empty group and is the adapter's data.
     * deleteReceiver replaces deletedPaths wholesale.
     */
    private ArrayList<String> spareImagePaths = new ArrayList<>(), folderCoverPaths = new ArrayList<>(), deletedPaths = new ArrayList<>();
    private int spareCounterA = 0, spareCounterB = 0, spareCounterC = 0;
    /**
     * A single flag for the whole grid: when true, every cell is drawn as selected.
     */
    private boolean selectionMode = false;
    /**
     * Static so FolderActivity can read a group by the index it is passed. onResume prunes each
     * group before adding it, so folderGroups holds no empty group and its indices match those of
     * folderNames and folderCoverPaths.
     */
    public static ArrayList<String> folderNames = new ArrayList<>();
    public static ArrayList<ArrayList<String>> folderGroups = new ArrayList<>();
    /**
     * Position of an empty group seen while binding, or 0 when none has been seen; reset at each
     * onResume.
     */
    private int skipIndex = 0;
    private String folderName;
    private SharedPreferences preferences;
    private SharedPreferences.Editor prefsEditor;
    private RelativeLayout adLayout;
    private AdView adView;


    /**
     * Returns at once when AppUtils.canShowAds is false. Otherwise it builds a banner, centres it
     * in parent and requests an ad if enough time has passed since one was last opened.
     */
    private void loadAd(final ViewGroup parent){
        if(!AppUtils.canShowAds(this)){
            return;
        }
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setBackgroundColor(Color.TRANSPARENT);
        adView.setAdUnitId(getString(R.string.banner_ads));

        RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adView.setLayoutParams(pl);
        parent.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // adLayout is the same view as parent when called from onCreate, so the container
                // appears only once an ad has arrived.
                adLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Opening an ad hides the container and stores the time; commit writes
                // synchronously, so the value survives an immediate exit.
                parent.setVisibility(View.GONE);
                prefsEditor.putLong("last_time_ads", System.currentTimeMillis());
                prefsEditor.commit();
            }
        });
        // With limit_time_ads at 0, any positive gap passes. With no stored time the default 0
        // makes t the current time, so the ad loads.
        long last_time_ads = preferences.getLong("last_time_ads", 0);
        long t = System.currentTimeMillis() - last_time_ads;
        long limit_time_ads = 0;
        if (t > limit_time_ads) {
            adView.loadAd(adRequest);
        }

    }

    @Override
    @SuppressLint("ResourceType")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        selectAllButton = (LinearLayout) findViewById(R.id.select_all_btn);
        deselectAllButton = (LinearLayout) findViewById(R.id.deselect_all_btn);
        actionLayout = (LinearLayout) findViewById(R.id.btn_layout);
        deleteButton = (LinearLayout) findViewById(R.id.delete_btn);
        restoreButton = (LinearLayout) findViewById(R.id.restore_btn);
        loadingView = (NumberProgressBar) findViewById(R.id.loading_view);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        backButton = (LinearLayout) findViewById(R.id.back_btn);

        actionLayout.setVisibility(View.GONE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The preferences and editor must exist before loadAd, which reads one and whose listener
        // writes the other.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = preferences.edit();
        adLayout = (RelativeLayout) findViewById(R.id.layout_ads_main_screen_nl);
        loadAd(adLayout);


    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            getClass().getName();
        } catch (Exception e) {
        }
        skipIndex = 0;

        // Listens for FolderActivity's exit broadcast; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver, new IntentFilter("Deleted Paths"));

        totalSize = getIntent().getIntExtra("size", 0);
        folderMap = ImageRegistry.imagesByFolder;

        // Removes the last reported deletions from the named folder's list. On the first resume
        // deletedPaths is empty, so nothing runs. When folderName has no entry, get returns null
        // and the resulting exception is swallowed.
        for (String deletedPath : deletedPaths) {
            try {
                folderMap.get(folderName).remove(deletedPath);
            } catch (Exception e) {
            }
        }

        // Cleared because these static lists would otherwise keep entries from earlier resumes.
        folderNames.clear();
        folderGroups.clear();
        folderCoverPaths.clear();
        for (String key : folderMap.keySet()) {
            // Only groups that are non-empty once deletedPaths are pruned from them are added.
            folderMap.get(key).removeAll(deletedPaths);
            if (folderMap.get(key).size() > 0) {
                folderGroups.add(folderMap.get(key));
            }
        }
        // Largest group first: sizes 3, 7 and 5 come out as 7, 5, 3.
        Collections.sort(folderGroups, new Comparator<ArrayList<String>>() {
            @Override
            public int compare(ArrayList<String> lhs, ArrayList<String> rhs) {
                return rhs.size() - lhs.size();
            }
        });
        for (ArrayList<String> array : folderGroups) {
            try {
                // A second pass removes deletedPaths from every group; the first pass has already
                // pruned them, so no group is emptied here and every group gets a cover and name.
                for (String deletedPath : deletedPaths) {
                    array.remove(deletedPath);
                }
                if (array.size() > 0) {
                    folderCoverPaths.add(array.get(0));
                    // The name is the last '/'-separated segment of the group's first path;
                    // /a/b/c.jpg gives c.jpg.
                    String[] folder = array.get(0).split("/");
                    String folderName = array.get(0).substring(array.get(0).length() - folder[folder.length - 1].length());
                    folderNames.add(folderName);
                }
            } catch (Exception e) {
            }
        }

        // A fresh layout manager and adapter are made on every resume, over the just-rebuilt
        // folderCoverPaths.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new FolderAdapter(this, folderCoverPaths);
        recyclerView.setAdapter(adapter);


        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all only flips the shared flag; no per-folder state is kept.
                selectionMode = true;
                adapter.notifyDataSetChanged();
                actionLayout.setVisibility(View.VISIBLE);
            }
        });

        deselectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionMode = false;
                adapter.notifyDataSetChanged();
                actionLayout.setVisibility(View.GONE);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion walks every path of every group in folderGroups, whatever selectionMode
                // is, and counts and drops each path whose file was removed; one that stays on
                // disk stays in its group.
                int deletedCount = 0;
                for (ArrayList<String> array : folderGroups) {
                    for (Iterator<String> paths = array.iterator(); paths.hasNext(); ) {
                        if (new File(paths.next()).delete()) {
                            paths.remove();
                            deletedCount += 1;
                        }
                    }
                }

                // Each group is ImageRegistry's own list, pruned above, so the next onResume
                // rebuilds no group from the deleted paths.
                folderNames.clear();
                folderGroups.clear();
                folderCoverPaths.clear();

                String message = deletedCount + " " + getResources().getString(R.string.delete_toast);
                Toast.makeText(ListActivity.this, message, Toast.LENGTH_LONG).show();

                // folderCoverPaths, the adapter's list, is now empty, so the grid redraws with no
                // cells.
                adapter.notifyDataSetChanged();
            }
        });

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands a market URI to whatever app handles ACTION_VIEW.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.restoreimage")));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ListActivity.this, R.string.no_store_app, Toast.LENGTH_LONG).show();
                }

            }
        });


    }


    /**
     * Cell count and covers come from the list given here (folderCoverPaths), while the image
     * counts are read from the static folderGroups.
     */
    public class FolderAdapter extends RecyclerView.Adapter {

        private List<String> coverPaths;
        private final Context context;

        private final TypedValue typedValue = new TypedValue();
        private int backgroundRes;

        public FolderAdapter(Context context, List<String> coverPaths) {
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
            backgroundRes = typedValue.resourceId;
            this.coverPaths = coverPaths;
            this.context = context;
        }

        public class FolderViewHolder extends RecyclerView.ViewHolder {
            public final View rootView;
            public final ImageView cover;
            public final TextView countText;
            public final ImageView checkImage;

            public FolderViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                cover = (ImageView) itemView.findViewById(R.id.image);
                countText = (TextView) itemView.findViewById(R.id.folder_count);
                checkImage = (ImageView) itemView.findViewById(R.id.check_img);
                // The check mark starts hidden; bindFolder shows it on every cell in selection
                // mode.
                checkImage.setVisibility(View.GONE);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }

        public FolderViewHolder createFolderHolder(ViewGroup parent, int viewType) {
            View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
            itemLayout.setBackgroundResource(backgroundRes);
            return new FolderViewHolder(itemLayout);
        }

        public void bindFolder(final FolderViewHolder holder, final int position) {
            // An empty group is skipped by showing the count of the following group from that position on
            if (folderGroups.get(position).size() != 0) {
                // Example: groups sized [5, 0, 2] give two covers. Position 0 shows 5. Position 1
                // finds the empty group, sets skipIndex to 1 and shows 2 from group 2. Later binds
                // at or past skipIndex read position + 1, so the result depends on the empty group
                // being bound first. An empty group at position 0 sets skipIndex to 0, the same as
                // none seen.
                if (skipIndex == 0) {
                    holder.countText.setText(folderGroups.get(position).size() + " " + getResources().getString(R.string.image));
                } else if (position >= skipIndex) {
                    holder.countText.setText(folderGroups.get(position + 1).size() + " " + getResources().getString(R.string.image));
                } else {
                    holder.countText.setText(folderGroups.get(position).size() + " " + getResources().getString(R.string.image));
                }
            } else {
                skipIndex = position;
                holder.countText.setText(folderGroups.get(position + 1).size() + " " + getResources().getString(R.string.image));
            }
            // The flag applies to every cell alike, tinting and check-marking all covers.
            if (selectionMode) {
                holder.checkImage.setVisibility(View.VISIBLE);
                holder.cover.setColorFilter(Color.argb(65, 64, 66, 1));
            } else {
                holder.checkImage.setVisibility(View.GONE);
                holder.cover.setColorFilter(Color.TRANSPARENT);
            }
            holder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent listPics = new Intent(ListActivity.this, FolderActivity.class);
                        // An empty group at this index makes the click open the next group
                        // instead, matching the count shown.
                        if (folderGroups.get(position).size() != 0) {
                            listPics.putExtra("position", position);
                        } else {
                            listPics.putExtra("position", position + 1);
                        }

                        startActivity(listPics);
                    } catch (Exception e) {
                        // A failure to start FolderActivity is caught and reported with a short
                        // toast that names the exception.
                        Toast.makeText(ListActivity.this, "" + e, Toast.LENGTH_LONG).show();
                    }
                }
            });
            // The cover is the first path of a group, taken from coverPaths.
            Glide.with(holder.cover.getContext())
                    .load(coverPaths.get(position))
                    .placeholder(R.color.image_placeholder)
                    .fitCenter()
                    .into(holder.cover);
            // Hides the loading panel once a cell has been bound.
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            int count = 0;
            try {
                // Counts covers, that is, groups still non-empty after pruning; returns 0 if the
                // list is null.
                count = coverPaths.size();
            } catch (NullPointerException e) {
            }
            return count;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFolder((FolderViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFolderHolder(parent, viewType);
        }


    }


    BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast replaces both fields, so only the latest folder's deletions are kept
            // until onResume applies them. LocalBroadcastManager delivers on the main thread, the
            // same thread that runs onResume.
            deletedPaths = intent.getStringArrayListExtra("Deleted List");
            folderName = intent.getStringExtra("folder_name");
        }
    };


}
