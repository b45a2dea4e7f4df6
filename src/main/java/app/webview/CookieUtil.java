package app.webview;

import android.webkit.CookieManager;

/**
 * Every method returns early if the CookieManager instance is null.
 */
public class CookieUtil {

    static public void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager == null) return;

        // Passing null means no completion callback; flush then writes the change to storage.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
    static public void setCookie( String url, String cookieGroup) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager == null) return;

        cookieManager.setCookie(url, cookieGroup);
        cookieManager.flush();
    }
    static public void flush() {
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager == null) return;

        cookieManager.flush();
    }
    /**
     * Returns null only when the manager is missing and "" when nothing matches. A segment matches
     * when its name, before the first "=" and trimmed, equals name; the last match wins. Values
     * keep any "=", so "a=1; b=x=y" with name "b" gives "x=y".
     */
    static public String getCookie(String url, String name){
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager == null) return null;
        String  cookvalue="";
        String cook = cookieManager.getCookie(url);
        if ( cook != null ) {
            String[] cookarr = cook.split(";");
            for (int i = 0; i < cookarr.length; i++) {
                String cookstr = cookarr[i];
                String [] cookarrr = cookstr.split("=", 2);
                if (cookarrr[0].trim().equals(name)) {
                    if (cookarrr.length >= 2) cookvalue = cookarrr[1];
                }
            }
        }
        return cookvalue;
    }

}
