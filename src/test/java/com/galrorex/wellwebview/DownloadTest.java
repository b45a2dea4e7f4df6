/*
 * Starts downloads two ways: through the view's download listener with a link, and through the
 * first entry of an image's context menu. Results are read from the shadow DownloadManager's
 * recorded requests and from the latest toast. Without the write-storage permission, saving an
 * image must first start PermissionManager. The file is enqueued only after that request is
 * answered with a grant; a denial leaves nothing queued and shows an error toast.
 */
package com.galrorex.wellwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends WebTestBase {
    private static final String IMAGE = "https://example.com/img/cat.png";

    private ShadowDownloadManager downloads() {
        return shadowOf(activity.getSystemService(DownloadManager.class));
    }

    /**
     * Expects exactly one enqueued request for `url`, with a destination ending in the Download
     * folder under `fileName`, followed by the "Downloading File" toast.
     */
    private void assertDownloaded(String url, String fileName) {
        assertEquals(1, downloads().getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals(Uri.parse(url), request.getUri());
        assertTrue(request.getDestination().getPath(), request.getDestination().getPath().endsWith("/Download/" + fileName));
        assertEquals("Downloading File", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadLinkIsRequestedIntoDownloads() {
        String url = "https://example.com/get?id=7";
        // The expected name, "report.pdf", comes from the Content-Disposition header, since the
        // URL path "/get" names no file.
        shadowOf(view()).getDownloadListener().onDownloadStart(url, "agent",
                "attachment; filename=\"report.pdf\"", "application/pdf", 1024);
        assertDownloaded(url, "report.pdf");
    }

    /**
     * Opens the context menu for a long-pressed image and fires its first item, the entry this
     * test uses to save the image.
     */
    private void saveImage() {
        ContextMenuBuilder menu = imageMenu(IMAGE);
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
    }

    @Test
    public void saveImageWithWritePermissionDownloads() {
        // With the permission already held, the download goes straight through, and the name is
        // the URL's last segment, cat.png.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        saveImage();
        assertDownloaded(IMAGE, "cat.png");
    }

    @Test
    public void saveImageAsksForWritePermissionFirst() {
        saveImage();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.getStringExtra(PermissionManager.EXTRA_REQUEST_PERMISSION));
        // The first round is denied, so nothing may be enqueued and an error toast is shown. The
        // second round grants the permission and must then complete the same download.
        PermissionTest.answerPermission(ask, PackageManager.PERMISSION_DENIED);
        assertEquals(0, downloads().getRequestCount());
        assertEquals("Error Downloading File. Permission  write file,status: denied", ShadowToast.getTextOfLatestToast());

        saveImage();
        PermissionTest.answerPermission(shadowOf(activity).getNextStartedActivity(), PackageManager.PERMISSION_GRANTED);
        assertDownloaded(IMAGE, "cat.png");
    }
}
