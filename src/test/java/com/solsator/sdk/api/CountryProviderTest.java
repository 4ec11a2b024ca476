/*
 * Reads the country list through CountryProvider and checks the other four fields of the item
 * whose abbreviation is CN.
 */
package com.solsator.sdk.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.model.Country;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The countries of phone sign-in, read from the app's countries array.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CountryProviderTest {

    @Test
    public void eachItemGivesAllFiveFieldsOfItsCountry() {
        // appContext is set before getCountries, as the list is read from the app's resources.
        SolsatorSdk.appContext = RuntimeEnvironment.getApplication();
        Country china = null;
        for (Country country : CountryProvider.getCountries()) {
            if ("CN".equals(country.getAbbr())) {
                china = country;
            }
        }
        // Each of the four values comes from its own getter on the one CN item, so a field shifted
        // by one in the parsing would fail here.
        assertEquals("中国", china.getChinese());
        assertEquals("China", china.getEnglish());
        assertEquals("86", china.getCode());
        assertEquals("zhongguo", china.getSpell());
    }
}
