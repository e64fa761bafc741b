package com.briribex.pdfreader.screen.countrypick;

import com.belvolix.pdfreader.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A country for phone numbers: its name, dialling code and flag drawable (0 when there is none).
 * The list of known countries is built on first use and kept until release().
 */
public class Country {

    public final String name;
    public final int code;
    public final int flag;

    private static List<Country> all;

    public Country(String name, int code, int flag) {
        this.name = name;
        this.code = code;
        this.flag = flag;
    }

    /**
     * The known countries, built once and cached until release().
     */
    public static synchronized List<Country> getAll() {
        if (all == null) {
            all = new ArrayList<>(Arrays.asList(
                    new Country("China", 86, R.drawable.flag_cn),
                    new Country("United States", 1, R.drawable.flag_us),
                    new Country("Hong Kong", 852, 0),
                    new Country("Taiwan", 886, 0),
                    new Country("Japan", 81, 0),
                    new Country("Korea", 82, 0),
                    new Country("United Kingdom", 44, 0),
                    new Country("Germany", 49, 0),
                    new Country("France", 33, 0),
                    new Country("Canada", 1, 0),
                    new Country("Australia", 61, 0),
                    new Country("Singapore", 65, 0)));
        }
        return all;
    }

    /**
     * Drops the cached list; the screens that pick a country call this when they are destroyed.
     */
    public static synchronized void release() {
        all = null;
    }
}
