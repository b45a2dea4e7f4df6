/*
 * Maps each key to a list of values kept in insertion order, backed by a HashMap of ArrayLists.
 * add appends to a key's list, and the lists are created on first use. getAll and getValue read
 * those lists. toString flattens every value into comma-separated key=value pairs. parseQuery
 * builds a String-to-String instance from an ampersand-separated query string and does not use the
 * receiver's contents.
 */
package app.webview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MultiValueMap<K, V> {
    private Map<K, ArrayList<V>> map;

    public MultiValueMap() {
        this.map = new HashMap<K, ArrayList<V>>();
    }

    /**
     * Duplicate values are kept, so adding the same pair twice leaves two entries under the key.
     */
    public void add(K key, V value) {
        if (map.containsKey(key)) {
            ArrayList<V> list = map.get(key);
            list.add(value);
        } else {
            ArrayList<V> list = new ArrayList<V>();
            list.add(value);
            map.put(key, list);
        }
    }

    /**
     * Returns the stored list itself, or null for a key never added; edits to the returned list
     * change the map.
     */
    public ArrayList<V> getAll(K key) {
        return map.get(key);
    }

    /**
     * The key must already have been added; an index past the end gives null, e.g. index 2 for a
     * key with two values.
     */
    public V getValue(K key, int index) {
        if(map.get(key).size()-1 < index) {
            return null;
        }
        return map.get(key).get(index);
    }

    @Override
    public String toString() {
        // The constructor always sets map, so in practice only an empty map reaches the null
        // return, and callers get null rather than an empty string.
        if (map == null || map.isEmpty()) {
            return null;
        }

        StringBuilder result = new StringBuilder();
        for (Object key : map.keySet()) {
            String value;
            // Both branches write the same format. For a→[1,2] and b→[3] the result is
            // "a=1,a=2,b=3,", and key order follows HashMap iteration.
            if (map.get(key).size() > 1) {
                for (Object v : map.get(key)) {
                    result.append(key);
                    result.append("=");
                    result.append(v);
                    result.append(",");
                }
            } else {
                value = map.get(key).get(0).toString();
                result.append(key);
                result.append("=");
                result.append(value);
                result.append(",");
            }
        }
        // Drops the trailing comma; the map is non-empty here, so at least one pair was written.
        result.deleteCharAt(result.length() - 1);
        return result.toString();
    }

    // Get parameter dictionary
    public MultiValueMap<String, String> parseQuery (String sourceData) {
        // Splits on '&' and then '='. "a=1&b&a=2" gives a→[1,2] and b→[""], and a null or empty
        // input returns null. No percent-decoding is done.
        MultiValueMap<String, String> paramsDictionary = new MultiValueMap<String, String>();
        if (sourceData == null || sourceData.isEmpty()) {
            return null;
        }
        String[] queItems = sourceData.split("&");
        for (String itemData : queItems) {
            // String.split drops trailing empty parts, so "a=" yields ["a"] and stores "", "=1"
            // stores under key "", and "a=1=2" yields three parts and makes the whole result null.
            String[] range = itemData.split("=");
            if (range.length != 2) {
                if(range.length == 1) {
                    paramsDictionary.add(range[0], "");
                } else {
                    System.out.println("CreateMaps incorrect.Return null.sourceData: " + sourceData);
                    return null;
                }
            } else {
                paramsDictionary.add(range[0], range[1]);
            }
        }
        return paramsDictionary;
    }
}
