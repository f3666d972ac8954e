/*
 * Routes the user at startup. A logged-in user goes straight to MainActivity. With no active
 * network, a toast is shown and the screen closes. Otherwise AppData is marked connected, and
 * after a three-second pause on a background thread the app opens LoginActivity, or MainActivity
 * if AppData no longer reports connected by then.
 */
package com.dorbenix.sparkwater.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dorbenix.sparkwater.AppData;
import com.dorbenix.sparkwater.R;

public class SplashActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		//check if there is a logged user
		if(AppData.isLogged()) {
			finish(); // closes this Activity 
			startActivity(new Intent(this,MainActivity.class));	
			return;
		}
		//if no, just continue		
		
		//check internet connection
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo info = conMgr.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
		{
			Toast toast=Toast.makeText(getApplicationContext(),
					"Could not connect to internet. Please check network connection.",Toast.LENGTH_LONG);
			toast.show();
			finish(); // closes this Activity 
			return;
		}
		
		AppData.setConnected();
		new Thread() {
			@Override
			public void run() {     
				try{
					// The finally block starts the next activity even if the sleep is interrupted.
					sleep(3000);
				}
				catch (InterruptedException e) { 
					e.printStackTrace();
				}
				finally{
					if(AppData.isConnected()) {
						Intent myIntent = new Intent(SplashActivity.this, LoginActivity.class);
						SplashActivity.this.startActivity(myIntent);
					} else {
						Intent myIntent = new Intent(SplashActivity.this, MainActivity.class);
						SplashActivity.this.startActivity(myIntent);
					}
				}
			}
		}.start();    
	};

	@Override
	protected void onPause() {
		super.onPause();
		// The splash finishes whenever it is paused, for example when the next activity covers it,
		// so going back never returns to it.
		finish();    
	}
}
