/*
 * Exercises TakeImageActivity and ResultViewActivity end to end with photos drawn in code. photo
 * lays out a JPEG with one band per pad: the pad's colour followed by its chips from a colour
 * table. Each pad is either a whole chip or the mix of two neighbours, so check can expect an
 * exact or a strictly in-between value. shoot and the Gallery provider feed such a photo in as a
 * camera result or a gallery pick. The tests then read the measured experiment from AppData and
 * the screens it drives: the strip boxes and countdown, undo and done, the results list with its
 * chips, and saving to the database. Each test resets the shared AppData state in open, and close
 * destroys the activity afterwards.
 */
package com.dorbenix.sparkwater;

import static com.dorbenix.sparkwater.AppSharedBuffer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorbenix.sparkwater.AppData.StripMode;
import com.dorbenix.sparkwater.activity.MainActivity;
import com.dorbenix.sparkwater.activity.ResultViewActivity;
import com.dorbenix.sparkwater.activity.TakeImageActivity;
import com.dorbenix.sparkwater.models.Experiment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Strip choice and timer, taking the photo (camera and gallery) and the results screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {
    /** One storage root for all tests: FileProvider keeps the first root it resolves. */
    private static final File SD = new File("target/sd").getAbsoluteFile();
    /**
     * The main looper's shadow, idled to run work that the countdown and the database post to the
     * UI thread.
     */
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    /**
     * Kept so that close can destroy the activity each test opened.
     */
    private ActivityController<TakeImageActivity> screen;

    @After
    public void close() {
        if (screen != null) screen.destroy(); // stops the countdown thread
    }

    /** TakeImageActivity in a mode, on a phone-like storage with both permissions granted. */
    private TakeImageActivity open(StripMode mode) {
        // AppData's mode and last results are static and persist between tests, so each one starts
        // from a known state.
        AppData.stripMode = mode;
        AppData.setLastExperiment(null);
        AppData.lastTestMode = null;
        ShadowEnvironment.setExternalStorageDirectory(SD.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(SD.toPath());
        // The camera's output file is made under Pictures, so the folder must exist before the
        // screen opens.
        new File(SD, "Pictures").mkdirs();
        // Both permissions are granted up front, so the screen never stops to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen = Robolectric.buildActivity(TakeImageActivity.class).setup();
        return screen.get();
    }

    /**
     * A JPEG laid out as strip_p5.dat says: a band per pad, 7 cells per band, the pad then its
     * chips, in the tables' colours as printed. pos[i] names pad i's colour: chip j when whole,
     * else the mix of chips j and j+1.
     */
    static byte[] photo(double[] pos, int[][] chips) {
        int cell = 64; // whole JPEG blocks: a pad and a chip of one colour decode alike
        Bitmap bmp = Bitmap.createBitmap(7 * cell, pos.length * cell, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        for (int b = 0; b < pos.length; b++) {
            // j is the lower chip; k is j for a whole position, else the next chip. For example,
            // pos 1.5 gives j=1 and k=2, so the pad is the mix of chips 1 and 2.
            int j = (int) pos[b], k = pos[b] == j ? j : j + 1, pad = 0;
            // Averages each channel separately, as the colour test does, so the pad sits halfway
            // between the two chips in each channel.
            for (int s = 0; s < 24; s += 8) pad |= ((chips[b][j] >> s & 0xff) + (chips[b][k] >> s & 0xff)) / 2 << s;
            // Cell 0 is the pad and cells 1 to length are its chips in order, so a band with six
            // chips is seven cells wide.
            for (int c = 0; c <= chips[b].length; c++) {
                int v = c == 0 ? pad : chips[b][c - 1];
                // Table colours are packed as 0xRRGGBB, so they are split into channels before
                // drawing.
                paint.setColor(Color.rgb(v >> 16 & 0xff, v >> 8 & 0xff, v & 0xff));
                canvas.drawRect(c * cell, b * cell, (c + 1) * cell, (b + 1) * cell, paint);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps the JPEG colours as close as the format allows to the drawn ones.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** Taps Camera, writes the photo where the camera writes it and returns RESULT_OK. */
    private void shoot(TakeImageActivity a, byte[] jpeg) throws Exception {
        a.findViewById(R.id.cameraButton).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        // The camera intent must carry the output URI where the screen later reads the photo.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must belong to the app's file provider.
        assertTrue(out.toString(), out.toString().startsWith("content://com.dorbenix.sparkwater.provider/"));
        // Writes through the content resolver, as a camera app would, so the bytes land in the
        // file behind that URI.
        try (OutputStream o = a.getContentResolver().openOutputStream(out)) {
            o.write(jpeg);
        }
        // Hands the result to the activity as the camera's return, which starts the measurement.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    /** Each value is chip j's x for a whole pos[i], else strictly between chips j and j+1. */
    static void check(double[] pos, double[][] x) {
        Experiment ex = AppData.getLastExperiment();
        assertEquals(pos.length, ex.getElements().length);
        for (int i = 0; i < pos.length; i++) {
            double v = ex.getElement(i).getValue();
            int j = (int) pos[i];
            // A whole position must give the chip's x to within 1e-9; a mixed one must be strictly
            // inside its two chips.
            if (pos[i] == j) assertEquals("pad " + i, x[i][j], v, 1e-9);
            else assertTrue("pad " + i + ": " + v, v > x[i][j] && v < x[i][j + 1]);
        }
    }

    private void waitFor(ProgressBar bar, int progress) throws InterruptedException {
        // Waits up to 5 seconds in 10 ms steps for the countdown thread to reach the given
        // progress.
        for (int t = 0; bar.getProgress() != progress && t < 500; t++) Thread.sleep(10);
        main.idle(); // the tick posts its text to the UI thread
    }

    @Test
    public void stripBoxesSetTheModeAndTheCountdownRunsAndRestarts() throws Exception {
        TakeImageActivity a = open(StripMode.W5P);
        CheckBox p5 = a.findViewById(R.id.modeP5), p9 = a.findViewById(R.id.modeP9);
        TextView strip = a.findViewById(R.id.selectedStrip), timer = a.findViewById(R.id.timerText);
        // The screen opened in W5P mode shows the P5 box checked.
        assertTrue(p5.isChecked());
        // The two boxes act as a pair: checking one unchecks the other and sets both the mode and
        // the label.
        p9.performClick();
        assertEquals(StripMode.W9P, AppData.stripMode);
        assertEquals("Selected Strip: W-9P", strip.getText().toString());
        assertTrue(p9.isChecked() && !p5.isChecked());
        p5.performClick();
        assertEquals(StripMode.W5P, AppData.stripMode);
        assertEquals("Selected Strip: W-5P", strip.getText().toString());
        assertTrue(p5.isChecked() && !p9.isChecked());

        ProgressBar bar = a.findViewById(R.id.timerProgress);
        // The countdown shows 28 once its progress reaches 28.
        waitFor(bar, 28);
        assertEquals("28", timer.getText().toString());
        // Tapping the timer restarts it from 30, after which it counts down again.
        timer.performClick();
        assertEquals("30", timer.getText().toString());
        waitFor(bar, 29);
        assertEquals("29", timer.getText().toString());
    }

    @Test
    public void aCameraPhotoIsMeasuredUndoResetsAndDoneOpensTheResults() throws Exception {
        TakeImageActivity a = open(StripMode.W5P);
        // Mixes whole chips (2, 4, 0) with halfway mixes (1.5, 2.5), so both the exact and the
        // in-between cases are checked.
        double[] pos = {2, 1.5, 4, 2.5, 0};
        shoot(a, photo(pos, w5p_colors));
        check(pos, w5p_xvalues);
        assertEquals(StripMode.W5P, AppData.lastTestMode);
        View photoButtons = a.findViewById(R.id.layoutPhotoButtons), undo = a.findViewById(R.id.undoButton),
                done = a.findViewById(R.id.frameDoneButton);
        // After a measurement, the photo buttons are hidden and undo and done take their place.
        assertTrue(photoButtons.getVisibility() == View.GONE && undo.isShown() && done.isShown());

        a.findViewById(R.id.doneButton).performClick();
        assertEquals(ResultViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        undo.performClick();
        // Undo brings back the photo buttons and hides undo and done.
        assertTrue(photoButtons.isShown() && undo.getVisibility() == View.GONE && done.getVisibility() == View.GONE);
    }

    /** The gallery's answer: a MediaStore row whose DATA column is the URI's path. */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {u.getPath()});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aW9PStripPickedFromTheGalleryGivesNinePads() throws Exception {
        TakeImageActivity a = open(StripMode.W9P);
        // Registers Gallery under the authority "gallery", so the picked URIs below resolve
        // through it.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        double[] pos = {1, 0.5, 3, 2.5, 3, 4.5, 2, 1.5, 5};
        File picked = new File(SD, "DCIM/strip.jpg");
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), photo(pos, W9p_colors));
        a.findViewById(R.id.galleryButton).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Appending the absolute file path to the authority makes the URI's path equal that path.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery" + picked)));
        check(pos, W9p_xvalues);
        assertEquals(StripMode.W9P, AppData.lastTestMode);
    }

    @Test
    public void aGalleryPickThatCannotBeReadIsNotMeasured() throws Exception {
        TakeImageActivity a = open(StripMode.W5P);
        // A successful photo and then undo come first, so the picks below start from a screen that
        // has measured once.
        shoot(a, photo(new double[] {2, 3, 4, 1, 0}, w5p_colors)); // stays in the camera's file
        a.findViewById(R.id.undoButton).performClick();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        File outside = new File("target/strip.jpg").getAbsoluteFile(); // not under the provider's root
        Files.write(outside.toPath(), photo(new double[] {2, 3, 4, 1, 0}, w5p_colors));
        // One file lies outside the provider's root and one URI names an authority with no
        // provider. Neither may show the done button, and the photo buttons must stay.
        for (String picked : new String[] {"content://gallery" + outside, "content://nowhere/strip.jpg"}) {
            a.findViewById(R.id.galleryButton).performClick();
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.parse(picked)));
            assertEquals(picked, View.GONE, a.findViewById(R.id.frameDoneButton).getVisibility());
            assertTrue(picked, a.findViewById(R.id.layoutPhotoButtons).isShown());
        }
    }

    @Test
    public void aP5StripTakenInW5PModeIsReadAsP5() throws Exception {
        TakeImageActivity a = open(StripMode.W5P);
        double[] pos = {1, 2.5, 3, 3, 1.5}; // pads 1-3 have the same x in both tables, pad 4 does not
        shoot(a, photo(pos, p5_colors));
        assertEquals(StripMode.P5, AppData.lastTestMode);
        check(pos, p5_xvalues);
    }

    @Test
    public void aPlainWhitePhotoGivesTheAlert() throws Exception {
        TakeImageActivity a = open(StripMode.W5P);
        // Every chip is white for all five pads, and new double[5] puts each pad on chip 0, so the
        // whole photo is plain white.
        int[][] white = new int[5][6];
        for (int[] row : white) Arrays.fill(row, 0xffffff);
        shoot(a, photo(new double[5], white));
        assertEquals("Failed to recognize strip W5P.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the alert, the photo buttons stay, so another photo can be taken.
        assertTrue(a.findViewById(R.id.layoutPhotoButtons).isShown());
    }

    @Test
    public void aResultsRowRebuiltByScrollingStillOpensItsChips() throws Exception {
        TakeImageActivity a = open(StripMode.W9P);
        shoot(a, photo(new double[] {1, 0.5, 3, 2.5, 3, 4.5, 2, 1.5, 5}, W9p_colors));
        a.findViewById(R.id.doneButton).performClick();
        ResultViewActivity r = Robolectric.buildActivity(ResultViewActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ListView list = r.findViewById(R.id.list);
        View first = list.getChildAt(0);
        first.performClick();
        // The two clicks leave the first row with its chips hidden again before scrolling.
        first.performClick(); // opens, then hides its chips
        // Scrolling to the last of the nine rows and back makes the list rebuild row 0.
        list.setSelection(8);
        main.idle();
        list.setSelection(0);
        main.idle();
        View row = list.getChildAt(0);
        // The row now shown is a new view, not the one clicked before.
        assertNotSame(first, row);
        row.performClick();
        // The rebuilt row still opens its six chips when clicked.
        assertEquals(6, ((ViewGroup) row.findViewById(R.id.scrollview_linearlayout)).getChildCount());
    }

    @Test
    public void resultsShowEachElementAChipReplacesItsValueAndSaveStoresTheName() throws Exception {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // A fresh address per run gives a user with no earlier posts to read back.
        auth.createUserWithEmailAndPassword("r" + System.nanoTime() + "@example.com", "secret1");
        auth.getCurrentUser().sendEmailVerification();
        AppData.clearAllExperiments();
        TakeImageActivity a = open(StripMode.W5P);
        shoot(a, photo(new double[] {2, 3, 4, 1, 0}, w5p_colors));
        a.findViewById(R.id.doneButton).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        ResultViewActivity r = Robolectric.buildActivity(ResultViewActivity.class, next).setup().get();
        ListView list = r.findViewById(R.id.list);
        // The results screen shows the value, two spaces and the status; the history rows use
        // three spaces and trailing ones.
        String[] shown = {"1.0  [ok]", "7.6  [ok]", "180.0  [high]", "25.0  [low]", "0.0  [low]"};
        assertEquals(5, list.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(w5p_parameters[i], ((TextView) list.getChildAt(i).findViewById(R.id.item_item)).getText().toString());
            assertEquals(shown[i], ((TextView) list.getChildAt(i).findViewById(R.id.item_concentration)).getText().toString());
        }

        View row = list.getChildAt(1);
        Bitmap pad = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.itemcolor)).getDrawable()).getBitmap();
        // Pad 1 was drawn as chip 3, so the shown pad colour must match that chip to within 3 per
        // channel.
        int seen = pad.getPixel(30, 5), drawn = w5p_colors[1][3]; // the pad is drawn as chip 3
        for (int s = 0; s < 24; s += 8) assertEquals(drawn >> s & 0xff, seen >> s & 0xff, 3);
        row.performClick();
        assertTrue(row.findViewById(R.id.layout2).isShown());
        ViewGroup chips = row.findViewById(R.id.scrollview_linearlayout);
        assertEquals(6, chips.getChildCount());
        // Clicking chip index 4 replaces pad 1's value with that chip's value, 8.2, in both the
        // experiment and the row.
        chips.getChildAt(4).performClick();
        assertEquals(8.2, AppData.getLastExperiment().getElement(1).getValue(), 0);
        assertEquals("8.2  [high]", ((TextView) row.findViewById(R.id.item_concentration)).getText().toString());

        // A second results screen built from the same intent shows 8.2, so the change lives in
        // AppData's last experiment and not in the first screen.
        ResultViewActivity other = Robolectric.buildActivity(ResultViewActivity.class, next).setup().get();
        View reopened = ((ListView) other.findViewById(R.id.list)).getChildAt(1);
        assertEquals("8.2  [high]", ((TextView) reopened.findViewById(R.id.item_concentration)).getText().toString());
        other.findViewById(R.id.closeButton).performClick();
        assertTrue(other.isFinishing());

        ((TextView) r.findViewById(R.id.testNameEdit)).setText("Garden pool");
        // Save stores the typed name on the newest experiment, opens MainActivity and writes a
        // post under the user's uid.
        r.findViewById(R.id.saveButton).performClick();
        assertEquals("Garden pool", AppData.getExperiments().get(0).getTableName());
        assertEquals(MainActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
        final Map<?, ?>[] posts = new Map<?, ?>[1];
        FirebaseDatabase.getInstance().getReference().child("posts").child(auth.getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    public void onDataChange(DataSnapshot s) { posts[0] = s.getValue(Map.class); }
                    public void onCancelled(DatabaseError e) { }
                });
        // Idling delivers the single-value callback that fills posts[0].
        main.idle();
        // Reads the first stored post's tableName from the map that came back from the database.
        assertEquals("Garden pool", ((Map<?, ?>) posts[0].values().iterator().next()).get("tableName"));
    }
}
