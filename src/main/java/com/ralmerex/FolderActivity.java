/*
 * Shows the images of one folder group as a two-column grid, lets the user pick thumbnails, and
 * deletes the picked files from storage. The group is found by the position extra in
 * ListActivity's static folderGroups and folderNames, so ListActivity must have filled those lists
 * first. Taps in ImageAdapter flip each ImageItem's flag and keep selectedPaths and
 * selectedPositions in step. The delete handler removes the selected files, and drops and records
 * in deletedPaths only those removed. Leaving by back or the Up arrow sends a local broadcast with
 * deletedPaths and folderName, which ListActivity's receiver stores for its next rebuild.
 */
package com.ralmerex;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.fentetra.cleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FolderActivity extends AppCompatActivity {

    private ImageAdapter adapter;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private NumberProgressBar progressBar;
    private LinearLayout loadingLayout, backButton, deleteButton, restoreButton, deselectAllButton, selectAllButton, actionLayout;
    /**
     * onCreate replaces imagePaths with the list object held in ListActivity.folderGroups, so
     * removing a path here also shrinks that shared group. deletedPaths grows with every removed
     * path and is sent back on exit.
     */
    private ArrayList<String> imagePaths = new ArrayList<>(), selectedPaths = new ArrayList<>(), deletedPaths = new ArrayList<>();
    /**
     * Indexes into items chosen by taps or select-all. The delete handler sorts them, and finds
     * each item by its path's index in imagePaths.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();
    /**
     * Holds one ImageItem per path, in the same order as imagePaths. It is the same list object
     * the adapter draws from, so removals here change the grid after notifyDataSetChanged.
     */
    private ArrayList<ImageItem> items = new ArrayList<>();
    /**
     * A delete sets this to true and any thumbnail tap sets it back to false. On exit it only
     * decides whether selectedPaths is cleared.
     */
    private boolean hasDeleted = false;
    private String folderName;
    private int imageCount = 0;
    private int spareCounter1 = 0, spareCounter2 = 0, spareCounter3 = 0;

    @Override
    @SuppressLint("ResourceType")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_activity);

        deleteButton = (LinearLayout) findViewById(R.id.delete_btn);
        restoreButton = (LinearLayout) findViewById(R.id.restore_btn);
        actionLayout = (LinearLayout) findViewById(R.id.btn_layout);
        // The bar with delete and restore stays hidden until something is selected.
        actionLayout.setVisibility(View.GONE);
        progressBar = (NumberProgressBar) findViewById(R.id.loading_view);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        backButton = (LinearLayout) findViewById(R.id.back_btn);
        selectAllButton = (LinearLayout) findViewById(R.id.select_all_btn);
        deselectAllButton = (LinearLayout) findViewById(R.id.deselect_all_btn);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Two columns scrolling vertically; cells may differ in height.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.inside_folder_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Get extra data
        int pos = getIntent().getIntExtra("position", 0);
        // The position defaults to group 0 when the extra is missing. get throws if ListActivity's
        // static lists hold fewer entries than the position.
        imagePaths = ListActivity.folderGroups.get(pos);
        for (String path : imagePaths) {
            // Every image starts unselected.
            ImageItem item = new ImageItem(path, false);
            items.add(item);
        }
        // Sent back in the exit broadcast so ListActivity knows which folder's list to prune.
        folderName = ListActivity.folderNames.get(pos);
        adapter = new ImageAdapter(this, items);

        imageCount = items.size();
        // With no rows bindImage never runs, and bindImage is where the loading panel is otherwise
        // hidden, so it is hidden here.
        if (items.size() == 0) {
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            Toast.makeText(this, R.string.no_image, Toast.LENGTH_LONG).show();
        }


        recyclerView.setAdapter(adapter);


        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first keeps select-all from adding duplicates: pressing it twice on
                // three items still leaves positions [0, 1, 2].
                selectedPaths.clear();
                selectedPositions.clear();
                for (int i = 0; i < (items.size()); i++) {
                    // adapter.items is the same list as items, so this flips the flag that
                    // bindImage reads.
                    adapter.items.get(i).setSelected(true);
                    selectedPaths.add(items.get(i).getPath());
                    selectedPositions.add(i);
                }
                adapter.notifyDataSetChanged();
                actionLayout.setVisibility(View.VISIBLE);
            }
        });

        deselectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection lists are emptied as well as the flags, so a later delete
                // processes nothing until new taps.
                selectedPaths.clear();
                selectedPositions.clear();
                for (int i = 0; i < (items.size()); i++) {
                    adapter.items.get(i).setSelected(false);
                }
                adapter.notifyDataSetChanged();
                actionLayout.setVisibility(View.GONE);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions are sorted; each item is found by its path, as earlier removals shift
                // the later indices down.
                Collections.sort(selectedPositions);
                int deletedCount = 0;
                for (String path : selectedPaths) {
                    // items and imagePaths keep the same order, so the path's index is its item's.
                    int p = imagePaths.indexOf(path);
                    // A file that stays on disk stays listed, unselected, and is not counted.
                    if (!new File(path).delete()) {
                        items.get(p).setSelected(false);
                        continue;
                    }
                    // Removes from the shared group list, so ListActivity sees the shorter group
                    // as well.
                    imagePaths.remove(p);
                    items.remove(p);
                    deletedPaths.add(path);
                    deletedCount++;
                }
                hasDeleted = true;
                adapter.notifyDataSetChanged();
                // The count is the number of files removed; three picked images that all go give a
                // message starting with 3.
                String message = deletedCount + " " + getResources().getString(R.string.delete_toast);
                Toast.makeText(FolderActivity.this, message, Toast.LENGTH_LONG).show();
                // Emptied after the loop so the next delete starts from a fresh selection.
                selectedPositions.clear();
                selectedPaths.clear();
                actionLayout.setVisibility(View.GONE);
            }
        });
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands a market URI to whatever app handles ACTION_VIEW; no image is changed.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.restoreimage")));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(FolderActivity.this, R.string.no_store_app, Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    @Override
    public void onBackPressed() {
        // deletedPaths is broadcast whatever this flag says; the flag only governs clearing the
        // selection.
        if (!hasDeleted) {
            selectedPaths.clear();
        }
        // The action string must match ListActivity's IntentFilter, and the extra keys must be the
        // ones its receiver reads.
        Intent intent = new Intent("Deleted Paths");
        intent.putExtra("Deleted List", deletedPaths);
        intent.putExtra("folder_name", folderName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow sends the same broadcast and finishes, but unlike onBackPressed it
                // returns without calling super.
                if (!hasDeleted) {
                    selectedPaths.clear();
                }
                Intent intent = new Intent("Deleted Paths");
                intent.putExtra("Deleted List", deletedPaths);
                intent.putExtra("folder_name", folderName);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                finish();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Grid adapter over the list passed in, which here is the activity's items, so its rows and
     * FolderActivity.this.items are one list.
     */
    public class ImageAdapter extends RecyclerView.Adapter {

        private List<ImageItem> items;
        private final Context context;

        /**
         * The constructor resolves the theme's selectableItemBackground once and reuses its
         * resource id for every cell.
         */
        private final TypedValue typedValue = new TypedValue();
        private int backgroundRes;

        public ImageAdapter(Context context, List<ImageItem> items) {
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
            backgroundRes = typedValue.resourceId;
            this.items = items;
            this.context = context;
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {
            public final View rootView;
            public final ImageView image;
            public final LinearLayout desLayout;
            public final ImageView checkImage;

            /**
             * The description layout and check mark start hidden; bindImage shows the check mark
             * only for selected items.
             */
            public ImageViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                image = (ImageView) itemView.findViewById(R.id.image);
                desLayout = (LinearLayout) itemView.findViewById(R.id.des_layout);
                desLayout.setVisibility(View.GONE);
                checkImage = (ImageView) itemView.findViewById(R.id.check_img);
                checkImage.setVisibility(View.GONE);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }

        public ImageViewHolder createImageHolder(ViewGroup parent, int viewType) {
            View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
            itemLayout.setBackgroundResource(backgroundRes);
            return new ImageViewHolder(itemLayout);
        }

        public void bindImage(final ImageViewHolder holder, final int position) {
            // Reads the outer items field, which holds the same list as this adapter's items.
            if (FolderActivity.this.items.get(position).isSelected()) {
                holder.checkImage.setVisibility(View.VISIBLE);
                // A translucent tint plus the check mark marks a selected cell; the alpha of zero
                // in the other branch removes the tint.
                holder.image.setColorFilter(Color.argb(65, 64, 66, 1));
            } else {
                holder.checkImage.setVisibility(View.GONE);
                holder.image.setColorFilter(Color.TRANSPARENT);
            }
            // The listener captures the position from this bind. After a delete,
            // notifyDataSetChanged binds every cell again with fresh positions.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!items.get(position).isSelected()) {
                        items.get(position).setSelected(true);
                        holder.checkImage.setVisibility(View.VISIBLE);
                        holder.image.setColorFilter(Color.argb(65, 64, 66, 1));
                        // The path comes from imagePaths at the same index, which relies on
                        // imagePaths and items staying in the same order.
                        selectedPaths.add(imagePaths.get(position));
                        selectedPositions.add(position);
                        if (selectedPaths.size() != 0) {
                            actionLayout.setVisibility(View.VISIBLE);
                        } else {
                            actionLayout.setVisibility(View.GONE);
                        }

                    } else {
                        items.get(position).setSelected(false);
                        holder.checkImage.setVisibility(View.GONE);
                        holder.image.setColorFilter(Color.TRANSPARENT);
                        selectedPaths.remove(imagePaths.get(position));
                        // Integer.valueOf selects remove(Object), which removes the value; a bare
                        // int would call remove(int) and drop whatever sits at that index.
                        selectedPositions.remove(Integer.valueOf(position));
                        if (selectedPaths.size() != 0) {
                            actionLayout.setVisibility(View.VISIBLE);
                        } else {
                            actionLayout.setVisibility(View.GONE);
                        }
                    }
                    // Any tap after a delete clears the flag, so exit clears selectedPaths again.
                    hasDeleted = false;
                }
            });
            // Glide loads the file path with a colour placeholder and scales it to fit.
            Glide.with(holder.image.getContext())
                    .load(items.get(position).getPath())
                    .placeholder(R.color.image_placeholder)
                    .fitCenter()
                    .into(holder.image);
            // Hides the loading panel once any row has been bound; later binds set the same
            // visibility again.
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            // Returns 0 if items is null.
            int count = 0;
            try {
                count = items.size();
            } catch (NullPointerException e) {
            }
            return count;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindImage((ImageViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createImageHolder(parent, viewType);
        }


    }
}
