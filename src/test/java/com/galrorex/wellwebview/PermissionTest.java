package com.galrorex.wellwebview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.PermissionRequest;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PermissionTest extends WebTestBase {
    /** The request a page's camera or microphone use makes the engine hand in. */
    static class Request extends PermissionRequest {
        final String origin;
        String[] granted;
        boolean denied;

        Request(String origin) { this.origin = origin; }
        @Override public Uri getOrigin() { return Uri.parse(origin); }
        @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
        @Override public void grant(String[] resources) { granted = resources; }
        @Override public void deny() { denied = true; }
    }

    private Request ask(String origin) {
        Request request = new Request(origin);
        view().chromeClient.onPermissionRequest(request);
        idle();
        return request;
    }

    private void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void listedDomainIsGrantedWithoutDialogUntilRemoved() {
        web.AddDomainAllowPermission("cam.example.com");
        Request request = ask("https://cam.example.com/");
        assertArrayEquals(request.getResources(), request.granted);
        assertNull(ShadowDialog.getLatestDialog());

        web.RemoveDomainAllowPermission("cam.example.com");
        request = ask("https://cam.example.com/");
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
}
