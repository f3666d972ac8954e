package com.dorbenix.sparkwater.activity;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Storage locations the app can write to, by name.
 */
public class ExternalStorage {

    public static final String SD_CARD = "sdCard";

    /**
     * The "sdCard" entry is the primary external storage directory.
     */
    public static Map<String, File> getAllStorageLocations() {
        Map<String, File> map = new HashMap<>();
        map.put(SD_CARD, Environment.getExternalStorageDirectory());
        return map;
    }
}
