/*
 * Keeps app-wide state in static fields: sign-in and connection flags, the last captured test
 * results, a capped history of recent experiments, and one experiment waiting for upload.
 * makeNewExperiment builds an Experiment from lastColorInfo, the two solver arrays and
 * lastTestMode. setLastExperiment holds an experiment, and saveLastExperiment writes it to
 * Firebase Realtime Database under the current user, then clears it. getColorIndicator and
 * getTextValue map a measured value onto a row of thresholds, giving a display colour or a text
 * label.
 */
package com.dorbenix.sparkwater;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dorbenix.sparkwater.models.ElementItem;
import com.dorbenix.sparkwater.models.Experiment;

import cvlib.Color;
import cvlib.ZColorInfo;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppData
{
    /**
     * AppSharedBuffer has tables for seven of these modes; U1 and U2ka have none, and getNsize
     * returns 0 for them.
     */
    public enum StripMode
    {
        U2A,
        U10A,
        U5B,
        P5,
        U5A,
        W5P,
        W9P,
        U1,
        U2ka,
    }

    public static StripMode stripMode =  StripMode.W5P;

    public static final int fitting_order = 3;
    public static int experimentIndex = 0;
    public static Bitmap lastBmp;
    public static StripMode lastTestMode;
    public static double[] lastSolvers1;
    public static double[] lastSolvers2;
    public static ZColorInfo lastColorInfo;
    /**
     * Cap used by addNewExperiment; the history keeps up to MAX_TABLE_HISTORY_LENGTH+1, that is
     * 12, entries.
     */
    public static final int MAX_TABLE_HISTORY_LENGTH = 11;
    private static boolean flagLogged = false;
    /**
     * Only ever set to true; no method in this class resets it.
     */
    private static boolean connected = false;
    /**
     * Newest entry first; getExperiments returns this live list, so callers share it and can
     * change it.
     */
    private static ArrayList<Experiment> recogTables = new ArrayList<>();
    /**
     * Held from setLastExperiment until saveLastExperiment clears it after queuing the write.
     */
    private static Experiment lastExperiment;

    public static boolean isLogged()
    {
        return flagLogged;
    }

    public static void setLogged()
    {
        flagLogged = true;
    }

    public static void setLogout() { flagLogged = false; }

    public static boolean isConnected()
    {
        return connected;
    }

    public static void setConnected()
    {
        connected = true;
    }

    public static void setLastExperiment(Experiment exp)
    {
        lastExperiment = exp;
    }

    public static Experiment getLastExperiment()
    {
        return lastExperiment;
    }

    public static void saveLastExperiment()
    {
        // A missing experiment, or one without elements, is rejected before any Firebase call.
        if(lastExperiment == null || lastExperiment.getElements() == null)
        {
            Log.e("saveLastExperiment", "Invalid experiment.");
            return;
        }

        DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference();
        // Assumes a user is signed in; getCurrentUser returns null otherwise.
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // push() only generates a unique child key on the client; the data itself is written by
        // updateChildren below under /posts/<uid>/<key>.
        String key = databaseRef.child("posts").child(userId).push().getKey();
        Map<String, Object> experimentValues = lastExperiment.toMap();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/posts/" + userId + "/" + key, experimentValues);
        // The write completes asynchronously, and no completion listener is attached here.
        databaseRef.updateChildren(childUpdates);

        // Cleared right after queuing, so a second call logs the invalid-experiment error instead
        // of uploading twice.
        lastExperiment = null;
    }

    public static Experiment makeNewExperiment(String tableTitle, int unknownTable)
    {
        // The counter only grows within the process, so titles run untitled test 1, 2, 3 and so
        // on.
        experimentIndex++;
        String title = String.format("untitled test %d", experimentIndex);
        String date = DateFormat.getDateTimeInstance().format(new Date());
        ElementItem[] items = null;
        int n = 0;
        // Only table type 1 fills elements; any other value gives n = 0 and null items. This
        // branch needs lastColorInfo and both solver arrays, each with at least getBigCount()
        // entries.
        if(unknownTable == 1)
        {
            n = lastColorInfo.getBigCount();
            items = new ElementItem[n];
            for(int i=0; i<n; i++)
            {
                Color bigColor = lastColorInfo.getBigColor(i);
                int smallCount = lastColorInfo.getSmallCount(i);
                int[] colors = new int[smallCount];
                for(int j=0; j<smallCount; j++)
                {
                    Color smallColor = lastColorInfo.getSmallColor(i, j);
                    // Packs the channels as r + g*256 + b*65536; for example r=10, g=20, b=30
                    // gives 10 + 5120 + 1966080 = 1971210.
                    colors[j] = smallColor.r + smallColor.g*256 + smallColor.b*256*256;
                }
                List<Integer> smallColors = new ArrayList<>();

                for (int c : colors) {
                    smallColors.add(c);
                }
                items[i] = new ElementItem(bigColor.r + bigColor.g*256 + bigColor.b*256*256, smallColors,
                        lastSolvers1[i], lastSolvers2[i]);
            }
        }

        // The mode comes from lastTestMode, not from the current stripMode.
        return new Experiment(title, date, lastTestMode, unknownTable, n, items);
    }

    static public void clearAllExperiments()
    {
        recogTables.clear();
    }

    static public void addNewExperiment(Experiment exp)
    {
        // Only P5, W5P and W9P experiments enter the history; any other mode is dropped without a
        // log.
        if(exp.getMode() != StripMode.P5 &&
                exp.getMode() != StripMode.W5P &&
                exp.getMode() != StripMode.W9P)
        {
            // wrong experiment
            return;
        }

        Log.d("addNewExperiment", "Adding " + exp.getTableName() + " to recogTables.");
        recogTables.add(0, exp);

        // Each add grows the list by exactly one, so removing one trailing entry keeps the size at
        // most 12; the 13th add drops the oldest.
        if(recogTables.size() > MAX_TABLE_HISTORY_LENGTH+1)
        {
            // remove last element
            recogTables.remove(recogTables.size()-1);
        }
    }

    static public int getCountOfExperiments() { return recogTables.size(); }

    static public ArrayList<Experiment> getExperiments() { return recogTables; }

    /**
     * Get color indicator for testing point.
     *
     * @param x         x position of testing point
     * @param dotValues values of dot.
     * @return the color indicator as a color (like yellow, etc)
     */
    static public int getColorIndicator(double x, double[] dotValues) {
        // Needs at least four entries, and dotValues[0] is never read. With {0, 15, 60, 110}, x =
        // 20 gives GREEN and x = 120 gives BLACK, because a four-entry row has no RED band.
        if(x < dotValues[1])
        {
            return android.graphics.Color.GRAY;
        }
        else if(x < dotValues[2])
        {
            return android.graphics.Color.GREEN;
        }
        else if(x < dotValues[3])
        {
            return android.graphics.Color.YELLOW;
        }
        else if(dotValues.length > 4 && x <= dotValues[4])
        {
            return android.graphics.Color.RED;
        }
        else
        {
            return android.graphics.Color.BLACK;
        }
    }

    /**
     * @param x         x position of testing point
     * @param dotValues values of dot.
     * @param m         text values matching the calibration values
     * @return Gets text value (Neg, Neg, ++,...) for the testing point (x) on calibration values (dotValues)
     */
    static public String getTextValue(double x, double[] dotValues, String[] m)
    {
        int i;
        // More thresholds than labels yields an empty string rather than an index error.
        if(dotValues.length > m.length)
        {
            return "";
        }
        String valueStr = "";
        // Keeps the label of the last threshold that x meets. With {0, 5, 15, 30, 60, 110} and
        // {Neg, Neg, +, ++, +++, ++++}, x = 20 passes 15 at index 2 and gives "+". A value below
        // dotValues[0] returns "".
        for(i=0; i<dotValues.length; i++)
        {
            if(x >= dotValues[i])
            {
                valueStr = m[i];
            }
        }
        return valueStr;
    }
}
