/*
 * Shows the static contact page: onCreate runs the base setup first, then inflates the contact
 * layout; there is no other logic.
 */
package com.dorbenix.sparkwater.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorbenix.sparkwater.R;

/**
 * Information page: contact page.
 */
public class ContactActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
    }
}
