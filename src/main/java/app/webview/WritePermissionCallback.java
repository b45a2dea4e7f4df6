package app.webview;

import android.widget.Toast;

public class WritePermissionCallback implements WebCallback {
    public final SaveImageClickListener listener;

    public WritePermissionCallback(SaveImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGranted() {
        // Permission granted, continue the save operation
        ExtendedWebView.saveImage(listener.webView, listener.imageUrl);
        // The stored callback is cleared after use, so a later result cannot reach this save
        // again.
        listener.webView.permissionCallback = null;
    }

    @Override
    public void onDenied() {
        // Write Permission denied, show a Toast message to the user
        Toast.makeText(listener.webView.getContext(),"Error Downloading File. Permission  write file,status: denied", Toast.LENGTH_LONG).show();
        // It is cleared on denial as well, so every result releases the pending save.
        listener.webView.permissionCallback = null;
    }
}
