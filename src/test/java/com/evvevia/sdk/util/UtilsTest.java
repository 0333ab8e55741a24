/*
 * Robolectric tests of small helpers: pinyin conversion, key-sorted maps, the country comparator
 * and the network check. Each test builds its own input and asserts on the result. The network
 * test runs in the Robolectric application and changes the shadowed connectivity and Wi-Fi state
 * step by step, so its three checks depend on the order in which that state is set.
 */
package com.evvevia.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.evvevia.sdk.adapter.PhoneCountryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void pinyinTurnsHanziToToneless() {
        // Hanzi become toneless pinyin while other letters stay, so 中a gives zhonga. Surrounding
        // spaces are dropped and 绿 is spelled with v. Both null and the text null give *.
        assertEquals("zhonga", PinyinUtil.toPinyin("中a"));
        assertEquals("lv", PinyinUtil.toPinyin(" 绿 "));
        assertEquals("*", PinyinUtil.toPinyin(null));
        assertEquals("*", PinyinUtil.toPinyin("null"));
    }

    @Test
    public void sortByKeyOrdersKeysAndGivesNullForNothing() {
        Map<String, String> map = new HashMap<>();
        map.put("b", "2");
        map.put("a", "1");
        map.put("c", "3");
        // The keys go in as b, a, c into a HashMap, which keeps no order, so getting a, b, c back
        // shows that sortByKey sorts the keys.
        assertEquals(Arrays.asList("a", "b", "c"), new ArrayList<>(SortedMapUtil.sortByKey(map).keySet()));
        // An empty map gives null just as null does, not an empty map.
        assertNull(SortedMapUtil.sortByKey(new HashMap<>()));
        assertNull(SortedMapUtil.sortByKey(null));
    }

    @Test
    public void countriesSortAtFirstAndHashLast() {
        List<PhoneCountryModel> countries = new ArrayList<>();
        // The inputs come in mixed order: #, C, @ and A.
        for (String letters : new String[]{"#", "C", "@", "A"}) {
            PhoneCountryModel country = new PhoneCountryModel();
            country.setSortLetters(letters);
            countries.add(country);
        }
        Collections.sort(countries, new PhoneCountryComparator());
        List<String> order = new ArrayList<>();
        for (PhoneCountryModel country : countries) order.add(country.getSortLetters());
        // In plain character order # would come first, before @. It comes last here, so the
        // comparator sorts # after all letters while @ still comes before A.
        assertEquals(Arrays.asList("@", "A", "C", "#"), order);
    }

    @Test
    public void networkIsAvailableOverWifiOrAnActiveNetwork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off, the first check can pass only through the active network that the
        // Robolectric connectivity shadow reports by default.
        wifi.setWifiEnabled(false);
        assertTrue(NetworkUtil.isNetworkAvailable(context));
        // With no active network and Wi-Fi off, nothing is left, so the check fails.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(NetworkUtil.isNetworkAvailable(context));
        // A Wi-Fi connection info with an IP address is set before Wi-Fi is turned on. The last
        // check passes through Wi-Fi alone, because the active network is still null.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 2}));
        shadowOf(wifi).setConnectionInfo(info);
        wifi.setWifiEnabled(true);
        assertTrue(NetworkUtil.isNetworkAvailable(context));
    }
}
