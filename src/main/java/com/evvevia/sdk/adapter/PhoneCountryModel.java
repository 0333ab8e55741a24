/*
 * Holds only the letters an entry is sorted by, set and read through its accessors.
 */
package com.evvevia.sdk.adapter;

/**
 * A country calling code entry, sorted by its letters.
 */
public class PhoneCountryModel {

    private String sortLetters;

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
