/*
 * Registers a new account by email and password. onCreate binds the fields and sets this activity
 * as the click listener of the sign-up button and the sign-in link, so onClick relies on it having
 * run. registerUser trims both fields, refuses empty ones with a toast, and covers the
 * asynchronous Firebase request with a progress dialog. On success the verification email is sent
 * and this screen is replaced by the login screen; on failure the user stays here to retry. The
 * sign-in link leaves for the login screen without registering.
 */
package com.dorbenix.sparkwater.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dorbenix.sparkwater.R;

/**
 * Sign-up screen. It creates a Firebase account with email and password and sends the
 * verification email, then returns to the login screen.
 */
public class SignupActivity extends AppCompatActivity implements View.OnClickListener {

    private Button buttonSignup;
    private EditText editTextEmail;
    private EditText editTextPassword;
    private TextView textViewSignin;
    private ProgressDialog progressDialog;
    private FirebaseAuth firebaseAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Shared by registerUser and its completion callback, which reads the newly created user
        // from it.
        firebaseAuth = FirebaseAuth.getInstance();
        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        buttonSignup = (Button) findViewById(R.id.buttonSignup);
        textViewSignin = (TextView) findViewById(R.id.textViewSignin);
        // One dialog serves every attempt: it is shown before the request and dismissed first in
        // the callback, whatever the outcome.
        progressDialog = new ProgressDialog(this);
        buttonSignup.setOnClickListener(this);
        textViewSignin.setOnClickListener(this);
    }

    private void registerUser() {
        // Both fields are trimmed, so a password of only spaces counts as empty, and surrounding
        // spaces never become part of the stored password.
        String email = editTextEmail.getText().toString().trim();
        String password = editTextPassword.getText().toString().trim();
        // Email is checked first, so with both fields empty only the email toast appears.
        if(TextUtils.isEmpty(email)){
            Toast.makeText(this,"Please enter email",Toast.LENGTH_LONG).show();
            return;
        }
        if(TextUtils.isEmpty(password)){
            Toast.makeText(this,"Please enter password",Toast.LENGTH_LONG).show();
            return;
        }
        progressDialog.setMessage("Registering, Please Wait...");
        progressDialog.show();
        firebaseAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        progressDialog.dismiss();
                        if (task.isSuccessful()) {
                            // A successful createUserWithEmailAndPassword signs the new account
                            // in, so getCurrentUser returns it here.
                            FirebaseUser u = firebaseAuth.getCurrentUser();
                            // The send is not awaited; the toast below follows at once.
                            u.sendEmailVerification();
                            Toast.makeText(getApplicationContext(), "Registered, Verification Email Sent", Toast.LENGTH_LONG).show();
                            // Finishing before starting the login screen takes sign-up off the
                            // back stack, so Back from login does not return here.
                            finish();
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        } else {
                            Toast.makeText(getApplicationContext(), "Registration Failed, Please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view){
        // Views are compared by identity with those bound in onCreate.
        if(view == buttonSignup){
            registerUser();
        }
        if(view == textViewSignin){
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        }
    }
}
