// Stand-in for com.google.firebase.auth.FirebaseUser of Firebase Authentication (not served by any
// registry): an account held in memory by the FirebaseAuth stand-in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * A signed-up user. A new user is unverified until sendEmailVerification is called.
 */
public class FirebaseUser
{
    private final String uid = UUID.randomUUID().toString();
    private boolean emailVerified = false;

    FirebaseUser()
    {
    }

    public String getUid()
    {
        return uid;
    }

    public boolean isEmailVerified()
    {
        return emailVerified;
    }

    /**
     * There is no mail here, so sending the verification email counts as the user having followed
     * its link: the user is verified from now on.
     */
    public Task<Void> sendEmailVerification()
    {
        emailVerified = true;
        return Tasks.forResult(null);
    }
}
