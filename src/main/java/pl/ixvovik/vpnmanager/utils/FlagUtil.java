/*
 * Maps a country name to a flag mipmap resource id. getCountriesMap builds a new HashMap from
 * lowercase names to ids, and getFlagDrawableIdByCountryName lowercases its input and looks the
 * name up in that map. When no entry matches, it returns -1.
 */
package pl.ixvovik.vpnmanager.utils;

import java.util.HashMap;
import java.util.Map;

import pl.ixvovik.vpnmanager.R;

public class FlagUtil {

    public static int getFlagDrawableIdByCountryName(String countryName) {
        Map<String, Integer> countries = FlagUtil.getCountriesMap();

        // This stays -1 for unknown names, for example "Chile" becomes "chile", which has no
        // entry, so the caller gets -1.
        int resourceId = -1;

        // Only the input is lowercased, which is enough because every key is lowercase, so "United
        // Kingdom" matches. Spacing must still be exact, and a null name throws a
        // NullPointerException here.
        if (countries.get(countryName.toLowerCase()) != null) {
            // The lookup is repeated and unboxed into an int; the null check above keeps this from
            // failing.
            resourceId = countries.get(countryName.toLowerCase());
        }

        return resourceId;
    }

    public static Map<String, Integer> getCountriesMap() {
        // A new map is built on every call, so changes a caller makes to the returned map never
        // reach later lookups, but each lookup pays for rebuilding every entry.
        Map<String, Integer> countries = new HashMap<>();

        countries.put("angola", R.mipmap.flag_angola);
        countries.put("australia", R.mipmap.flag_australia);
        countries.put("austria", R.mipmap.flag_austria);
        countries.put("bolivia", R.mipmap.flag_bolivia);
        countries.put("brazil", R.mipmap.flag_brazil);
        countries.put("canada", R.mipmap.flag_canada);
        countries.put("denmark", R.mipmap.flag_denmark);
        countries.put("france", R.mipmap.flag_france);
        countries.put("germany", R.mipmap.flag_germany);
        countries.put("greece", R.mipmap.flag_greece);
        countries.put("hong kong", R.mipmap.flag_hong_kong);
        countries.put("india", R.mipmap.flag_india);
        countries.put("ireland", R.mipmap.flag_ireland);
        countries.put("italy", R.mipmap.flag_italy);
        countries.put("japan", R.mipmap.flag_japan);
        countries.put("kyrgyzstan", R.mipmap.flag_kyrgystan);
        countries.put("mexico", R.mipmap.flag_mexico);
        countries.put("mozambique", R.mipmap.flag_mozambique);
        countries.put("nepal", R.mipmap.flag_nepal);
        countries.put("netherlands", R.mipmap.flag_netherlands);
        countries.put("new zealand", R.mipmap.flag_new_zealand);
        countries.put("norway", R.mipmap.flag_norway);
        countries.put("panama", R.mipmap.flag_panama);
        countries.put("portugal", R.mipmap.flag_portugal);
        countries.put("russia", R.mipmap.flag_russia);
        countries.put("saudi arabia", R.mipmap.flag_saudi_arabia);
        countries.put("singapore", R.mipmap.flag_singapore);
        countries.put("south korea", R.mipmap.flag_south_korea);
        countries.put("south africa", R.mipmap.flag_south_africa);
        countries.put("spain", R.mipmap.flag_spain);
        countries.put("sudan", R.mipmap.flag_sudan);
        countries.put("sweden", R.mipmap.flag_sweden);
        countries.put("switzerland", R.mipmap.flag_switzerland);
        countries.put("turkey", R.mipmap.flag_turkey);
        countries.put("ukraine", R.mipmap.flag_ukraine);
        countries.put("united kingdom", R.mipmap.flag_united_kingdom);
        countries.put("united states", R.mipmap.flag_united_states);
        // Region-suffixed names reuse the United States flag; the suffix must match exactly,
        // including the spaces around the hyphen.
        countries.put("united states - center", R.mipmap.flag_united_states);
        countries.put("united states - west", R.mipmap.flag_united_states);
        countries.put("united states - east", R.mipmap.flag_united_states);
        countries.put("vietnam", R.mipmap.flag_vietnam);

        return countries;
    }
}
