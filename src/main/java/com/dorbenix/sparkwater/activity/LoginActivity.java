/*
 * Entry screen that signs users in with a Firebase email and password. On creation it goes
 * straight to MainActivity when a signed-in user has a verified email and both the EULA and the
 * privacy agreement are recorded as accepted; otherwise it shows any agreement not yet accepted.
 * Signing in checks both agreements again, requires a non-empty email and password, and proceeds
 * only when sign-in succeeds and the email is verified. The sign-up and forgot-password links open
 * their own screens.
 */
package com.dorbenix.sparkwater.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.dorbenix.sparkwater.AppData;
import com.dorbenix.sparkwater.R;
import com.dorbenix.sparkwater.view.ServiceAgreement;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private Button buttonSignIn;
    private EditText editTextEmail;
    private EditText editTextPassword;
    private TextView textViewSignup;
    private ProgressDialog progressDialog;
    private FirebaseAuth firebaseAuth;
    private TextView textViewForget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        firebaseAuth = FirebaseAuth.getInstance();
        boolean eulaAgree = ServiceAgreement.isAgreed(this, "EULA");
        boolean privacyAgree = ServiceAgreement.isAgreed(this, "PRIVACY");
        // All four conditions must hold to skip this screen. For example, a verified user who has
        // accepted only the EULA stays here and is shown the privacy policy.
        if (firebaseAuth.getCurrentUser() != null && firebaseAuth.getCurrentUser().isEmailVerified()
                && eulaAgree && privacyAgree){
            // finish() does not return from onCreate, so the view setup below still runs.
            finish();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        }else if(eulaAgree == false || privacyAgree == false) {
            showServiceAgreements();
        }

        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        buttonSignIn = (Button) findViewById(R.id.buttonSignin);
        textViewSignup = (TextView) findViewById(R.id.textViewSignUp);
        textViewForget = (TextView) findViewById(R.id.textViewForget);
        progressDialog = new ProgressDialog(this);
        buttonSignIn.setOnClickListener(this);
        textViewSignup.setOnClickListener(this);
        textViewForget.setOnClickListener(this);
    }

    private void userLogin() {
        // Sign-in is blocked until both agreements are accepted, and the pending dialogs are shown
        // again instead.
        if(!ServiceAgreement.isAgreed(this, "EULA") || !ServiceAgreement.isAgreed(this, "PRIVACY")) {
            showServiceAgreements();
            return;
        }
        // Both fields are trimmed, so a password made only of spaces counts as empty.
        String email = editTextEmail.getText().toString().trim();
        String password = editTextPassword.getText().toString().trim();
        if(TextUtils.isEmpty(email)){
            Toast.makeText(this,"Please enter email",Toast.LENGTH_LONG).show();
            return;
        }
        if(TextUtils.isEmpty(password)){
            Toast.makeText(this,"Please enter password",Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog is dismissed in the callback, whether or not sign-in succeeds.
        progressDialog.setMessage("Logging in, Please Wait...");
        progressDialog.show();
        firebaseAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        FirebaseUser u = firebaseAuth.getCurrentUser();
                        progressDialog.dismiss();
                        // A successful sign-in with an unverified email is treated as a failure.
                        if (task.isSuccessful() && u != null  && u.isEmailVerified()) {
                            // Sign in success
                            AppData.setLogged();
                            finish();
                            startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        } else {
                            // If sign in fails, display a message to the user.
                            if(u != null && u.isEmailVerified() == false){

                                Toast.makeText(getApplicationContext(),"Email Has Not Been Verified," +
                                        " Verification Send Again",Toast.LENGTH_LONG).show();
                                u.sendEmailVerification();
                            }else {
                                Toast.makeText(getApplicationContext(), "Login Failed, Please check Username/Password", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }

    /**
     * Shows the agreements in order: the EULA first if it is not accepted, then the privacy
     * policy. The EULA listener shows the privacy policy after any answer if that policy is still
     * not accepted.
     */
    private void  showServiceAgreements(){
        // Held in a final local so the anonymous listener can check the privacy agreement against
        // this activity.
        final Context context = this;
        final ServiceAgreement eula = new ServiceAgreement(this, "EULA");
        final ServiceAgreement privacy = new ServiceAgreement(this, "PRIVACY");
        eula.setTitle("Terms and Conditions")
                .setFilePath("file:///android_asset/eula.html")
                .setListener(new ServiceAgreement.Listener() {
                    @Override
                    public void onAgreement(boolean isAgree) {
                        if (!ServiceAgreement.isAgreed(context, "PRIVACY")) {
                            privacy.show();
                        }
                    }
                });

        privacy.setTitle("Privacy Policy")
                .setFilePath("file:///android_asset/privacy.html")
                .setListener(new ServiceAgreement.Listener() {
                    // Nothing follows the privacy answer here; both agreements are read again at
                    // the next sign-in attempt.
                    @Override
                    public void onAgreement(boolean isAgreed) {
                    }
                });

        boolean eulaAgree = ServiceAgreement.isAgreed(this, "EULA");
        boolean privacyAgree = ServiceAgreement.isAgreed(this, "PRIVACY");
        if (!eulaAgree) {
            eula.show();
        } else { // if eula is all ready agreed, and then go for privacy
            if (!privacyAgree) {
                privacy.show();
            }
        }
    }
    @Override
    public void onClick(View view){
        // The checks are separate ifs, but any click matches at most one of these views.
        if(view == buttonSignIn){
             userLogin();
        }
        if(view == textViewSignup){
           startActivity(new Intent(this,SignupActivity.class));
        }
        if(view == textViewForget){
            startActivity(new Intent(this,ForgetPasswordActivity.class));
        }
    }
}
