/*
 * Asks the user for one runtime permission through a short-lived activity and reports the answer
 * to a WebCallback. launch stores the callback in a static field and starts the activity with the
 * permission name as an extra. onCreate reads that name and either asks the system or finishes at
 * once. The system's answer arrives in onRequestPermissionsResult, which calls onGranted or
 * onDenied, clears the callback and finishes. hasPermission is a separate static check against the
 * current Unity activity.
 */
package com.galrorex.wellwebview;

import app.webview.WebCallback;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.PermissionChecker;

import com.unity3d.player.UnityPlayer;

public class PermissionManager extends Activity
{
    /**
     * Matched in onRequestPermissionsResult, so answers to other requests are passed over.
     */
    private static final int permissionRequestCode = 121;

    public static final String EXTRA_REQUEST_PERMISSION = "RequestPermission";
    /**
     * Shared between the static launch and the activity instance. A second launch before the first
     * answer replaces the pending callback.
     */
    public static WebCallback permissionCallback;

    public static void launch(WebCallback callback, String Permission)
    {
        Intent it = new Intent(UnityPlayer.currentActivity, PermissionManager.class);
        it.putExtra(EXTRA_REQUEST_PERMISSION, Permission);
        // Stored before startActivity so it is in place when the request result arrives.
        permissionCallback = callback;
        UnityPlayer.currentActivity.startActivity(it);
    }

    /**
     * Returns false only on Android 6.0 or later when the permission is not granted. Below 6.0 it
     * always returns true and only logs when the permission is missing.
     */
    public static boolean hasPermission(String Permission) {
        int v = Build.VERSION.SDK_INT;
        if(v >= Build.VERSION_CODES.M) {
            if(UnityPlayer.currentActivity.checkSelfPermission(Permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        // On Android below 6.0 a missing permission is logged but still counts as granted.
        if(v < Build.VERSION_CODES.M && PermissionChecker.checkSelfPermission(UnityPlayer.currentActivity, Permission) != PermissionChecker.PERMISSION_GRANTED) {
            System.out.println("Android version < 6.0 && Permission - " + Permission + " no write in manifest.Permission Denied");
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String permission = intent.getStringExtra(EXTRA_REQUEST_PERMISSION);
        checkAndRequest(permission);
    }

    public void checkAndRequest(String permission) {
        int v = Build.VERSION.SDK_INT;
        if(v >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            System.out.println("Android >= 6.0 && Permission no granted.Request Permissions....");
            requestPermissions(new String[]{permission}, permissionRequestCode);
        } else {
            // Already granted, or Android below 6.0: the activity finishes without calling
            // onGranted or onDenied.
            permissionCallback = null;
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == permissionRequestCode) {
            // Only the first result is read because exactly one permission is requested; an
            // interrupted request gives no result and counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionCallback.onGranted();
            } else {
                permissionCallback.onDenied();
            }
            permissionCallback = null;
            finish();
        }
    }
}
