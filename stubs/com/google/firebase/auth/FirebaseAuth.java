// Stand-in for com.google.firebase.auth.FirebaseAuth of Firebase Authentication (not served by any
// registry): the sign-in service, with its accounts kept in memory for the life of the process.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Email and password accounts. Signing in or creating an account makes that user the current user,
 * verified or not; auth-state listeners hear of the state when added, and of every sign-in and
 * sign-out, on the main thread.
 */
public class FirebaseAuth
{
    public interface AuthStateListener
    {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static final FirebaseAuth instance = new FirebaseAuth();

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth()
    {
    }

    public static FirebaseAuth getInstance()
    {
        return instance;
    }

    public FirebaseUser getCurrentUser()
    {
        return currentUser;
    }

    /**
     * Fails for an unknown address or a wrong password; the current user is then left as it was.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password)
    {
        if(!users.containsKey(email) || !passwords.get(email).equals(password))
        {
            return Tasks.forException(new Exception("The email address or the password is wrong."));
        }
        setCurrentUser(users.get(email));
        return Tasks.forResult(new AuthResult() { });
    }

    /**
     * Fails when an account with this address already exists.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password)
    {
        if(users.containsKey(email))
        {
            return Tasks.forException(new Exception("The email address is already in use."));
        }
        FirebaseUser user = new FirebaseUser();
        users.put(email, user);
        passwords.put(email, password);
        setCurrentUser(user);
        return Tasks.forResult(new AuthResult() { });
    }

    /**
     * Fails for an address that has no account.
     */
    public Task<Void> sendPasswordResetEmail(String email)
    {
        if(!users.containsKey(email))
        {
            return Tasks.forException(new Exception("There is no user with this email address."));
        }
        return Tasks.forResult(null);
    }

    public void signOut()
    {
        setCurrentUser(null);
    }

    public void addAuthStateListener(AuthStateListener listener)
    {
        listeners.add(listener);
        tell(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener)
    {
        listeners.remove(listener);
    }

    private void setCurrentUser(FirebaseUser user)
    {
        currentUser = user;
        for(AuthStateListener listener : listeners)
        {
            tell(listener);
        }
    }

    /**
     * The listener is told of the current state on the main thread, unless it has been removed by
     * then. A listener is told once when it is added, and again on every sign-in and sign-out.
     */
    private void tell(final AuthStateListener listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if(listeners.contains(listener))
                {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }
}
