/*
 * Copies a map into a TreeMap whose keys are in natural String order.
 */
package com.evvevia.sdk.util;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class SortedMapUtil {
    /**
     * 使用 Map按key进行排序
     */
    public static Map sortByKey(Map map) {
        // Null or empty input gives null, not an empty map.
        if (map == null || map.isEmpty())
            return null;

        Map<String, String> sortMap = new TreeMap<>(new KeyComparator());
        sortMap.putAll(map);
        return sortMap;
    }


    static class KeyComparator implements Comparator {

        public int compareKeys(String key1, String key2) {
            return key1.compareTo(key2);
        }
        @Override
        public int compare(Object obj1, Object obj2) {
            // Keys are cast to String, so a map with other key types throws ClassCastException.
            return compareKeys((String) obj1, (String) obj2);
        }
    }
}
