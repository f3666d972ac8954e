/*
 * Home screen that lists the signed-in user's past experiments and links to the camera and
 * information screens. Experiments are kept in AppData's shared list. On resume, if that list is
 * empty, this activity listens on the user's node under posts in Firebase, both as a child
 * listener that parses and caches each experiment and as a one-shot value listener that then shows
 * the cached list; otherwise it shows the list straight away. Database listeners are removed on
 * pause, and an auth listener active between start and stop closes the screen when no user is
 * signed in.
 */
package com.dorbenix.sparkwater.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorbenix.sparkwater.AppData;
import com.dorbenix.sparkwater.R;
import com.dorbenix.sparkwater.models.Experiment;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, ChildEventListener, ValueEventListener {
    private static final String TAG = "MainActivity";
    private ImageButton imageButtonCamera;
    private ImageView imageButtonInfo;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private DatabaseReference myRef;
    private String userId;
    private static ListView list;
    private static Context mcontext;
    /**
     * getCurrentUser returns null when no one is signed in, so this call throws then; onCreate
     * uses it, so this screen must only be started after sign-in.
     */
    public String getUid() {
        return mAuth.getCurrentUser().getUid();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.e(TAG,"MainActivity onCreate");
        imageButtonCamera = (ImageButton)findViewById(R.id.cameraButton);
        imageButtonInfo = (ImageView)findViewById(R.id.infoButton);
        imageButtonInfo.setOnClickListener(this);
        imageButtonCamera.setOnClickListener(this);
        mAuth = FirebaseAuth.getInstance();
        mcontext = this;
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if(firebaseAuth.getCurrentUser() == null){
                    finish();
                }
            }};
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference databaseRef = database.getReference();
        userId = getUid();
        // Each user's experiments are read from posts/<uid>.
        myRef = databaseRef.child("posts").child(userId);
    }
    public void onStart(){
        super.onStart();
        mAuth.addAuthStateListener(mAuthListener);
    }
    public void onStop(){
        super.onStop();
        if(mAuthListener != null){
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"AppData has " + AppData.getExperiments().size() + " experiments.");
        // An empty cache starts a database load; a non-empty one is shown without contacting the
        // database.
        if (AppData.getExperiments().size() <= 0) {
            // Attach a listener to read the data at our posts reference
            myRef.addListenerForSingleValueEvent(this);
            myRef.addChildEventListener(this);
        }
        else {
            list = (ListView)findViewById(R.id.list);
            HistoryExperimentsAdapter adapter = new HistoryExperimentsAdapter(mcontext,R.layout.history_experiment_item,
                    AppData.getExperiments());
            list.setAdapter(adapter);
        }
    }
    public void onPause(){
        super.onPause();
        // The casts select the right overload, since this object is registered as both a value
        // listener and a child listener.
        myRef.removeEventListener((ValueEventListener)this);
        myRef.removeEventListener((ChildEventListener)this);
    }
    public void onClick(View view){
        if(view == imageButtonCamera){
            startActivity(new Intent(this, TakeImageActivity.class));
        }else if(view == imageButtonInfo){
            startActivity(new Intent(this, InformationActivity.class));
        }
    }
    public void onDataChange(DataSnapshot snapshot) {
        TextView tv = (TextView)findViewById(R.id.textView2);
        // Hides the loading message that onChildAdded sets.
        tv.setVisibility(View.INVISIBLE);
        System.out.println("We're done loading the initial " + snapshot.getChildrenCount() + " items");
        ArrayList<Experiment> experiments = AppData.getExperiments();
        HistoryExperimentsAdapter adapter = new HistoryExperimentsAdapter(mcontext,R.layout.history_experiment_item,
                experiments);
        list = (ListView)findViewById(R.id.list);
        list.setAdapter(adapter);
    }
    public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
        Experiment e = dataSnapshot.getValue(Experiment.class);
        if (e == null) {
            Log.e(TAG, "Experiments " + userId + " is unexpectedly null");
        } else {
            Log.e(TAG, "Experiments " + userId + " is valid");
            // fromStringNew runs before the elements check, and experiments whose elements are
            // still null after it are not cached.
            e.fromStringNew();
            if(e.getElements() != null)
                AppData.addNewExperiment(e);
        }
        Log.e(TAG,"Experiments " +  e + " are the elements");
        TextView tv = (TextView)findViewById(R.id.textView2);
        tv.setText("Loading Experiments...");
    }
    /**
     * Changes, removals and moves are ignored, so the cached list only ever grows.
     */
    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
    }
    public void onChildRemoved(DataSnapshot dataSnapshot) {
    }
    public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
    }
    public void onCancelled(DatabaseError databaseError) {
        // Runs when a listener is cancelled, for example when the database denies read access to
        // this node.
        Toast.makeText(this, "Could not load experiments.", Toast.LENGTH_LONG).show();
    }
    private void userLogout(){
        if(mAuth.getCurrentUser() != null) {
            AppData.setLogout();
            mAuth.signOut();
            finish();
        }
    }
}
