/*
 * Declares the app's custom permission name as a string constant.
 */
package com.dorbenix.sparkwater;

public final class Manifest
{
    public static final class permission
    {
        public static final String	C2D_MESSAGE = "com.dorbenix.sparkwater.permission.C2D_MESSAGE";
    }

}
