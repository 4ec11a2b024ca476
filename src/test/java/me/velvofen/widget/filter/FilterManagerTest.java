/*
 * Tests how FilterManager reloads saved filter data after a restart in a different language. The
 * test saves a FilterStore that holds an extra built-in package and a foreign default-filter name,
 * then resets FilterManager and loads the data again. The reload must rename the default filter
 * from the current resources and drop the package. FilterManager.reset also runs after each test,
 * so manager state from this test is not carried into others.
 */
package me.velvofen.widget.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.solsator.sdk.filter.FilterGroup;
import com.solsator.sdk.filter.FilterInfo;
import com.solsator.sdk.filter.FilterStore;

import me.velvofen.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterManagerTest {

    @After
    public void tearDown() {
        FilterManager.reset();
    }

    /**
     * The phone keeps a built-in package that this version no longer ships, and the app starts in
     * another language than last time: the names follow the language and the old package goes.
     */
    @Test
    public void retiredBuiltInPackageIsDroppedAfterALanguageChange() {
        Application app = RuntimeEnvironment.getApplication();
        FilterStore stored = FilterStore.getInstance();
        FilterGroup retired = new FilterGroup();
        // The package is marked intern and holds one downloaded filter. Its removal can therefore
        // only come from its package id not being shipped.
        retired.setIntern(true);
        retired.setPackageId("retired");
        FilterInfo oldFilter = new FilterInfo();
        oldFilter.setFilterId("filter_retired");
        oldFilter.setDownloaded(true);
        retired.getFilters().add(oldFilter);
        stored.getPackages().add(retired);
        // The reload must replace this name with the current filter_title_original string.
        stored.getDefaultFilter().setName("Originale");
        FilterManager.getInstance().save(stored);
        // After the reset, getFilterData below works from the saved copy, as after an app restart.
        FilterManager.reset();

        FilterStore loaded = FilterManager.getInstance().getFilterData(app);

        assertEquals(app.getString(R.string.filter_title_original), loaded.getDefaultFilter().getName());
        // Exactly one package fewer comes back. If the saved store held N packages plus retired, N
        // return, and the loop checks that retired is not among them.
        assertEquals(stored.getPackages().size() - 1, loaded.getPackages().size());
        for (FilterGroup filterPackage : loaded.getPackages()) {
            assertNotEquals("retired", filterPackage.getPackageId());
        }
    }
}
