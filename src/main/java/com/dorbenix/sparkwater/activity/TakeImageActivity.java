/*
 * Lets the user photograph or pick an image of a test strip, runs the cvlib ZLitmus engine on it
 * and stores the outcome in AppData. On creation it copies the "enginedata" asset tree to external
 * storage, requests camera and storage permissions and applies the strip mode already in AppData.
 * The camera and gallery buttons start other activities. onActivityResult decodes the returned
 * image at reduced size, rewrites it to mediaFile and hands that file to doRecognize. doRecognize
 * draws the detected regions on a copy of the image, derives colour values and two solver results
 * per region, and records an experiment in AppData on success and on failure. A 30-second
 * countdown restarts on reset and when the timer text is tapped.
 */
package com.dorbenix.sparkwater.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dorbenix.sparkwater.AppData;
import com.dorbenix.sparkwater.AppDataStrip;
import com.dorbenix.sparkwater.AppSharedBuffer;
import com.dorbenix.sparkwater.R;
import com.dorbenix.sparkwater.utils.utils;

import cvlib.Color;
import cvlib.Point;
import cvlib.TiltedRect;
import cvlib.ZColorInfo;
import cvlib.ZLitmus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own View.OnClickListener, so one onClick serves every button, checkbox and the timer
 * text by comparing the clicked view with the fields.
 */
public class TakeImageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult. onActivityResult does not read them; it tells
     * camera from gallery through image_mode.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int GALLERY_REQUEST = 1889;

    private CheckBox modeP5Button;
    private CheckBox modeP9Button;

    private ImageView imageView;
    private ImageView cameraButton;
    private ImageView galleryButton;
    private ImageView undoButton;
    private ImageView doneButton;
    private TextView doneButtonText;

    private ProgressBar circleTimer;
    private TextView timerText;

    private TextView selectedStrip;

    /**
     * Replaced in each startTimer call, because a cancelled Timer cannot schedule again. It is
     * cancelled in onDestroy.
     */
    private Timer mainTimer = new Timer();

    /**
     * 1 after a camera launch, 2 after a gallery launch. It is set just before each launch and
     * read in onActivityResult.
     */
    private int image_mode = 1;

    /**
     * Temp1.jpg in the public Pictures directory. The camera writes here through the FileProvider,
     * and every image is re-saved here before recognition.
     */
    private File mediaFile;
    private String filePath;
    private String imgpath = "";
    /**
     * Sample size last used by decodeUri; decodeFilename sets it back to 1.
     */
    private int imgscale = 1;

    /**
     * Mutable copy of the image with the detected regions drawn on it. It is cleared after a
     * failed recognition.
     */
    private static Bitmap cropBmp;

    /**
     * One engine instance serves every recognition. The calls after process read the state that
     * the last process call left.
     */
    ZLitmus engine = new ZLitmus();

    /**
     * Both lists are filled only on API 23 and above, in onCreate, and onRequestPermissionsResult
     * reads and extends them.
     */
    private ArrayList<String> permissionsToRequest;
    private ArrayList<String> permissionsRejected ;
    private SharedPreferences sharedPreferences;

    private static final int ALL_PERMISSIONS_RESULT = 107;
    private static final int CAMERA_RESULT = 103;
    private static final int WRITE_EXTERNAL_RESULT = 105;

    private DatabaseReference mDatabase;

    /**
     * Root path under which the engine data is copied and from which data file paths are built.
     */
    String sdCardLocation;

    /**
     * Wiring order matters here: the storage root is resolved before the asset copy, permissions
     * are requested, views are bound and the strip mode is applied last through onClick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_image);

        sdCardLocation = ExternalStorage.getAllStorageLocations().get(ExternalStorage.SD_CARD).getPath();

        // Exceptions from the first copy are printed and dropped. When storage may not be written
        // yet, onRequestPermissionsResult runs the copy again.
        try {
            getAssetAppFolder("enginedata");
        } catch (Exception e) {
            e.printStackTrace();
        }

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        ArrayList<String> permissions = new ArrayList<>();

        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Permissions are requested on every creation. Each is marked as asked before the lists
        // are built, so shouldWeAsk returns false for all of them. permissionsToRequest therefore
        // ends up empty, and permissionsRejected holds every permission not granted at that
        // moment.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(permissions.toArray(new String[permissions.size()]), ALL_PERMISSIONS_RESULT);
            for (String perm : permissions) {
                markAsAsked(perm);
            }

            permissionsToRequest = findUnAskedPermissions(permissions);
            permissionsRejected = findRejectedPermissions(permissions);

        }

        modeP5Button = (CheckBox) findViewById(R.id.modeP5);
        modeP9Button = (CheckBox) findViewById(R.id.modeP9);

        imageView = (ImageView) findViewById(R.id.imageView);
        cameraButton = (ImageView) findViewById(R.id.cameraButton);
        galleryButton = (ImageView) findViewById(R.id.galleryButton);
        undoButton = (ImageView) findViewById(R.id.undoButton);
        doneButton = (ImageView) findViewById(R.id.doneButton);
        doneButtonText = (TextView) findViewById(R.id.doneButtonText);

        circleTimer = (ProgressBar) findViewById(R.id.timerProgress);
        timerText = (TextView) findViewById(R.id.timerText);

        selectedStrip = (TextView) findViewById(R.id.selectedStrip);

        // Fixed file name, so each capture or pick overwrites the previous image.
        mediaFile  = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Temp1.jpg");
        filePath = mediaFile.getAbsolutePath();

        modeP5Button.setOnClickListener(this);
        modeP9Button.setOnClickListener(this);

        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);

        doneButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);

        timerText.setOnClickListener(this);

        mDatabase = FirebaseDatabase.getInstance().getReference();

        // Calls onClick directly so the checkboxes, label, toast and AppData.stripMode agree. P5
        // selects the W-5P button, which changes stripMode to W5P. Other modes leave the
        // checkboxes as the layout defines them.
        switch (AppData.stripMode) {
            case W5P:
            case P5:
                onClick(modeP5Button);
                break;
            case W9P:
                onClick(modeP9Button);
                break;
        }
    }

    /**
     * The screen is reset and the countdown restarted only while AppData holds no last experiment,
     * so a recorded result keeps its image and buttons.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (AppData.getLastExperiment() == null)
            resetView();
    }

    /**
     * Cancelling the Timer stops its background thread, so the countdown task stops touching the
     * views once the activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        mainTimer.cancel();
    }

    /**
     * Grant state is rechecked with hasPermission instead of reading grantResults. Permissions
     * still missing are appended to permissionsRejected.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        String permission;

        switch (requestCode) {
            case ALL_PERMISSIONS_RESULT:
                for (String perms : permissionsToRequest) {
                    if (!hasPermission(perms)) {
                        permissionsRejected.add(perms);
                    }
                }
                // The copy in onCreate fails while storage may not be written, so it runs again
                // once that permission, missing then, is granted.
                if (permissionsRejected.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    getAssetAppFolder("enginedata");
                }
                break;
            case CAMERA_RESULT:
                permission = Manifest.permission.CAMERA;
                if (!hasPermission(permission)) {
                    permissionsRejected.add(permission);
                }
                break;
            case WRITE_EXTERNAL_RESULT:
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                if (!hasPermission(permission)) {
                    permissionsRejected.add(permission);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the wanted permissions that are not granted and are still flagged as askable in
     * preferences.
     */
    private ArrayList<String> findUnAskedPermissions(ArrayList<String> wanted) {
        ArrayList<String> result = new ArrayList<>();

        for (String perm : wanted) {
            if (!hasPermission(perm) && shouldWeAsk(perm)) {
                result.add(perm);
            }
        }

        return result;
    }

    /**
     * Returns the wanted permissions that are not granted and are flagged as already asked. This
     * is the complement of findUnAskedPermissions among the ungranted ones.
     */
    private ArrayList<String> findRejectedPermissions(ArrayList<String> wanted) {
        ArrayList<String> result = new ArrayList<>();

        for (String perm : wanted) {
            if (!hasPermission(perm) && !shouldWeAsk(perm)) {
                result.add(perm);
            }
        }

        return result;
    }

    /**
     * Preference keyed by the permission name. It defaults to true when the key has never been
     * stored, and markAsAsked writes false.
     */
    private boolean shouldWeAsk(String permission) {
        return sharedPreferences.getBoolean(permission, true);
    }

    /**
     * Below API 23, permissions are granted at install time, so they count as held without
     * checking.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasPermission(String permission) {
        if (usesRuntimePermissions()) {
            return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    /**
     * True from API 23 (Marshmallow) upward, where permissions are granted at runtime.
     */
    private boolean usesRuntimePermissions() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    private void markAsAsked(String permission) {
        sharedPreferences.edit().putBoolean(permission, false).apply();
    }

    /**
     * Opens this app's system details page so the user can grant permissions by hand. NO_HISTORY
     * keeps that page off the back stack once the user leaves it.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    /**
     * Handles clicks by view identity. The two mode checkboxes act as a radio pair: each click
     * checks one box and unchecks the other.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        if (v == modeP5Button) {
            AppData.stripMode = AppData.StripMode.W5P;
            selectedStrip.setText("Selected Strip: W-5P");
            modeP9Button.setChecked(false);
            modeP5Button.setChecked(true);

            Toast.makeText(this, "W-5P mode active. Please make sure to use a W-5P strip.", Toast.LENGTH_LONG).show();
        }
        else if (v == modeP9Button) {
            AppData.stripMode = AppData.StripMode.W9P;
            selectedStrip.setText("Selected Strip: W-9P");
            modeP9Button.setChecked(true);
            modeP5Button.setChecked(false);

            Toast.makeText(this, "W-9P mode active. Please make sure to use a W-9P strip.", Toast.LENGTH_LONG).show();
        }

        else if (v == cameraButton) { //Camera button
            // The camera path needs both permissions because the capture is written to the
            // external file mediaFile. If either is missing, the dialog points to app settings and
            // nothing is launched.
            if (!hasPermission(Manifest.permission.CAMERA) || !hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(this).setTitle("Permissions Required").
                        setMessage("Please enable Camera and Storage permissions.").
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openAppSettings();
                            }
                        }).show();
                return;
            }

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The camera app writes the full image into mediaFile through the provider URI. For
            // this path, onActivityResult reads the file and ignores the returned intent data.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.dorbenix.sparkwater.provider", mediaFile));
            image_mode = 1;
            startActivityForResult(cameraIntent, CAMERA_REQUEST);
        }
        else if (v == galleryButton) { //Gallery button
            if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(this).setTitle("Permissions Required").
                        setMessage("Please enable Storage permissions.").
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openAppSettings();
                            }
                        }).show();
                return;
            }

            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            // The picked item's content URI comes back in the result intent's data, which
            // onActivityResult resolves to a file path.
            pickIntent.setDataAndType(Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()), "image/*");
            image_mode = 2;
            startActivityForResult(pickIntent, GALLERY_REQUEST);
        }
        else if (v == doneButton) { //Done button
            // Opens the result screen only when AppData holds an experiment; otherwise it shows
            // the failure dialog for the current strip mode.
            if (AppData.getLastExperiment() != null) {
                startActivity(new Intent(this, ResultViewActivity.class));
            } else {
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle("Alert Dialog");
                alert.setMessage("Failed to recognize strip " + AppData.stripMode.toString() + ".");
                alert.setIcon(R.drawable.tick);

                alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                alert.show();
            }
        }
        else if (v == undoButton) //Undo button
            resetView();
        else if (v == timerText) //Reset timer
            startTimer();
    }

    void resetView() {
        imageView.setImageResource(R.drawable.imgguidestrip);

        findViewById(R.id.layoutPhotoButtons).setVisibility(View.VISIBLE);
        undoButton.setVisibility(View.GONE);
        findViewById(R.id.frameDoneButton).setVisibility(View.GONE);

        startTimer();
    }

    /**
     * Restarts the 30-second countdown. Cancelling the old Timer first stops any countdown still
     * running, so two never tick at once.
     */
    void startTimer() {
        mainTimer.cancel();
        mainTimer = new Timer();

        circleTimer.setProgress(30);
        timerText.setText("30");

        // Runs at once and then every 1000 ms. The first tick shows "29", and the task stops on
        // the tick that reaches 0, about 29 seconds later. The text is set through runOnUiThread
        // because this task runs on the Timer thread.
        mainTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                final int timer = circleTimer.getProgress() - 1;
                circleTimer.setProgress(timer);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // "%02d" pads to two digits, so 5 is shown as "05".
                        timerText.setText(String.format("%02d", timer));
                    }
                });

                // Cancels only this task; the Timer thread stays until the next startTimer or
                // onDestroy.
                if(timer <= 0) cancel();
            }
        }, 0, 1000);
    }

    /**
     * Draws the four edges of a tilted rectangle. Using (i + 1) % 4 closes the shape, so the last
     * edge joins point 3 back to point 0.
     */
    void drawRegion(TiltedRect region, Bitmap bitmap, Canvas canvas, Paint paint) {
        Point pt1, pt2;
        for (int i = 0; i < 4; i++) {
            pt1 = region.getPoint(i);
            pt2 = region.getPoint((i + 1) % 4);

            canvas.drawLine((float)pt1.getx(), (float)pt1.gety(), (float)pt2.getx(), (float)pt2.gety(), paint);
        }
    }

    /**
     * Recursively copies an asset folder to the same relative path under sdCardLocation.
     */
    private void getAssetAppFolder(final String folder) {
        File dirfile = new File(sdCardLocation + "/" + folder);

        // The target directory and any missing parents are created before files are copied into
        // it; the mkdirs result is not checked.
        if (!dirfile.exists() || !dirfile.isDirectory()) {
            dirfile.mkdirs();
        }

        AssetManager assetManager = getResources().getAssets();
        String[] files = null;

        try {
            files = assetManager.list(folder);
        } catch (Exception e) {
        }

        for (String file : files) {
            InputStream in;
            try {
                in = assetManager.open(folder + "/" + file);
            } catch (Exception e) {
                // Opening failed, so the entry is treated as a sub-folder
                getAssetAppFolder(folder + "/" + file);
                continue;
            }
            try {
                // A failed copy is logged, and the loop continues with the remaining entries.
                copyToDisk(folder, file, in);
            } catch (IOException e) {
                Log.e("TakeImageActivity", "Could not copy " + folder + "/" + file, e);
            }
        }
    }

    /**
     * Streams the asset in 2048-byte chunks to sdCardLocation/foldername/filename, overwriting any
     * existing file. try-with-resources closes the given input stream and both output streams,
     * even when a read or write throws.
     */
    public void copyToDisk(String foldername, String filename, InputStream in) throws IOException {
        byte[] buffer = new byte[2048];
        try (InputStream input = in;
             FileOutputStream fos = new FileOutputStream(sdCardLocation + "/" + foldername + "/" + filename);
             BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length)) {
            int size;
            while ((size = input.read(buffer, 0, buffer.length)) != -1) {
                bos.write(buffer, 0, size);
            }
            bos.flush();
        }
    }

    /**
     * Maps the strip mode to an engine mode and runs the engine on the image. On success it
     * annotates the image, computes per-region values and publishes them to AppData. Returns
     * whether recognition succeeded.
     */
    protected boolean doRecognize(String imgpath) {
        boolean ret;
        int mode;
        String engineDataFile = "";

        // Modes not listed here get -1, which sends the method to the failure branch even if the
        // engine reports success. engineDataFile is set only for P5 and W5P and stays empty
        // otherwise.
        if (AppData.stripMode == AppData.StripMode.U5B) {
            mode = 4;
        } else if (AppData.stripMode == AppData.StripMode.U2A) {
            mode = 5;
        } else if (AppData.stripMode == AppData.StripMode.U10A) {
            mode = 6;
        } else if (AppData.stripMode == AppData.StripMode.P5) {
            mode = 7;
            engineDataFile = sdCardLocation + "/enginedata/strip_p5.dat";
        } else if (AppData.stripMode == AppData.StripMode.W5P) {
            mode = 7;
            engineDataFile = sdCardLocation + "/enginedata/strip_p5.dat";
        } else if (AppData.stripMode == AppData.StripMode.W9P) {
            mode = 8;
        } else if (AppData.stripMode == AppData.StripMode.U1) {
            mode = 9;
        } else if (AppData.stripMode == AppData.StripMode.U2ka) {
            mode = 10;
        } else {
            mode = -1;
        }

        boolean xmlError = false;
        try {
            // Only an Error thrown here is caught, not an Exception. It switches recognition to
            // process2 with engineDataFile; otherwise process runs on the data loaded here.
            engine.setDataFile(String.format("%s/enginedata/strip_p5.dat", sdCardLocation), 7);
        } catch (Error ex) {
            ex.printStackTrace();
            xmlError = true;
        }

        if (xmlError)
            ret = engine.process2(engineDataFile, imgpath, mode);
        else
            ret = engine.process(imgpath, mode);

        if (mode != -1 && ret) {
            // Re-reads the image sampled down toward 512 px. The copy is made mutable because
            // Canvas can only draw into a mutable bitmap. getConfig can return null, which falls
            // back to ARGB_8888.
            Bitmap bitmap = readBitmap(imgpath);
            Bitmap.Config config = bitmap.getConfig();

            if (config == null)
                config = Bitmap.Config.ARGB_8888;

            cropBmp = bitmap.copy(config, true);

            Canvas canvas = new Canvas(cropBmp);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(android.graphics.Color.BLUE);
            // Stroke width of 1 dp converted to pixels for the screen density, for example 3 px at
            // density 3.0.
            paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));

            engine.getTotalRegion();

            // Each big region is outlined in blue and its small regions in green. Each small
            // region's histogram is compared with the big region's by four measures, and the
            // results are only printed.
            ZColorInfo ci = engine.getColorInfo();
            int bcnt = ci.getBigCount();
            for (int b = 0; b < bcnt; b++) {
                TiltedRect bigRegion = ci.getBigRegion(b);
                paint.setColor(android.graphics.Color.BLUE);
                drawRegion(bigRegion, cropBmp, canvas, paint);

                float[] bighist = engine.calcHistogramOfBig(b);
                System.out.println("BigHistogram = " + Arrays.toString(bighist));

                float[] comp1 = new float[ci.getSmallCount(b)];
                float[] comp2 = new float[ci.getSmallCount(b)];
                float[] comp3 = new float[ci.getSmallCount(b)];
                float[] comp4 = new float[ci.getSmallCount(b)];
                for (int s = 0; s < ci.getSmallCount(b); s++) {
                    TiltedRect smallRegion = ci.getSmallRegion(b, s);
                    paint.setColor(android.graphics.Color.GREEN);
                    drawRegion(smallRegion, cropBmp, canvas, paint);

                    float[] smallhist = engine.calcHistogramOfSmall(b, s);
                    System.out.println("SmallHistogram = " + Arrays.toString(smallhist));

                    comp1[s] = engine.compareHistogram(bighist, smallhist, ZLitmus.HistCompareType.HDT_correlation);
                    comp2[s] = engine.compareHistogram(bighist, smallhist, ZLitmus.HistCompareType.HDT_chisquare);
                    comp3[s] = engine.compareHistogram(bighist, smallhist, ZLitmus.HistCompareType.HDT_intersect);
                    comp4[s] = engine.compareHistogram(bighist, smallhist, ZLitmus.HistCompareType.HDT_bhattacharyya);
                }

                System.out.println("comp1 = " + Arrays.toString(comp1));
                System.out.println("comp2 = " + Arrays.toString(comp2));
                System.out.println("comp3 = " + Arrays.toString(comp3));
                System.out.println("comp4 = " + Arrays.toString(comp4));
            }

            imageView.setImageBitmap(cropBmp);

            // Sized for 10 big regions, so the index k must stay below 10.
            int[] bigi = new int[10];
            double[] solvers1 = new double[10];
            double[] solvers2 = new double[10];

            for (int k = 0; k < ci.getBigCount(); k++) {
                Color rgb = ci.getBigColor(k);

                // Packs the colour into one int with red in the lowest byte. For example, r=10,
                // g=20, b=30 gives 10 + 5120 + 1966080 = 1971210.
                bigi[k] = rgb.r + rgb.g * 256 + rgb.b * 256 * 256;

                int cnt = ci.getSmallCount(k);
                int[] smalli = new int[cnt];

                for (int i = 0; i < cnt; i++) {
                    rgb = ci.getSmallColor(k, i);
                    smalli[i] = rgb.r + rgb.g * 256 + rgb.b * 256 * 256;
                }

                // At big region 3 under W5P, the mode may be replaced by checkWaterStrip's verdict
                // on that region's small colours. The later regions, and lastTestMode, then use
                // the new mode.
                if (k == 3 && AppData.stripMode == AppData.StripMode.W5P)
                    AppData.stripMode = ColorConcentration.checkWaterStrip(smalli);

                cnt = ci.getSmallCount(k);

                // Called with the current mode before AppDataStrip.xvalues is read, so a mode
                // changed at k == 3 takes effect from that region on.
                AppSharedBuffer.getStripData(AppData.stripMode);

                double[] xvals = AppDataStrip.xvalues[k];

                // Solver1 receives the fitted coefficients of order AppData.fitting_order, while
                // Solver2 receives the raw small-region values. Both take the packed big-region
                // colour.
                double[] coeffs = ColorConcentration.calcCoefficient(smalli, cnt, AppData.fitting_order, xvals);

                solvers1[k] = ColorConcentration.Solver1(bigi[k], xvals, coeffs, AppData.fitting_order);

                solvers2[k] = ColorConcentration.Solver2(bigi[k], xvals, smalli, cnt);
            }

            // lastTestMode records the mode after any change made at region 3.
            AppData.lastColorInfo = ci;
            AppData.lastSolvers1 = solvers1;
            AppData.lastSolvers2 = solvers2;
            AppData.lastTestMode = AppData.stripMode;

            // The experiment carries the image as base64 with flag 1 here and flag 0 on failure.
            // This branch sets it but does not call saveLastExperiment.
            AppData.setLastExperiment(AppData.makeNewExperiment(utils.getBase64Buffer(imgpath), 1));
        } else {
            // Results are nulled so the last recognition's values do not carry over. The failed
            // experiment is still recorded and saved.
            AppData.lastColorInfo = null;
            AppData.lastSolvers1 = null;
            AppData.lastSolvers2 = null;
            AppData.lastTestMode = AppData.stripMode;

            AppData.setLastExperiment(AppData.makeNewExperiment(utils.getBase64Buffer(imgpath), 0));

            AppData.saveLastExperiment();
            return false;
        }

        return true;
    }

    /**
     * Handles results from both launches. The image is decoded, re-saved to mediaFile and
     * recognised, and the buttons switch to done/undo on success.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave the screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            try {
                // The camera path uses mediaFile; the gallery branch below replaces this path.
                imgpath = mediaFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (image_mode == 2) { //From gallery
                Uri selectedFile = data.getData();
                // May be empty when MediaStore gives no path. getUriForFile then throws
                // IllegalArgumentException for a path the provider cannot map, and the catch below
                // restores the guide image.
                imgpath = getRealPathFromURI(getApplicationContext(), selectedFile);
            }

            try {
                Uri imgUri= FileProvider.getUriForFile(this, "com.dorbenix.sparkwater.provider", new File(imgpath));
                Bitmap bitmap= decodeUri(imgUri);
                // The image is decoded at reduced size and re-saved as JPEG quality 90 over
                // mediaFile, so recognition always reads mediaFile. If decoding fails, mediaFile
                // keeps its earlier content, so nothing is recognised.
                copyBitmapToStorage(bitmap, mediaFile.getAbsolutePath());
                imageView.setImageBitmap(bitmap);
            } catch (FileNotFoundException | IllegalArgumentException ex) {
                Log.e("TakeImageActivity", ex.getMessage());
                imageView.setImageResource(R.drawable.imgguidestrip);
                return;
            }

            // On failure the photo buttons stay visible so another image can be taken. On success
            // they are hidden behind done and undo, which resetView reverses.
            if (!doRecognize(mediaFile.getAbsolutePath())) {
                doneButtonText.setText("Next");

                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle("Alert Dialog");
                alert.setMessage("Failed to recognize strip " + AppData.stripMode.toString() + ".");
                alert.setIcon(R.drawable.tick);

                alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                alert.show();

                cropBmp = null;
            } else {
                doneButtonText.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);
                findViewById(R.id.frameDoneButton).setVisibility(View.VISIBLE);
                findViewById(R.id.undoButton).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutPhotoButtons).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 90, overwriting the file at path. Errors are only
     * printed, and the stream is closed in finally.
     */
    private void copyBitmapToStorage(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The projection asks only for the DATA column. Exceptions from query propagate to the caller,
     * while finally still closes any cursor that was opened.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        String res = "";

        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);

            // Reads the file path from the MediaStore DATA column of the first row. With no cursor,
            // row, column or path, the result stays empty.
            int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0 && cursor.moveToFirst() && !cursor.isNull(column_index)) {
                res = cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return res;
    }

    /**
     * Two passes. The bounds-only pass fills outWidth and outHeight without allocating pixels. A
     * sample size for a 512x512 target is then chosen, and the second pass decodes the pixels.
     */
    private Bitmap readBitmap(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath, options);

        int imageWidth = 512;
        int imageHeight = 512;

        options.inSampleSize = calculateInSampleSize(options, imageWidth, imageHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the target.
     * Example: 4000x3000 at 512: the halves are 2000 and 1500, which allow 1, 2 and then 4; at 8
     * the height half gives 187, so 4 is returned and the image decodes at 1000x750. Images within
     * the target, or with unknown bounds (0 or -1), get 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Same two-pass scheme as readBitmap, but it reads through the content resolver so a provider
     * URI works. openInputStream throws FileNotFoundException when the URI cannot be opened.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
        final int REQUIRED_SIZE = 512;
        ContentResolver resolver = getContentResolver();

        Log.d("TakeImageActivity", "Image URI: " + selectedImage);

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        Bitmap bitmap = null;

        // This stream is consumed by the bounds pass, so a fresh stream is opened for the real
        // decode. Each is closed after its pass.
        InputStream in = resolver.openInputStream(selectedImage);
        BitmapFactory.decodeStream(in, null, o);
        try { in.close(); } catch (IOException e) { }

        int scale = calculateInSampleSize(o, REQUIRED_SIZE, REQUIRED_SIZE);
        imgscale= scale;

        Log.d("TakeImageActivity", "Scale: " + scale);

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        in = getContentResolver().openInputStream(selectedImage);
        bitmap = BitmapFactory.decodeStream(in, null, o2);
        try { in.close(); } catch (IOException e) { }

        return bitmap;
    }

    /**
     * Decodes at full resolution with no sampling, hence imgscale 1. A missing file leaves fin
     * null, and BitmapFactory.decodeStream then returns null.
     */
    private Bitmap decodeFilename(String filename) {
        File f = new File(filename);
        FileInputStream fin;
        try {
            fin = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            fin = null;
            e.printStackTrace();
        }

        Bitmap bitmap = BitmapFactory.decodeStream(fin);

        imgscale= 1;
        return bitmap;
    }
}
