/*
 * Drives the login, sign-up and forgotten-password screens through their views, as a user would,
 * checking toasts, agreement dialogs, started activities and AppData's logged-in flag. Each static
 * helper performs one user action or check; tap and answer idle the main looper afterward, so
 * posted callbacks and following dialogs are in place before any assertion. openLogin signs out
 * and clears AppData first, and newEmail gives each test a fresh account.
 */
package com.dorbenix.sparkwater;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dorbenix.sparkwater.activity.ForgetPasswordActivity;
import com.dorbenix.sparkwater.activity.LoginActivity;
import com.dorbenix.sparkwater.activity.MainActivity;
import com.dorbenix.sparkwater.activity.SignupActivity;
import com.dorbenix.sparkwater.view.ServiceAgreement;
import com.google.firebase.auth.FirebaseAuth;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts: agreements, sign up, sign in and forgotten password, done as a user does them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    static void idle() {
        // Work posted to the paused main looper, such as dialog button handlers and completion
        // listeners, runs only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void toast(String text) {
        // Only the latest toast is compared, so each check must directly follow the action meant
        // to raise it.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Checks the dialog on screen is the named agreement and taps one of its buttons. */
    static AlertDialog answer(String title, int button) {
        // The title check fails the test if a different agreement is the most recent dialog.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(title, shadowOf(d).getTitle().toString());
        d.getButton(button).performClick();
        idle();
        return d;
    }

    static Intent next(Activity a, Class<?> expected) {
        // Each call consumes one recorded intent, so assertNull on a later call proves nothing
        // else was started.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    static String newEmail() {
        return UUID.randomUUID() + "@example.com";
    }

    static LoginActivity openLogin() {
        // Signing out and clearing AppData makes every built login screen start logged out; setup
        // runs it through create, start and resume.
        FirebaseAuth.getInstance().signOut();
        AppData.setLogout();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** A first launch of the login screen, with both agreements accepted through its dialogs. */
    static LoginActivity agreedLogin() {
        LoginActivity login = openLogin();
        // The login screen is expected to ask for Terms first, then Privacy.
        answer("Terms and Conditions", BUTTON_POSITIVE);
        answer("Privacy Policy", BUTTON_POSITIVE);
        return login;
    }

    static void signIn(Activity login, String email, String password) {
        type(login, R.id.editTextEmail, email);
        type(login, R.id.editTextPassword, password);
        tap(login, R.id.buttonSignin);
    }

    @Test
    public void signInWaitsForBothAgreementsWhichAreRemembered() {
        String email = newEmail();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        // Sending verification here is what lets the first real sign-in through; without it, as in
        // the refusal test, the first attempt is rejected as unverified.
        FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification();
        LoginActivity login = openLogin();
        // The refused dialog is kept so assertNotSame can show a new dialog is built when asked
        // again.
        AlertDialog eula = answer("Terms and Conditions", BUTTON_NEGATIVE);
        answer("Privacy Policy", BUTTON_POSITIVE);
        assertFalse(ServiceAgreement.isAgreed(login, "EULA"));
        assertTrue(ServiceAgreement.isAgreed(login, "PRIVACY"));

        // With Terms refused, this attempt must raise the agreement again instead of signing in.
        signIn(login, email, "secret1");
        assertNotSame("the refused agreement is asked again", eula, answer("Terms and Conditions", BUTTON_POSITIVE));
        assertNull("no sign-in before agreeing", shadowOf(login).getNextStartedActivity());
        assertFalse(AppData.isLogged());

        // The fields still hold the credentials, so tapping again retries now that both agreements
        // are accepted.
        tap(login, R.id.buttonSignin);
        next(login, MainActivity.class);
        assertTrue(AppData.isLogged());

        // Clearing recorded dialogs makes the null below prove the fresh login screen showed none.
        ShadowAlertDialog.reset();
        openLogin();
        assertNull("agreements are remembered", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void signUpCreatesAnAccountThatCanSignIn() {
        LoginActivity login = agreedLogin();
        tap(login, R.id.textViewSignUp);
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, next(login, SignupActivity.class)).setup().get();
        tap(signup, R.id.buttonSignup);
        toast("Please enter email");
        String email = newEmail();
        type(signup, R.id.editTextEmail, email);
        // Two spaces trim to empty, so the password toast is expected.
        type(signup, R.id.editTextPassword, "  ");
        tap(signup, R.id.buttonSignup);
        toast("Please enter password");

        type(signup, R.id.editTextPassword, "secret2");
        tap(signup, R.id.buttonSignup);
        toast("Registered, Verification Email Sent");
        assertTrue(signup.isFinishing());
        Intent back = next(signup, LoginActivity.class);

        // Registration signed the new user in, so it is signed out before the login screen is
        // rebuilt from the intent sign-up started.
        FirebaseAuth.getInstance().signOut();
        login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        signIn(login, email, "secret2");
        Robolectric.buildActivity(MainActivity.class, next(login, MainActivity.class)).setup();
        assertTrue(AppData.isLogged());
    }

    @Test
    public void signInRefusesEmptyFieldsWrongPasswordAndUnverifiedEmail() {
        String email = newEmail();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret3");
        LoginActivity login = agreedLogin();
        signIn(login, "", "secret3");
        toast("Please enter email");
        signIn(login, email, " ");
        toast("Please enter password");
        signIn(login, email, "wrong");
        toast("Login Failed, Please check Username/Password");
        assertNull(shadowOf(login).getNextStartedActivity());

        // With correct credentials but no verification, sign-in is refused and the verification is
        // resent.
        signIn(login, email, "secret3");
        toast("Email Has Not Been Verified, Verification Send Again");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(AppData.isLogged());

        // The same credentials are expected to pass on this second try and finish the login
        // screen.
        signIn(login, email, "secret3");
        assertTrue(login.isFinishing());
        Robolectric.buildActivity(MainActivity.class, next(login, MainActivity.class)).setup();
        assertTrue(AppData.isLogged());
    }

    @Test
    public void forgottenPasswordChecksTheAddressAndSendsTheReset() {
        String email = newEmail();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret4");
        LoginActivity login = agreedLogin();
        tap(login, R.id.textViewForget);
        Intent open = next(login, ForgetPasswordActivity.class);
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, open).setup().get();
        tap(forget, R.id.buttonReset);
        toast("Please input a proper Email Address.");
        type(forget, R.id.editTextEmail, "not-an-address");
        tap(forget, R.id.buttonReset);
        toast("Invalid Email Address.");
        // A well-formed address with no account must fail to send and leave the screen open.
        type(forget, R.id.editTextEmail, newEmail());
        tap(forget, R.id.buttonReset);
        toast("Failed to send Email.");
        assertFalse(forget.isFinishing());

        type(forget, R.id.editTextEmail, email);
        tap(forget, R.id.buttonReset);
        toast("Email sent.");
        assertTrue(forget.isFinishing());
        next(forget, LoginActivity.class);

        // The same intent rebuilds the screen to check that Back finishes it.
        forget = Robolectric.buildActivity(ForgetPasswordActivity.class, open).setup().get();
        tap(forget, R.id.buttonBack);
        assertTrue(forget.isFinishing());
    }
}
