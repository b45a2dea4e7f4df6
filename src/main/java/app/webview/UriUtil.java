/*
 * Holds the most recently parsed URL in static fields shared by every caller. parseUrl must
 * succeed before the getters, which all read the shared uri. getQueryParams turns the query into
 * MultiValueMap's comma-joined key=value form, or "" when there is none. serializeMap flattens any
 * String map into one delimited string.
 */
package app.webview;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Map;

public class UriUtil {
    public static URI uri;
    public static String currentUrl;

    public static boolean parseUrl(String url) {
        currentUrl = url;
        try {
            // If parsing fails, currentUrl has already changed but uri keeps the previously parsed
            // value.
            uri = new URI(currentUrl);
            return true;
        } catch (URISyntaxException e) {
            System.out.println("Uri incorrect create.URL: " + currentUrl);
            e.printStackTrace();
            return false;
        }
    }

    public static String getScheme() {
        return uri.getScheme();
    }

    public static String getHost() {
        // Opaque URIs such as "mailto:x@y" have no host, so they return "" instead of null.
        String host = uri.getHost();
        if (host == null) {
            return "";
        }
        return host;
    }

    public static String getQueryParams() {
        try {
            // getQuery returns the decoded query or null; null makes parseQuery return null, which
            // becomes "".
            MultiValueMap<String, String> queryDict = parseQueryMap(uri.getQuery());
            if (queryDict == null) return "";
            return queryDict.toString();
        } catch (Exception e) {
            System.out.println("Uri incorrect GetArgsDictionary.URL: " + currentUrl);
            e.printStackTrace();
            return "";
        }

    }

    private static MultiValueMap<String, String> parseQueryMap(String querys) {
        // Reads the query straight from the shared uri, the same value getQueryParams would pass
        // in.
        return new MultiValueMap<String, String>().parseQuery(uri.getQuery());
    }

    public static String serializeMap(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        String key;
        for (Iterator<String> it = map.keySet().iterator(); it.hasNext(); ) {
            key = it.next();
            // Each entry becomes key&|&value followed by " ||| ", so {a=1} gives "a&|&1 ||| ", and
            // the trailing separator is kept.
            sb.append(key).append("&|&").append(map.get(key));
            sb.append(" ").append("|||").append(" ");
        }
        return sb.toString();
    }
}
