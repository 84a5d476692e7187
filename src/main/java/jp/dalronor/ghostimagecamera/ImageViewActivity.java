/*
 * Shows the saved images whose names end in .jpg and whose paths contain
 * GhostImageView.directoryPath, either as a thumbnail grid or as a detail list. A button toggles
 * between the two views and a dialog re-sorts them. On each resume the activity shows a spinner
 * and starts a thread that sleeps briefly and then sends MSG_DATA_LOAD to a ReloadHandler.
 * loadItems queries MediaStore, refills the shared items list and installs new adapters on both
 * views, while updateViewerLayout places the active view into baseLayout according to orientation.
 * Viewer and sort modes are kept across recreation through the saved state bundle.
 */
package jp.dalronor.ghostimagecamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The activity implements Runnable, so the activity itself is the body of the loader thread
 * started in onResume.
 */
@SuppressLint("HandlerLeak")
public class ImageViewActivity extends Activity implements Runnable {
    public static final int sdkInt = Build.VERSION.SDK_INT;

    /**
     * Code of the message that run sends to the handler.
     */
    final static int MSG_DATA_LOAD = 0;

    /**
     * Values of viewerMode, which onClickCallbackViewer flips between.
     */
    final static int VIEWER_GRID = 0;
    final static int VIEWER_LIST = 1;

    private SharedPreferences preferences;

    /**
     * Set in onResume. updateViewerLayout and ThumbnailGridAdapter read its orientation, so both
     * require onResume to have run.
     */
    Configuration configuration;

    private LinearLayout baseLayout;
    private TextView dirNameView;
    GridView gridView;
    ListView listView;
    ImageView sortButton;
    private ImageView viewerButton;

    /**
     * Side length in pixels of each grid cell. It is a quarter of the display height in landscape
     * or of the width otherwise, computed on the first run and then read from preferences.
     */
    int thumbnailEdge;

    /**
     * Holds ImageEntry objects in query order, and both adapters are built over this one list.
     */
    ArrayList items = new ArrayList();

    /**
     * Set in onCreate; loadItems uses it to fetch thumbnails.
     */
    ContentResolver contentResolver = null;

    ImageEntry currentItem = null;

    private Thread loaderThread = null;

    /**
     * A new dialog is created in each onResume, then dismissed and set to null in onPause.
     */
    public static ProgressDialog loadingDialog;

    /**
     * Index of the last sort choice, set by SortChoiceListener and saved with the instance state.
     */
    int sortMode = 0;

    private int viewerMode = VIEWER_GRID;

    /**
     * The camera button finishes this activity.
     */
    public void onClickCallbackCamera(View v) {
        finish();
    }
    
    /**
     * Opens the sort dialog built under id 201 in onCreateDialog.
     */
    public void onClickCallbackSort(View v) {
        showDialog(201);
    }

    /**
     * Toggles between grid and list and then rebuilds the layout; an unknown mode is left
     * unchanged but is still laid out again.
     */
    public void onClickCallbackViewer(View v) {
        switch (viewerMode) {
            case VIEWER_GRID:
                viewerMode = VIEWER_LIST;
                break;
            case VIEWER_LIST:
                viewerMode = VIEWER_GRID;
                break;
        }
        updateViewerLayout();
    }

    /**
     * Reloads items from MediaStore, sorted by column concatenated with order, then rebuilds both
     * adapters. For example, DATE_TAKEN with " DESC" gives the sort clause "datetaken DESC". It is
     * static and takes the activity explicitly, and SortChoiceListener calls it.
     */
    @SuppressWarnings("rawtypes")
    static void loadItems(ImageViewActivity activity, String column, String order) {
        // Existing adapters and the item list are emptied first, so a reload never appends to old
        // entries.
        if (activity.gridView.getAdapter() != null)
            ((ArrayAdapter)activity.gridView.getAdapter()).clear();
        if (activity.listView.getAdapter() != null)
            ((ArrayAdapter)activity.listView.getAdapter()).clear();
        if (activity.items != null)
            activity.items.clear();

        // Selects rows whose file path contains directoryPath, whose display name ends in .jpg and
        // whose size is above 0. Using managedQuery lets the activity manage the cursor's
        // lifecycle.
        Cursor c = activity.managedQuery(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.Images.Media.DATA + " like ?"
                + " AND " + MediaStore.Images.Media.DISPLAY_NAME + " like ?"
                + " AND " + MediaStore.Images.Media.SIZE + " > 0",
                new String[] {
                    "%" + GhostImageView.directoryPath + "%", "%" + ".jpg"
                }, 
                column + order);
        // With no rows, the no_image toast appears and both views keep their adapters, now empty.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            Long id;
            Uri uri;
            String path;
            String dateTaken;
            String mimeType;
            long size;
            Bitmap bm;
            do {
                id = c.getLong(c.getColumnIndex(
                        MediaStore.Images.Media._ID));
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                // The thumbnail id is the URI's last segment, which equals id because of
                // withAppendedId. A micro thumbnail is fetched for each row on the calling thread.
                bm = MediaStore.Images.Thumbnails.getThumbnail(activity.contentResolver, Long.parseLong(uri.getLastPathSegment()), MediaStore.Images.Thumbnails.MICRO_KIND, null);
                path = c.getString(c.getColumnIndex(
                        MediaStore.Images.Media.DATA));
                dateTaken = c.getString(c.getColumnIndex(
                        MediaStore.Images.Media.DATE_TAKEN));
                mimeType = c.getString(c.getColumnIndex(
                        MediaStore.Images.Media.MIME_TYPE));
                // SIZE is read as a string and parsed; the query already excludes sizes of 0 or
                // less.
                size = Long.parseLong(c.getString(c.getColumnIndex(
                        MediaStore.Images.Media.SIZE)));

                activity.items.add(new ImageEntry(activity, uri, bm, path, dateTaken, mimeType, size));
            } while (c.moveToNext());
            // Both adapters share activity.items, so clearing one adapter also empties the other
            // adapter's data.
            activity.gridView.setAdapter(new ThumbnailGridAdapter(activity, activity, activity.items));
            activity.listView.setAdapter(new DetailListAdapter(activity, activity, activity.items));
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_image),
                    Toast.LENGTH_LONG).show();
        }
        // Disable sort button if num of image is less than 2.
        try {
            // A null cursor also reaches this point, and getCount then throws
            // NullPointerException. That case is handled below by showing no_sdcard and finishing
            // the activity.
            if (c.getCount() < 2)
                activity.sortButton.setEnabled(false);
            else
                activity.sortButton.setEnabled(true);
        } catch (NullPointerException e) {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_sdcard),
                    Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }

    /**
     * Formats a byte count with digit grouping. Above 1023 bytes it adds a KB figure and above
     * 1048575 bytes an MB figure, each to at most two decimals. For example, 512 gives "512 B",
     * and 1536 gives "1,536 B  (1.5KB)" because (1536 + 5) / 1024 ≈ 1.505 rounds to 1.5.
     */
    public static String formatFileSize(long size) {
        String suffix = " B";
        String appendix = "";
        DecimalFormat formatter = new DecimalFormat("#,###.##");
        StringBuilder strBuilder = new StringBuilder(formatter.format(size));
        if (size > 0xFFFFF) {
            suffix = " B  ";
            // For example, 2,097,152 bytes gives (2097152 + 5120) / 1048576 ≈ 2.0049, printed as
            // "2MB".
            appendix = "(" + formatter.format((size + 0x1400) / 1048576d) + "MB)";
            strBuilder.append(suffix).append(appendix);
        } else if (size > 0x3FF) {
            suffix = " B  ";
            appendix = "(" + formatter.format((size + 5) / 1024d) + "KB)";
            strBuilder.append(suffix).append(appendix);
        } else {
            strBuilder.append(suffix);
        }
        return strBuilder.toString();
    }

    /**
     * Removes both views from baseLayout, then adds back only the active one with weight 1. In
     * portrait it goes at child index 1 with height 0, and in landscape at index 0 with width 0,
     * so the weight fills the free space. Any other orientation value leaves neither view
     * attached.
     */
    private void updateViewerLayout() {
        baseLayout.removeView(gridView);
        baseLayout.removeView(listView);
        switch (viewerMode) {
            case VIEWER_GRID:
                switch (configuration.orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                0,
                                1f);
                        // A width of 0 means the grid has not been laid out yet, so 4 columns are
                        // set; otherwise the column count set earlier is kept.
                        if (gridView.getWidth() == 0)
                            gridView.setNumColumns(4);
                        baseLayout.addView(gridView, 1, params);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        params = new LinearLayout.LayoutParams(
                                0,
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                1f);
                        if (gridView.getWidth() == 0) {
                            final int numColumns;
                            // Columns are the list view's width divided by the edge, for example
                            // 1200 / 180 = 6; a list width of 0 gives 0 columns.
                            numColumns = listView.getWidth() / thumbnailEdge;
                            gridView.setNumColumns(numColumns);
                        }
                        baseLayout.addView(gridView, 0, params);
                        break;
                }
                // The button shows the icon of the mode it will switch to.
                viewerButton.setImageResource(R.drawable.ic_button_listview);
                viewerMode = VIEWER_GRID;
                break;
            case VIEWER_LIST:
                switch (configuration.orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                0,
                                1f);
                        baseLayout.addView(listView, 1, params);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        params = new LinearLayout.LayoutParams(
                                0,
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                1f);
                        baseLayout.addView(listView, 0, params);
                        break;
                }
                viewerButton.setImageResource(R.drawable.ic_button_gridview);
                viewerMode = VIEWER_LIST;
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.viewer_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The help item opens dialog 101; other items go to the superclass.
            case R.id.viewer_help:
                showDialog(101);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // This runs before onResume, so the restored viewerMode is the one that updateViewerLayout
        // lays out there. Missing keys fall back to grid mode and sort row 0.
        viewerMode = state.getInt("viewer_mode", VIEWER_GRID);
        sortMode = state.getInt("sort_mode", 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("viewer_mode", viewerMode);
        outState.putInt("sort_mode", sortMode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must come before setContentView, because requesting a window feature after
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.viewer_main);

        baseLayout = (LinearLayout) findViewById(R.id.viewer_base);
        
        dirNameView = (TextView) findViewById(R.id.viewer_dirname);
        dirNameView.setText(GhostImageView.directoryPath);
        
        gridView = (GridView) findViewById(R.id.viewer_grid);

        sortButton = (ImageView) findViewById(R.id.button_sort);
        viewerButton = (ImageView) findViewById(R.id.button_viewer);

        // The list view is built in code rather than taken from the layout, and updateViewerLayout
        // adds it to baseLayout only in list mode.
        listView = new ListView(this);
        listView.setBackgroundResource(R.color.listview_background);

        // Load preference data
        preferences = getPreferences(MODE_PRIVATE);
        thumbnailEdge = preferences.getInt("thumbnail_edge", 0);
        // A stored 0 means no value yet. The edge is computed once and saved, so later launches
        // reuse it even in the other orientation.
        if (thumbnailEdge == 0) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                thumbnailEdge = getResources().getDisplayMetrics().heightPixels;
            else
                thumbnailEdge = getResources().getDisplayMetrics().widthPixels;
            thumbnailEdge /= 4;
            // Save preference
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("thumbnail_edge", thumbnailEdge);
            editor.commit();
        }
        // Each grid column is as wide as one thumbnail cell.
        gridView.setColumnWidth(thumbnailEdge);
        
        contentResolver = getContentResolver();

        // One listener instance handles taps on both views, and another handles long presses.
        OpenImageClickListener openFileClickListener = new OpenImageClickListener(this);
        gridView.setOnItemClickListener(openFileClickListener);
        listView.setOnItemClickListener(openFileClickListener);

        FileMenuLongClickListener menuClickListener = new FileMenuLongClickListener(this);
        gridView.setOnItemLongClickListener(menuClickListener);
        listView.setOnItemLongClickListener(menuClickListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cache the Configuration field in Activity
        configuration = getResources().getConfiguration();
        
        // Show loading dialog
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.loading)); 
        loadingDialog.setIndeterminate(false); 
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setOnCancelListener(new FinishOnCancelListener(this));
        loadingDialog.show();
        // Start loading thread
        loaderThread = new Thread(this);
        loaderThread.start();
        // The layout is built now, while the loader thread is still in its 400 ms sleep.
        updateViewerLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        
        // Dismiss loading dialog
        loadingDialog.dismiss();
        // The next onResume creates a fresh dialog, so the dismissed one is dropped here.
        loadingDialog = null;
    }

    /**
     * Receives MSG_DATA_LOAD from run and is constructed with this activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new ReloadHandler(this);

    /**
     * An interrupted or failed sleep is only logged, and the message is sent either way.
     */
    public void run() {
        // Short delay, then let the handler load the images
        try {
            Thread.sleep(400);
        } catch (Exception e) {
            Log.e("ImageViewActivity", "[Exception] run() :", e);
        }
        handler.sendEmptyMessage(MSG_DATA_LOAD);
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog = null;
        switch (dialogId) {
            case 101:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.dialog_title_help)
                .setMessage(Html.fromHtml(getString(R.string.viewer_help),
                        new IconImageGetter(this),
                        null))
                .setCancelable(true)
                .setNeutralButton(R.string.close, null);
                dialog = builder.create();
                break;
            case 201:
                builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.ic_button_sort)
                .setTitle(R.string.dialog_title_sort)
                .setSingleChoiceItems(R.array.sort_menu, 0, new SortChoiceListener(this));
                dialog = builder.create();
                break;
        }
        return dialog;
    }
}
