package com.gallalix;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Tells whether the phone state may be read, which reading the line number needs.
 */
public class Permission {

    /**
     * True only when READ_PHONE_STATE is granted at this moment; this never asks for it.
     */
    public static boolean checkPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
