/*
 * Exercises the chooser a page's file input opens. The view's chrome client starts
 * WellWebViewFileChooser; the test builds that activity, answers its permission request, then
 * answers the ACTION_CHOOSER intent it started for a result. The fields `answer` and `answered`
 * record what the page callback receives. A readable pick is expected back as a copy behind the
 * app's FileProvider. A camera result, an unreadable pick and a cancel pass their own URI or null
 * instead. The extension rules behind the copies' names are checked directly.
 */
package com.galrorex.wellwebview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileChooserTest extends WebTestBase {
    /**
     * URIs last handed to the page callback; null after a cancel.
     */
    private Uri[] answer;
    /**
     * Set by the callback, so answer() can confirm it ran even when the URIs are null.
     */
    private boolean answered;

    @Before
    public void deviceHasADocumentPicker() {
        // Registers an activity for ACTION_GET_CONTENT of any openable type, so a query for a
        // document picker resolves in the shadow package manager.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.documentsui";
        picker.activityInfo.name = "Picker";
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(pick, picker);
    }

    /** A page's file input: the chooser the plug-in starts, past its permission request. */
    private WellWebViewFileChooser choose() {
        // The chrome client must return true, taking the request, when given a callback and no
        // chooser parameters. The started intent must then target WellWebViewFileChooser.
        assertTrue(view().chromeClient.onShowFileChooser(view(), uris -> { answer = uris; answered = true; }, null));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WellWebViewFileChooser.class.getName(), started.getComponent().getClassName());
        WellWebViewFileChooser chooser = Robolectric.buildActivity(WellWebViewFileChooser.class, started).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(chooser).getLastRequestedPermission();
        // Three grant results answer the chooser's permission request, one denied in the middle.
        // Each test relies on the chooser still going on to start the ACTION_CHOOSER intent that
        // answer() reads.
        chooser.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        return chooser;
    }

    private void answer(WellWebViewFileChooser chooser, int resultCode, Intent data) {
        // Takes the chooser intent started for a result and feeds `resultCode` and `data` back.
        // The page callback must then have run and the chooser activity be finishing.
        Intent chooserIntent = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooserIntent.getAction());
        shadowOf(chooser).receiveResult(chooserIntent, resultCode, data);
        assertTrue(answered);
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void pickedFileReachesThePageAsAFileProviderCopy() throws Exception {
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/save.json");
        byte[] bytes = "{\"level\":3}".getBytes(StandardCharsets.UTF_8);
        // Registering the bytes lets the chooser read the picked document so it can copy it.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));

        WellWebViewFileChooser chooser = choose();
        answer(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, answer.length);
        assertEquals("content", answer[0].getScheme());
        assertEquals("com.galrorex.wellwebview.wellwebview.FileProvider", answer[0].getAuthority());
        // The copy is expected under /temp_files/ with a numeric start and an extension from the
        // picked path: "save.json" gives ".json".
        assertTrue(answer[0].getPath(), answer[0].getPath().matches("/temp_files/\\d+.*\\.json"));
        // Resolves the returned path under the app's external Pictures folder, then reads the copy
        // back to compare it byte for byte with the original.
        File copy = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), answer[0].getPath());
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));

        // The last segment "slot1" has no dot, and the dots in "com.example.game" belong to a
        // folder, so the copy is expected to end in ".unknown".
        Uri inDottedFolder = Uri.parse("content://com.example.files/com.example.game/slot1");
        shadowOf(activity.getContentResolver()).registerInputStream(inDottedFolder, new ByteArrayInputStream(bytes));
        answer(choose(), Activity.RESULT_OK, new Intent().setData(inDottedFolder));
        assertTrue(answer[0].getPath(), answer[0].getPath().endsWith(".unknown"));
    }

    @Test
    public void cameraShotOrUnreadablePickAnswerWithTheirOwnUri() {
        WellWebViewFileChooser chooser = choose();
        answer(chooser, Activity.RESULT_OK, null);
        // RESULT_OK with no data is the camera case. The page gets the chooser's camera image URI,
        // whose authority is "media".
        assertArrayEquals(new Uri[]{WellWebViewFileChooser.getCameraImageUri()}, answer);
        assertEquals("media", answer[0].getAuthority());

        Uri unreadable = Uri.parse("content://gone.example/doc/1");
        // A stream that throws on read makes the copy fail, and the page is expected to receive
        // the picked URI unchanged.
        shadowOf(activity.getContentResolver()).registerInputStream(unreadable, new InputStream() {
            @Override public int read() throws IOException { throw new IOException("provider gone"); }
        });
        answer(choose(), Activity.RESULT_OK, new Intent().setData(unreadable));
        assertArrayEquals(new Uri[]{unreadable}, answer);

        // A cancel hands the page a null array, which is why answer() checks `answered` rather
        // than `answer`.
        answer(choose(), Activity.RESULT_CANCELED, null);
        assertNull(answer);
    }

    @Test
    public void fileExtensionRules() {
        // Expected rules: a dotted last segment gives its extension, while a dot only in a folder
        // gives ".unknown". "jpg:12" yields ".jpg" from the text before the colon. When the last
        // segment is a bare number, a folder named like a file type ("docx") supplies the
        // extension, but "media" yields ".unknown".
        assertEquals(".png", WellWebViewFileChooser.getFileExtension("/pics/cat.png"));
        assertEquals(".unknown", WellWebViewFileChooser.getFileExtension("/a/b.c/img"));
        assertEquals(".jpg", WellWebViewFileChooser.getFileExtension("/media/jpg:12"));
        assertEquals(".docx", WellWebViewFileChooser.getFileExtension("/docx/7"));
        assertEquals(".unknown", WellWebViewFileChooser.getFileExtension("/media/42"));
    }
}
