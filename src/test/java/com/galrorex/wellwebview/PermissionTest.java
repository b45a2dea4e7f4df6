/*
 * Covers the two kinds of access a page can ask for. Camera and microphone go through
 * onPermissionRequest: listed domains get them without a dialog, and others get an allow or deny
 * dialog. Geolocation goes through onGeolocationPermissionsShowPrompt. It is granted at once when
 * the app holds fine location; otherwise PermissionManager is started and its answer is passed on
 * to the page callback. answerPermission is shared with the download tests to answer that
 * activity.
 */
package com.galrorex.wellwebview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.PermissionRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionTest extends WebTestBase {
    /** The request a page's camera or microphone use makes the engine hand in. */
    static class Request extends PermissionRequest {
        final String origin;
        /**
         * Resources handed to grant; null when none were granted.
         */
        String[] granted;
        boolean denied;

        Request(String origin) { this.origin = origin; }
        @Override public Uri getOrigin() { return Uri.parse(origin); }
        /**
         * Every request asks for both video and audio capture, and a grant must return exactly
         * these.
         */
        @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
        @Override public void grant(String[] resources) { granted = resources; }
        @Override public void deny() { denied = true; }
    }

    private Request ask(String origin) {
        Request request = new Request(origin);
        view().chromeClient.onPermissionRequest(request);
        // idle() lets work posted to the main looper finish before the caller checks the request.
        idle();
        return request;
    }

    @Test
    public void listedDomainIsGrantedWithoutDialogUntilRemoved() {
        web.AddDomainAllowPermission("cam.example.com");
        Request request = ask("https://cam.example.com/");
        assertArrayEquals(request.getResources(), request.granted);
        // No dialog was opened at all.
        assertNull(ShadowDialog.getLatestDialog());

        web.RemoveDomainAllowPermission("cam.example.com");
        request = ask("https://cam.example.com/");
        // After removal, the same origin is asked through a dialog, and denying it calls deny.
        assertNull(request.granted);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(request.denied);
    }

    @Test
    public void dialogAllowGrants() {
        Request request = ask("https://other.example.com/");
        click(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(request.getResources(), request.granted);
    }

    /**
     * Holds the callback's origin, allow and retain arguments in order, so each check compares one
     * triple.
     */
    private final List<Object> located = new ArrayList<>();

    private void askLocation() {
        view().chromeClient.onGeolocationPermissionsShowPrompt("https://map.example",
                (origin, allow, retain) -> located.addAll(Arrays.asList(origin, allow, retain)));
    }

    @Test
    public void geolocationIsGrantedAtOnceWhenTheAppHoldsThePermission() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        askLocation();
        // The app already holds the permission, so allow and retain are both true and no activity
        // is involved.
        assertEquals(Arrays.asList("https://map.example", true, true), located);
    }

    /** Starts the PermissionManager the plug-in asked for and answers its request. */
    static PermissionManager answerPermission(Intent started, int... grants) {
        // Builds the started PermissionManager, reads the request it made, and feeds back `grants`
        // for it.
        PermissionManager manager = Robolectric.buildActivity(PermissionManager.class, started).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(manager).getLastRequestedPermission();
        manager.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        return manager;
    }

    @Test
    public void geolocationIsAskedThroughPermissionManager() {
        askLocation();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionManager.class.getName(), started.getComponent().getClassName());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, started.getStringExtra(PermissionManager.EXTRA_REQUEST_PERMISSION));
        // A denial answers the page with allow and retain both false, and the manager finishes.
        PermissionManager manager = answerPermission(started, PackageManager.PERMISSION_DENIED);
        assertEquals(Arrays.asList("https://map.example", false, false), located);
        assertTrue(manager.isFinishing());

        located.clear();
        askLocation();
        answerPermission(shadowOf(activity).getNextStartedActivity(), PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList("https://map.example", true, true), located);

        located.clear();
        askLocation();
        // Empty grant results, as Android gives when a request is interrupted, count as a denial
        // and still finish the manager.
        manager = answerPermission(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("https://map.example", false, false), located);
        assertTrue(manager.isFinishing());
    }
}
