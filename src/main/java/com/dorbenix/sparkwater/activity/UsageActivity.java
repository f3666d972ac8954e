package com.dorbenix.sparkwater.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorbenix.sparkwater.R;

/**
 * Information page: how to take a strip photo.
 */
public class UsageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usage);
    }
}
