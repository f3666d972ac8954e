/*
 * Shows one agreement document in a WebView inside a dialog and records acceptance under a
 * caller's key. Callers build it with the key, chain setTitle, setFilePath and setListener, then
 * call show; isAgreed reads the stored flag without a dialog. Only Agree writes to
 * SharedPreferences, so a refused agreement still reads as not agreed and can be asked again
 * later.
 */
package com.dorbenix.sparkwater.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.webkit.WebView;

/**
 * Dialog that shows an agreement page in a WebView with Agree and Disagree buttons. An accepted
 * agreement is stored under its key in SharedPreferences.
 */
public class ServiceAgreement {

    /**
     * All keys share this one preferences file; a key missing from it reads as not agreed through
     * the false default.
     */
    private static final String PREFS_NAME = "ServiceAgreement";

    public interface Listener {
        void onAgreement(boolean isAgree);
    }

    private Context context;
    private String key;
    private String title;
    private String filePath;
    private Listener listener;

    public ServiceAgreement(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    public ServiceAgreement setTitle(String title) {
        this.title = title;
        return this;
    }

    public ServiceAgreement setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public ServiceAgreement setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public static boolean isAgreed(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    public void show() {
        WebView webView = new WebView(context);
        // The path is handed to loadUrl, so it must be a URL the WebView can load, set before
        // show.
        webView.loadUrl(filePath);
        // Not cancelable, so Back or a tap outside cannot close it; one of the two buttons must be
        // pressed.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(webView)
                .setCancelable(false)
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                                .edit().putBoolean(key, true).apply();
                        // The listener is optional; without one the choice is only stored.
                        if (listener != null) {
                            listener.onAgreement(true);
                        }
                    }
                })
                .setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onAgreement(false);
                        }
                    }
                })
                .show();
    }
}
