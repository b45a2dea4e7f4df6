/*
 * Activity that answers a web page's file request with one file or camera photo. onCreate asks for
 * camera and storage permissions on Android 6.0 or later when any of them is denied, and then
 * shows the chooser whatever the user granted. createChooserIntent builds a chooser that offers
 * every app able to open content or capture an image, and it creates a MediaStore entry for the
 * photo. The launcher's callback copies a picked item into a temp file exposed through the
 * FileProvider, or uses the camera entry. It then hands the URI array to
 * WebChromeClientHandler.filePathCallback, clears that callback and finishes.
 */
package com.galrorex.wellwebview;

import app.webview.WebChromeClientHandler;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WellWebViewFileChooser extends AppCompatActivity
{
    public static ValueCallback<Uri> filePathCallback;
    public static Uri selectedUri = null;
    public static String acceptType = null;
    /**
     * Reset on every chooser result; holds the one URI handed back, or stays null on cancel.
     */
    public static Uri[] selectedUris = null;
    /**
     * Reset and filled by createChooserIntent; the chooser callback reads it through
     * getCameraImageUri.
     */
    private static Uri cameraImageUri = null;

    private static final int PERMISSION_REQUEST_CODE = 121;

    private String[] requiredPermissions;
    private ActivityResultContracts.RequestMultiplePermissions permissionContract;
    private ActivityResultLauncher<String[]> permissionLauncher;

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // All three permissions are checked; one denial is enough to request the full set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED))
        {
            requiredPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            permissionContract = new ActivityResultContracts.RequestMultiplePermissions();
            // Registered during onCreate, before the activity is started, which androidx requires.
            // The callback only logs the results and shows the chooser, so denied permissions do
            // not stop it.
            permissionLauncher = registerForActivityResult(
                permissionContract,
                results ->
                {
                    System.out.println("Launcher result: " + results.toString());
                    showFileChooser();
                }
            );
            requestRequiredPermissions(permissionLauncher);
        }
        else
        {
            showFileChooser();
        }
    }

    private void requestRequiredPermissions(ActivityResultLauncher<String[]> requestMultiplePermissions) {
        // Checked again here; when anything is missing, all three names are requested, not only
        // the missing ones.
        if (!hasAllPermissions(requiredPermissions)) {
            System.out.println("Launching multiple contract permission launcher for ALL required permissions");
            requestMultiplePermissions.launch(requiredPermissions);
        } else {
            System.out.println("All permissions are already granted");
            showFileChooser();
        }
    }

    /**
     * Stops at the first permission that is not granted. A null array counts as not granted.
     */
    private boolean hasAllPermissions(String[] permissions) {
        if(permissions != null) {
            for(String permission : permissions) {
                if(ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    System.out.println("Permission is not granted: " + permission);
                    return false;
                }
                System.out.println("Permission already granted: " + permission);
            }
            return true;
        }
        return false;
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == PERMISSION_REQUEST_CODE)
        {
            // Only the first result is read.
            boolean result = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
            if(result)
            {
                showFileChooser();
            }
            else
            {
                // A denial answers the page with null so it does not wait, then clears the
                // callback so it is not answered twice.
                WebChromeClientHandler.filePathCallback.onReceiveValue(null);
                WebChromeClientHandler.filePathCallback = null;
                finish();
            }
        }
    }

    private static final int FILE_CHOOSER_REQUEST_CODE = 1;
    public void showFileChooser()
    {
        System.out.println("onShowFileChooser!!");

        // Launch the file chooser
        Intent[] extraIntents;
        {
            Intent imgchoose = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imgchoose.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            extraIntents = new Intent[] { imgchoose };
        }
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        galleryIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        // The launched intent comes from createChooserIntent, which also sets cameraImageUri;
        // fileChooserLauncher receives the outcome.
        fileChooserLauncher.launch(createChooserIntent());
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // parseResult turns the result code and data into a URI array, or null on cancel, before
        // the callback is cleared.
        if(requestCode == FILE_CHOOSER_REQUEST_CODE && WebChromeClientHandler.filePathCallback != null)
        {
            WebChromeClientHandler.filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            WebChromeClientHandler.filePathCallback = null;
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This field initializer registers the launcher when the object is built, before onCreate, so
     * it is ready when showFileChooser launches it.
     */
    public ActivityResultLauncher<Intent> fileChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>()
    {
        @Override
        public void onActivityResult(ActivityResult result)
        {
            // A picked item arrives as data; a camera capture writes to cameraImageUri and returns
            // no data URI. A cancelled chooser answers with no file.
            selectedUris = null;
            if(result != null && result.getData() != null && result.getData().getData() != null)
            {
                System.out.println("URI: " + result.getData().getData().toString());

                // Set before the copy so an IOException still leaves the original URI.
                selectedUris = new Uri[]{result.getData().getData()};

                // Copy the picked content into a temp file and hand it over through the FileProvider.
                try
                {
                    InputStream in = getContentResolver().openInputStream(result.getData().getData());
                    // The extension comes from the URI path, for example ".jpg" from
                    // "/storage/pic.jpg".
                    String fileExtension = getFileExtension(result.getData().getData().getPath());

                    // Temp file
                    File file = createTempFile(WellWebViewFileChooser.this, fileExtension);
                    FileOutputStream out = new FileOutputStream(file.getPath());
                    // readAllBytes loads the whole item into memory and closes in itself.
                    byte[] inputBytes = WellWebViewFileChooser.readAllBytes(in);
                    out.write(inputBytes);
                    out.close();
                    in.close();

                    // Get URI
                    Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".wellwebview.FileProvider", file);
                    selectedUris = new Uri[]{contentUri};
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    selectedUris = new Uri[]{result.getData().getData()};
                }
            } else if(result != null && result.getResultCode() == RESULT_OK && getCameraImageUri() != null){
                selectedUris = new Uri[]{getCameraImageUri()};
            }

            // With neither branch taken, null is passed, which the WebView reads as a cancelled
            // choice.
            WebChromeClientHandler.filePathCallback.onReceiveValue(selectedUris);
            WebChromeClientHandler.filePathCallback = null;
            WellWebViewFileChooser.this.finish();
        }
    });

    /**
     * Makes a temp file in the app's external Pictures/temp_files folder. mkdir creates only that
     * last folder. A failure to create it, or an IOException, becomes a RuntimeException.
     */
    private File createTempFileWithSuffix(String suffix)
    {
        File file;
        try
        {
            File outputDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp_files");
            if(!outputDir.exists())
            {
                if(!outputDir.mkdir())
                {
                    throw new RuntimeException("Folder cannot be created.");
                }
            }

            // The prefix is the current time in milliseconds, many digits long, well above the
            // three characters createTempFile requires. The suffix, for example ".png", ends the
            // name.
            file = File.createTempFile(String.valueOf(System.currentTimeMillis()), suffix, outputDir);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        return file;
    }

    public static byte[] readAllBytes(InputStream in)
    {
        try {
            byte[] buffer = new byte[4096];
            // Closes the given stream as well once everything is read.
            try (InputStream input = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                for (int length; (length = input.read(buffer, 0, buffer.length)) != -1; ) {
                    out.write(buffer, 0, length);
                }

                return out.toByteArray();
            }
        }
        catch (IOException e) {
            // sneakyThrow throws the IOException itself; the throw statement only lets the
            // compiler treat this branch as ending.
            throw sneakyThrow(e);
        }
    }

    /**
     * Uses everything after the last dot when the last path segment has one; otherwise it guesses
     * by substring, e.g. "/a/b.c/img" gives ".unknown".
     */
    public static String getFileExtension(String path)
    {
        String result = "";
        // A dot after the last slash means the last segment has an extension; "/a/Photo.JPG" gives
        // ".JPG" with its case kept.
        if(path.lastIndexOf(".") > path.lastIndexOf("/"))
        {
            result = path.substring(path.lastIndexOf("."));
        }
        else
        {
            // Lowercased only for guessing, so "/x/IMG_PNG_1" contains "png" and gives ".png".
            path = path.toLowerCase();
            // Checks run in order, so "docx" and "xlsx" come before "doc" and "xls".
            if(path.contains("png"))result = ".png";
            else if(path.contains("jpg"))result = ".jpg";
            else if(path.contains("jpeg"))result = ".jpeg";
            else if(path.contains("bmp"))result = ".bmp";
            else if(path.contains("webp"))result = ".webp";
            else if(path.contains("mp3"))result = ".mp3";
            else if(path.contains("mp4"))result = ".mp4";
            else if(path.contains("avi"))result = ".avi";
            else if(path.contains("csv"))result = ".csv";
            else if(path.contains("docx"))result = ".docx";
            else if(path.contains("doc"))result = ".doc";
            else if(path.contains("json"))result = ".json";
            else if(path.contains("pdf"))result = ".pdf";
            else if(path.contains("xlsx"))result = ".xlsx";
            else if(path.contains("xls"))result = ".xls";
        }
        if(result.isEmpty())
        {
            result = ".unknown";
        }
        return result;
    }

    private Intent createChooserIntent()
    {
        // Cleared first so a failed insert below does not leave an older URI from a past call.
        cameraImageUri = null;

        List<Intent> allIntents = new ArrayList<>();

        /*The image option to pick from camera or gallery*/
        Intent fileChooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileChooserIntent.setType("*/*"); //images/videos etc types..
        fileChooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileChooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Determine Uri of camera image to save.
        ContentValues valuesImages = new ContentValues();
        valuesImages.put(MediaStore.Images.Media.TITLE, "New Picture");
        valuesImages.put(MediaStore.Images.Media.DESCRIPTION, "From the Camera");
        // Each call inserts a new MediaStore row that the camera writes the photo into.
        cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, valuesImages);

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

        // File apps are added first and camera apps last, so the chooser's main target is the last
        // camera app found.
        allIntents = addIntentsForActivities(allIntents, fileChooserIntent);
        allIntents = addIntentsForActivities(allIntents, captureIntent);

        Intent mainIntent = null;
        if(allIntents.size() > 0)
        {
            // The last intent becomes the chooser's target and the rest are offered as extra
            // options. For example, two file apps and one camera app give a camera chooser with
            // two file entries. No matching app leaves mainIntent null.
            mainIntent = Intent.createChooser(allIntents.remove(allIntents.size() - 1), "Choose");
            mainIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mainIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[] {}));
        }

        /*mainIntent is the intent that opens a Chooser Dialog to show
        the list of applications which can handle this intent
        */
        return mainIntent;
    }


    /**
     * Adds one copy of baseIntent per app that can handle it, each pinned to that app with
     * setPackage. Each app is also given read access to the external images collection. It returns
     * the same list it was passed, now longer.
     */
    private List<Intent> addIntentsForActivities(List<Intent> intent_list, Intent baseIntent)
    {
        List<ResolveInfo> res_info_list = getPackageManager().queryIntentActivities(baseIntent, 0);
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        for (ResolveInfo res_info : res_info_list) {
            String packageName = res_info.activityInfo.packageName;
            Intent intent = new Intent(baseIntent);
            intent.setPackage(packageName);
            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent_list.add(intent);
        }

        return intent_list;
    }

    /**
     * Static entry point into the instance's createTempFileWithSuffix.
     */
    public static File createTempFile(WellWebViewFileChooser ctx, String fileExtension)
    {
        return ctx.createTempFileWithSuffix(fileExtension);
    }

    /**
     * Returns the URI set by the last createChooserIntent call, or null.
     */
    public static Uri getCameraImageUri()
    {
        return cameraImageUri;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}
