/*
 * Menu screen whose rows open the usage, water interpretation and contact screens, or log the user
 * out. A single click handler compares the clicked view with each stored LineTextView. Logout
 * clears the app's login flag, signs out of Firebase and empties the cached experiments, then
 * closes this screen and opens LoginActivity.
 */
package com.dorbenix.sparkwater.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.dorbenix.sparkwater.AppData;
import com.dorbenix.sparkwater.R;
import com.dorbenix.sparkwater.view.LineTextView;

public class InformationActivity extends AppCompatActivity implements View.OnClickListener{

    private LineTextView textview_usage, textview_urine_interpretation, textview_water_interpretation,textview_contact,textview_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        textview_usage = (LineTextView)findViewById(R.id.usage);
        textview_water_interpretation = (LineTextView)findViewById(R.id.water_interpretation);
        textview_contact = (LineTextView)findViewById(R.id.contact);
        textview_logout = (LineTextView)findViewById(R.id.logout);
        textview_usage.setOnClickListener(this);
        textview_water_interpretation.setOnClickListener(this);
        textview_contact.setOnClickListener(this);
        textview_logout.setOnClickListener(this);
    }
    public void onClick(View view){
        if(view == textview_usage){
            startActivity(new Intent(getApplicationContext(),UsageActivity.class));
        }else if(view == textview_urine_interpretation){
            startActivity(new Intent(getApplicationContext(),UrineInterpretationActivity.class));
        }else if(view == textview_water_interpretation){
            startActivity(new Intent(getApplicationContext(),WaterInterpretationActivity.class));
        }else if(view == textview_contact){
            startActivity(new Intent(getApplicationContext(),ContactActivity.class));
        }else if (view == textview_logout){
            // The cache is cleared so the next account starts empty; MainActivity loads from
            // Firebase only when that cache is empty.
            AppData.setLogout();
            FirebaseAuth.getInstance().signOut();
            AppData.clearAllExperiments();
            // This screen is closed before the login screen is opened.
            finish();
            startActivity(new Intent(getApplicationContext(),LoginActivity.class));
        }
    }
}
