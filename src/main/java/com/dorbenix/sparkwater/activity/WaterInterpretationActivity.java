package com.dorbenix.sparkwater.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorbenix.sparkwater.R;

/**
 * Information page: how to read the water test results.
 */
public class WaterInterpretationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_interpretation);
    }
}
