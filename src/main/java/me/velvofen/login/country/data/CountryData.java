/*
 * Keeps four static maps keyed by country abbreviation, holding the Chinese name, the English
 * name, the code and the spelling, which fillCountries fills from CountryProvider.getCountries().
 * getCode, getCountryItems and getCountryName fill them lazily through the shared loaded flag.
 * loadCountries fills them directly and then notifies its callback. The lookups pick the Chinese
 * or English map through CoordinateValidator. detectCountryCode stands apart and derives a country
 * code from the device.
 */
package me.velvofen.login.country.data;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.solsator.sdk.api.CountryProvider;
import com.solsator.sdk.model.Country;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.velvofen.app.VelvofenApp;
import me.velvofen.widget.contact.ContactItem;

public class CountryData {
    public static final HashMap<String, String> chineseNames = new HashMap<>();
    public static final HashMap<String, String> codeMap = new HashMap<>();
    public static final HashMap<String, String> englishNames = new HashMap<>();
    /**
     * Set before filling, so each getter fills the maps only while it is still false;
     * loadCountries neither reads nor sets it.
     */
    public static boolean loaded;
    public static final HashMap<String, String> spellMap = new HashMap<>();

    public interface CountryLoadCallback {
        void onLoaded();
    }

    public static String detectCountryCode(Context context) {
        String countryCode;
        try {
            // The network ISO is uppercased, e.g. "us" becomes "US"; any exception, such as a
            // missing service, leaves an empty string and falls through to the locale checks.
            countryCode = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso().toUpperCase();
        } catch (Exception e) {
            countryCode = "";
        }
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = Locale.getDefault().getCountry().toUpperCase();
        }
        if (!TextUtils.isEmpty(countryCode)) {
            return countryCode;
        }
        // Last resort parses the app's configuration locale, e.g. "zh_CN" splits into ["zh", "CN"]
        // and returns "CN"; a locale such as "en" with no region returns an empty string.
        String[] parts = VelvofenApp.instance.getResources().getConfiguration().locale.toString().split("_");
        return parts.length > 1 ? parts[1] : "";
    }

    public static String getCode(String abbr) {
        if (!loaded) {
            loaded = true;
            fillCountries(CountryProvider.getCountries());
        }
        // A null or empty abbreviation gives an empty string, while an abbreviation missing from
        // codeMap gives null.
        return !TextUtils.isEmpty(abbr) ? codeMap.get(abbr) : "";
    }

    public static List<ContactItem> getCountryItems() {
        if (!loaded) {
            loaded = true;
            fillCountries(CountryProvider.getCountries());
        }
        List<ContactItem> items = new ArrayList<>();
        // One item per key of the chosen name map, in HashMap iteration order; the code and the
        // spelling are looked up under the same abbreviation.
        for (Map.Entry<String, String> entry : (CoordinateValidator.isChinese() ? chineseNames : englishNames).entrySet()) {
            String abbr = entry.getKey();
            items.add(new CountryItem(abbr, entry.getValue(), codeMap.get(abbr), spellMap.get(abbr)));
        }
        return items;
    }

    public static String getCountryName(String abbr) {
        if (!loaded) {
            loaded = true;
            fillCountries(CountryProvider.getCountries());
        }
        // Picks the name map through isChineseLocale; empty input gives an empty string and an
        // unknown abbreviation gives null.
        return !TextUtils.isEmpty(abbr) ? (CoordinateValidator.isChineseLocale() ? chineseNames : englishNames).get(abbr) : "";
    }

    public static void fillCountries(ArrayList<Country> countries) {
        int size = countries.size();
        Logger.debug("CountryData", "size" + size);
        // A later country with the same abbreviation overwrites the earlier entries in all four
        // maps, and an empty list leaves the maps as they were.
        for (int i = 0; i < size; i++) {
            Country country = countries.get(i);
            String abbr = country.getAbbr();
            chineseNames.put(abbr, country.getChinese());
            englishNames.put(abbr, country.getEnglish());
            codeMap.put(abbr, country.getCode());
            spellMap.put(abbr, country.getSpell());
        }
    }

    public static void loadCountries(CountryLoadCallback countryLoadCallback) {
        // Runs synchronously, so the callback fires on the calling thread only after the maps are
        // filled.
        fillCountries(CountryProvider.getCountries());
        if (countryLoadCallback != null) {
            countryLoadCallback.onLoaded();
        }
    }
}
