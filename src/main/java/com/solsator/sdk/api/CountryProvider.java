package com.solsator.sdk.api;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.model.Country;

import java.util.ArrayList;

import me.velvofen.R;

/**
 * The countries for phone sign-in, from the app's countries array: each item holds the ISO code,
 * the Chinese name, the English name, the dialling code and the pinyin of the Chinese name,
 * separated by "|".
 */
public class CountryProvider {
    public static ArrayList<Country> getCountries() {
        String[] items = SolsatorSdk.getAppContext().getResources().getStringArray(R.array.countries);
        ArrayList<Country> countries = new ArrayList<Country>(items.length);
        for (String item : items) {
            String[] fields = item.split("\\|");
            Country country = new Country();
            country.setAbbr(fields[0]);
            country.setChinese(fields[1]);
            country.setEnglish(fields[2]);
            country.setCode(fields[3]);
            country.setSpell(fields[4]);
            countries.add(country);
        }
        return countries;
    }
}
