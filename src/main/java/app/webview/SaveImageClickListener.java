/*
 * Handles the "Save Image" menu item. When write-storage permission is already held, it downloads
 * the image at once; otherwise it stores a WritePermissionCallback on the view and asks for
 * permission, and the image is saved later if permission is granted.
 */
package app.webview;

import android.view.MenuItem;

import com.galrorex.wellwebview.PermissionManager;

public class SaveImageClickListener implements MenuItem.OnMenuItemClickListener 
{
    public final String imageUrl;
    public final ExtendedWebView webView;
    
    public SaveImageClickListener(ExtendedWebView webView, String imageUrl)
    {
        this.webView = webView;
        this.imageUrl = imageUrl;
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        if (!PermissionManager.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE"))
        {
            webView.permissionCallback = new WritePermissionCallback(this);
            PermissionManager.launch(webView.permissionCallback, "android.permission.WRITE_EXTERNAL_STORAGE");
        }
        else
        {
            ExtendedWebView.saveImage(webView, imageUrl);
        }
        
        // Returns true so the click counts as handled in both branches.
        return true;        
    }
}
