/*
 * Robolectric tests of the picture viewer screen. Each test registers MediaStoreProvider as the
 * media store and may write JPEG files with matching media store rows. It then opens
 * ImageViewActivity, waits until its loading dialog closes, and drives the grid, the list, the
 * sort dialog, the file menu and the option menu. Finally it checks the entries, the files on disk
 * and the media store rows. The helpers share the viewer field, so open must run before names,
 * fileMenu or press; press acts on whichever dialog the previous step showed last.
 */
package jp.dalronor.ghostimagecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    /**
     * Set by open; every helper that reads items, gridView or currentItem needs open to have run
     * first.
     */
    private ImageViewActivity viewer;

    @Before
    public void registerMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Writes a JPEG and its media store row, as the camera screen does. */
    private static Uri picture(String directory, String name, int width, long dateTaken)
            throws Exception {
        final File file = new File(directory, name);
        // The mkdirs result is ignored, so a directory made by an earlier call or by the camera
        // screen is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only the width varies per picture; the height is fixed at 40, which the properties
            // test reads back as "200 x 40".
            Bitmap.createBitmap(width, 40, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The length is read after the stream has closed, so it counts every written byte.
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        // The returned uri ends in the new row id, which the provider uses for single-row access.
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Three pictures: by date a, c, b; by name a, b, c; by size b, a, c. */
    private void pictures() throws Exception {
        // Dates 1000, 2000 and 3000 give newest first a (3000), c (2000), b (1000).
        picture(GhostImageView.directoryPath, "b.jpg", 300, 1000);
        picture(GhostImageView.directoryPath, "c.jpg", 100, 2000);
        picture(GhostImageView.directoryPath, "a.jpg", 200, 3000);
    }

    /** Opens the viewer and waits for its loader thread. */
    private void open() throws Exception {
        viewer = Robolectric.buildActivity(ImageViewActivity.class).setup().get();
        // Polls at most 100 times, sleeping 50 ms each time (about 5 s), and idles the main looper
        // after each sleep so queued main-thread work can run and close the dialog; if it never
        // closes, the loop simply ends and the following asserts fail.
        for (int i = 0; i < 100 && ImageViewActivity.loadingDialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<String> names() {
        final List<String> names = new ArrayList<String>();
        for (Object item : viewer.items) {
            // Keeps only the file name so order checks ignore the directory.
            names.add(new File(((ImageEntry) item).path).getName());
        }
        return names;
    }

    private AlertDialog dialog() {
        // The cast relies on callers using it right after a step that shows an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        // Idling lets work posted by the click finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long press on the first picture, then a file menu item. */
    private void fileMenu(int item) {
        // Calls the listener directly with a null view at position 0, so the menu always targets
        // the first entry in the current order and sets currentItem.
        viewer.gridView.getOnItemLongClickListener().onItemLongClick(viewer.gridView, null, 0, 0);
        // The tests use menu item 0 for properties, 1 for delete and 2 for rename.
        shadowOf(dialog()).clickOnItem(item);
    }

    @Test
    public void listsSavedJpegsNewestFirst() throws Exception {
        final GhostCameraActivity camera = Robolectric.buildActivity(GhostCameraActivity.class)
                .setup().get();
        camera.saveButton.performClick();
        // The 100 ms of looper time between the two saves is what lets the assert below demand a
        // strictly later dateTaken for the first entry.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        camera.saveButton.performClick();
        // Both rows carry image/jpeg, one under a .png name and one in a sibling directory; the
        // count of 2 below shows neither is listed.
        picture(GhostImageView.directoryPath, "other.png", 10, 5000);
        picture(new File(GhostImageView.directoryPath).getParent() + "/other", "other.jpg", 10, 5000);
        open();
        // The dialog was shown and is now closed, so the wait in open ended because loading
        // finished, not by running out of polls.
        assertTrue(ShadowDialog.getShownDialogs().contains(ImageViewActivity.loadingDialog));
        assertFalse(ImageViewActivity.loadingDialog.isShowing());
        assertEquals(2, viewer.gridView.getAdapter().getCount());
        final ImageEntry newest = (ImageEntry) viewer.items.get(0);
        assertTrue(Long.parseLong(newest.dateTaken)
                > Long.parseLong(((ImageEntry) viewer.items.get(1)).dateTaken));
        assertEquals("image/jpeg", newest.mimeType);
        assertEquals(new File(newest.path).length(), newest.size);
        assertNotNull(newest.thumbnail);
        assertTrue(viewer.sortButton.isEnabled());
    }

    @Test
    public void noPicturesToastAndSortDisabled() throws Exception {
        open();
        // With no rows the viewer toasts and disables sorting but does not finish.
        assertEquals("No pictures yet", ShadowToast.getTextOfLatestToast());
        assertFalse(viewer.sortButton.isEnabled());
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void viewerButtonTogglesGridAndList() throws Exception {
        pictures();
        open();
        final ViewGroup base = (ViewGroup) viewer.findViewById(R.id.viewer_base);
        // Index 1 of viewer_base holds whichever view is active; toggling swaps it there and
        // detaches the other.
        assertEquals(viewer.gridView, base.getChildAt(1));
        viewer.findViewById(R.id.button_viewer).performClick();
        assertEquals(viewer.listView, base.getChildAt(1));
        assertNull(viewer.gridView.getParent());
        final View row = viewer.listView.getAdapter().getView(0, null, viewer.listView);
        assertEquals("a.jpg", ((TextView) row.findViewById(R.id.listview_row_filename)).getText());
        assertEquals(ImageViewActivity.formatFileSize(((ImageEntry) viewer.items.get(0)).size),
                ((TextView) row.findViewById(R.id.listview_row_filesize)).getText());
        viewer.findViewById(R.id.button_viewer).performClick();
        assertEquals(viewer.gridView, base.getChildAt(1));
    }

    @Test
    public void sortOrders() throws Exception {
        pictures();
        open();
        // Opening already sorts newest first, the same as order 0.
        assertEquals(Arrays.asList("a.jpg", "c.jpg", "b.jpg"), names());
        final String[][] orders = {
            {"a.jpg", "c.jpg", "b.jpg"}, {"b.jpg", "c.jpg", "a.jpg"}, {"a.jpg", "b.jpg", "c.jpg"},
            {"c.jpg", "b.jpg", "a.jpg"}, {"b.jpg", "a.jpg", "c.jpg"}, {"c.jpg", "a.jpg", "b.jpg"},
        };
        // Picking from the last order down means each pick differs from the order on screen, and
        // order 0, the initial one, is only confirmed after another order was applied; dialog item
        // i must give orders[i], e.g. item 4 sorts by size as b, a, c.
        for (int i = orders.length - 1; i >= 0; i--) {
            viewer.sortButton.performClick();
            shadowOf(dialog()).clickOnItem(i);
            assertEquals("order " + i, Arrays.asList(orders[i]), names());
        }
    }

    @Test
    public void tapOpensPictureInViewerApp() throws Exception {
        pictures();
        open();
        // Position 0 is a.jpg, the newest entry.
        viewer.gridView.performItemClick(null, 0, 0);
        final Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("image/*", intent.getType());
        // The intent carries a file uri built from the path, not the media store content uri.
        assertEquals("file://" + GhostImageView.directoryPath + "/a.jpg", intent.getDataString());
    }

    @Test
    public void propertiesShowNameSizeTypeDimensionsAndDate() throws Exception {
        pictures();
        open();
        fileMenu(0);
        final ImageEntry item = viewer.currentItem;
        assertEquals("a.jpg", ((TextView) dialog().findViewById(R.id.prop_value_name)).getText());
        assertEquals(ImageViewActivity.formatFileSize(item.size),
                ((TextView) dialog().findViewById(R.id.prop_value_size)).getText());
        assertEquals("image/jpeg", ((TextView) dialog().findViewById(R.id.prop_value_mime)).getText());
        // 200 is the width pictures gives a.jpg, and 40 is the fixed height from picture.
        assertEquals("200 x 40", ((TextView) dialog().findViewById(R.id.prop_value_wxh)).getText());
        // dateTaken 3000 is milliseconds after the epoch, formatted the same default way the test
        // expects.
        assertEquals(DateFormat.getDateTimeInstance().format(new Date(3000)),
                ((TextView) dialog().findViewById(R.id.prop_value_taken)).getText());
    }

    @Test
    public void deleteRemovesFileRowAndEntries() throws Exception {
        pictures();
        open();
        fileMenu(1);
        final ImageEntry item = viewer.currentItem;
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(item.path).exists());
        final Cursor rows = viewer.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // Three rows before and two after, so the media store row went along with the file.
        assertEquals(2, rows.getCount());
        assertEquals(2, viewer.gridView.getAdapter().getCount());
        assertEquals(2, viewer.listView.getAdapter().getCount());
        // Both adapters and the item list drop a.jpg, and the rest keep newest-first order.
        assertEquals(Arrays.asList("c.jpg", "b.jpg"), names());
    }

    @Test
    public void renameRefusesShortNamesAndMovesFileAndRow() throws Exception {
        pictures();
        open();
        fileMenu(2);
        ((EditText) dialog().findViewById(R.id.name_field)).setText("x.jp");
        // "x.jp" is refused with a toast, and a.jpg stays in place.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Illegal file name", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(GhostImageView.directoryPath, "a.jpg").exists());

        final File other = new File(GhostImageView.directoryPath, "b.jpg");
        final long otherLength = other.length();
        fileMenu(2);
        ((EditText) dialog().findViewById(R.id.name_field)).setText("b.jpg");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(GhostImageView.directoryPath, "a.jpg").exists());
        assertEquals(otherLength, other.length());
        // The entry keeps its old path when the rename does not happen.
        assertEquals("a.jpg", new File(viewer.currentItem.path).getName());

        // The first entry is still a.jpg, because neither earlier attempt moved it.
        fileMenu(2);
        ((EditText) dialog().findViewById(R.id.name_field)).setText("z.jpg");
        press(DialogInterface.BUTTON_POSITIVE);
        final File renamed = new File(GhostImageView.directoryPath, "z.jpg");
        assertTrue(renamed.exists());
        assertFalse(new File(GhostImageView.directoryPath, "a.jpg").exists());
        assertEquals(renamed.getAbsolutePath(), viewer.currentItem.path);
        // The entry's uri still names the same row, which now holds the new path.
        final Cursor row = viewer.getContentResolver().query(viewer.currentItem.uri, null, null, null, null);
        row.moveToFirst();
        assertEquals(renamed.getAbsolutePath(),
                row.getString(row.getColumnIndex(MediaStore.Images.Media.DATA)));
    }

    @Test
    public void helpShowsViewerHelp() throws Exception {
        open();
        shadowOf(viewer).clickMenuItem(R.id.viewer_help);
        // Only a phrase from the help message is checked, not the whole text.
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("Sort the pictures"));
    }

    @Test
    public void cameraButtonGoesBack() throws Exception {
        open();
        ((ViewGroup) viewer.sortButton.getParent()).getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void formatFileSizeBands() {
        // Below 1024 only bytes show; 2048 = 2 × 1024 adds "(2KB)", and 1048576 = 1024 × 1024 adds
        // "(1MB)", each with grouping commas and two spaces before the bracket.
        assertEquals("1,023 B", ImageViewActivity.formatFileSize(1023));
        assertEquals("2,048 B  (2KB)", ImageViewActivity.formatFileSize(2048));
        assertEquals("1,048,576 B  (1MB)", ImageViewActivity.formatFileSize(1048576));
    }
}
