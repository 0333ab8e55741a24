package com.evvevia.sdk.util;

import com.evvevia.sdk.adapter.PhoneCountryModel;

import java.util.Comparator;

/**
 * 国家区号排序
 */

public class PhoneCountryComparator implements Comparator<PhoneCountryModel> {

    @Override
    public int compare(PhoneCountryModel o1, PhoneCountryModel o2) {
        return this.compareSortLetters(o1, o2);
    }

    public int compareSortLetters(PhoneCountryModel o1, PhoneCountryModel o2) {
        // "@" sorts before every other value and "#" after every other value. Everything else
        // compares as plain strings, so equal values give 0.
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        } else if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")) {
            return -1;
        } else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")) {
            return 1;
        } else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }
}
