// Stand-in for com.google.firebase.auth.AuthResult of Firebase Authentication (not served by any
// registry). The app only uses it as the result type of the sign-in tasks.
package com.google.firebase.auth;

/**
 * Result of a successful sign-in or account creation.
 */
public interface AuthResult
{
}
