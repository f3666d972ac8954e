/*
 * Lets a user request a Firebase password-reset email. Back closes the screen. Reset checks that
 * the typed address is non-empty and matches Android's email pattern, then sends the request and
 * waits for its asynchronous result. On success it shows a toast, closes itself and opens
 * LoginActivity; on failure, or on an empty or malformed address, it shows a toast and stays open.
 */
package com.dorbenix.sparkwater.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.dorbenix.sparkwater.R;

public class ForgetPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText editTextEmail;
    private Button buttonBack;
    private Button buttonReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_passord);
        editTextEmail = (EditText)findViewById(R.id.editTextEmail);
        buttonBack= (Button)findViewById(R.id.buttonBack);
        buttonReset= (Button)findViewById(R.id.buttonReset);
        buttonBack.setOnClickListener(this);
        buttonReset.setOnClickListener(this);
    }

    /**
     * One listener serves both buttons, which are told apart by comparing the clicked view with
     * the stored references.
     */
    public void onClick(View view){
        if(view == buttonBack){
           finish();
        }else if(view == buttonReset){
            FirebaseAuth auth  = FirebaseAuth.getInstance();
            String address = editTextEmail.getText().toString();
            // Empty input and malformed input get separate messages; the text is not trimmed, so a
            // leading or trailing space makes the pattern match fail.
            if(address.length()>0) {
                if(Patterns.EMAIL_ADDRESS.matcher(address).matches() ) {
                    auth.sendPasswordResetEmail(address).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                Toast.makeText(getApplicationContext(), "Email sent.", Toast.LENGTH_LONG).show();
                                // This screen is closed before the login screen is opened, so it
                                // is gone from the back stack once the reset email has been sent.
                                finish();
                                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                            }else {
                                Toast.makeText(getApplicationContext(), "Failed to send Email.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }else{
                    Toast.makeText(getApplicationContext(),"Invalid Email Address.",Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(getApplicationContext(), "Please input a proper Email Address.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
