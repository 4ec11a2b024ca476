/*
 * Owns the in-memory FilterStore of filter packages and builds the FilterItem lists the UI shows
 * from it. getFilterData loads the store once and runs a one-time package migration. It then
 * localizes names, assigns icon resources and drops packages whose files are gone; every other
 * method reads or edits that cached store. Favourites are the store's enabled filters ordered by
 * position, and saveFavours rewrites enabled flags and positions across the whole store before
 * save persists it through PushSettings. createGlFilter maps a FilterItem's type to the GPU filter
 * that FilterItem.applyTo renders with.
 */
package me.velvofen.widget.filter;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.widget.Toast;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.filter.FilterGroup;
import com.solsator.sdk.filter.FilterInfo;
import com.solsator.sdk.filter.FilterStore;
import com.solsator.sdk.filter.FilterType;
import com.solsator.sdk.model.FilterPackage;
import com.solsator.sdk.opengl.GLFilter;
import com.solsator.sdk.opengl.GroupFilter;
import com.solsator.sdk.opengl.filter.BeautyFilter;
import com.solsator.sdk.opengl.filter.ColorGradeFilter;
import com.solsator.sdk.opengl.filter.ContrastFilter;
import com.solsator.sdk.opengl.filter.DeepFilter;
import com.solsator.sdk.opengl.filter.FreshFilter;
import com.solsator.sdk.opengl.filter.GlossyFilter;
import com.solsator.sdk.opengl.filter.MaskFilter;
import com.solsator.sdk.opengl.filter.NatureFilter;
import com.solsator.sdk.opengl.filter.OriginalFilter;
import com.solsator.sdk.opengl.filter.PresetFilter;
import com.solsator.sdk.opengl.filter.RosyFilter;
import com.solsator.sdk.opengl.filter.ScreenFilter;
import com.solsator.sdk.opengl.filter.SweetFilter;
import com.solsator.sdk.opengl.filter.WarmingFilter;
import com.solsator.sdk.provider.dao.PushSettings;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.PreferenceStore;
import com.solsator.sdk.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import me.velvofen.R;
import me.velvofen.widget.filter.FilterItem.ItemType;

/**
 * Filter Items Factory
 */
public class FilterManager {

    /**
     * Cached store: null until getFilterData first runs, replaced by save, and dropped only when
     * reset discards the whole instance.
     */
    private com.solsator.sdk.filter.FilterStore filterPackages;

    private static FilterManager instance;

    private FilterManager() {

    }

    /**
     * Downloaded CLARITY filters start at half strength; every other filter starts at 1.0.
     */
    private static float getDefaultIntensity(FilterInfo info) {
        if (info.isDownloaded() && FilterType.valueOf(info.getFilterType()).equals(FilterType.CLARITY)) {
            return 0.5f;
        }
        return 1.0f;
    }

    /**
     * Returns null for MIRROR and ORIENTATION, which FilterItem.applyTo treats as leaving the
     * bitmap unchanged. MANAGER tiles get a MaskFilter whatever their type. The caller releases
     * the returned filter, as applyTo does.
     */
    public static GLFilter createGlFilter(Context context, FilterItem filterItem) {
        if (filterItem.filterType.equals(FilterType.MIRROR) || filterItem.filterType.equals(FilterType.ORIENTATION)) {
            return null;
        } else if (ItemType.MANAGER.equals(filterItem.getItemType())) {
            return new MaskFilter(context);
        } else {
            GLFilter gpuFilter;
            // The listed city, food and black-and-white types share PresetFilter keyed by the
            // type; types not listed fall back to a plain GLFilter.
            switch (filterItem.filterType) {
                case DEEP:
                    gpuFilter = new DeepFilter(context, filterItem.getIntensity());
                    break;
                case GLOSSY:
                    gpuFilter = new GlossyFilter(context, filterItem.getIntensity());
                    break;
                case BEAUTY:
                    gpuFilter = new BeautyFilter(context, filterItem.getIntensity(), 1f, 0f);
                    break;
                case BACKLIGHT:
                    gpuFilter = new ContrastFilter(context);
                    break;
                case CUSTOM:
                    gpuFilter = new ColorGradeFilter(context, filterItem.getRenderParams());
                    break;
                case NIGHTSCENE:
                    gpuFilter = new ScreenFilter(context);
                    break;
                case NATURE:
                    gpuFilter = new NatureFilter(context, filterItem.getIntensity());
                    break;
                case WARMING:
                    gpuFilter = new WarmingFilter(context, filterItem.getIntensity());
                    break;
                case ROSY:
                    gpuFilter = new RosyFilter(context, filterItem.getIntensity());
                    break;
                case FRESH:
                    gpuFilter = new FreshFilter(context, filterItem.getIntensity());
                    break;
                case SWEET:
                    gpuFilter = new SweetFilter(context, filterItem.getIntensity());
                    break;
                case RIO:
                case AUTO:
                case NEWYORK:
                case LONDON:
                case HONGKONG:
                case ISTANBUL:
                case PARIS:
                case TOKYO:
                case LOSANGELES:
                case BEIJING:
                case MOSCOW:
                case SYDNEY:
                case CAIRO:
                case AMSTERDAM:
                case MALACCA:
                case NEWDELHI:
                case CARAMEL:
                case SWEETCOOKIE:
                case LATTE:
                case AFTERNOONTEA:
                case WARMTEA:
                case HERBIVORE:
                case FEAST:
                case GOURMET:
                case BLACKWHITE_B01:
                case BLACKWHITE_B02:
                case BLACKWHITE_B03:
                case BLACKWHITE_B04:
                case BLACKWHITE_B05:
                case BLACKWHITE_B06:
                case BLACKWHITE_B07:
                case BLACKWHITE_B08:
                case BLACKWHITE_B09:
                case BLACKWHITE_B10:
                case BLACKWHITE_B11:
                case BLACKWHITE_B12:
                    gpuFilter = new PresetFilter(context, filterItem.filterType);
                    break;
                default:
                    gpuFilter = new GLFilter();
            }

            // Set after construction so that preset, contrast, screen and plain filters, whose
            // constructors take no intensity, still carry the item's value.
            gpuFilter.setIntensity(filterItem.getIntensity());


            // Active non-beauty types run after an OriginalFilter pass inside a GroupFilter. If
            // ORIGINAL reaches this branch, the OriginalFilter alone is returned.
            if (filterItem.filterType.isActive() && !filterItem.filterType.isBeauty()) {
                OriginalFilter originalFilter = new OriginalFilter(context);
                if (filterItem.filterType.equals(FilterType.ORIGINAL)) {
                    return originalFilter;
                } else {
                    return new GroupFilter(originalFilter, gpuFilter);
                }
            }
            return gpuFilter;
        }
    }

    /**
     * Tile order is fixed: favour tile first, then one PACKAGE tile per stored group in store
     * order, then the shop tile last. Each package tile's title is the group name and its icon
     * resource is getSortOrder(), which applyIcons set to a drawable id. Non-intern groups also
     * take their first filter's file as icon path, which requires them to hold at least one
     * filter.
     */
    public static LinkedList<FilterItem> buildItemList(Context context) {

        LinkedList<FilterItem> items = new LinkedList<>();

        FilterItem favourItem = new FilterItem(context.getResources().getString(R.string.filter_package_favour_title), R.drawable.at_filter_favour_middle,
                ItemType.FAVOUR);
        favourItem.setTimestamp(context.getResources().getInteger(R.integer.filter_favour_color));

        items.add(favourItem);
        FilterStore filterNativePackages = getInstance().getFilterData(context);
        for (FilterGroup filterNativePackage : filterNativePackages.getPackages()) {
            FilterItem packageItem = new FilterItem(filterNativePackage.getName(), filterNativePackage.getSortOrder(), ItemType.PACKAGE);
            if (!filterNativePackage.isIntern()) {
                packageItem.setIconPath(filterNativePackage.getFilters().get(0).getFilterFile());
            }
            packageItem.setTimestamp(filterNativePackage.getColor());
            items.add(packageItem);
        }

        FilterItem shopItem = new FilterItem(context.getResources().getString(R.string.filter_package_shop_title), R.drawable.at_filter_shop_middle,
                ItemType.SHOP);
        shopItem.setTimestamp(context.getResources().getInteger(R.integer.filter_shop_color));

        items.add(shopItem);

        return items;
    }

    /**
     * packageID is compared with the group name, the same string buildItemList gives a package
     * tile as its title. With no match, the filters of a fresh FilterGroup are converted instead.
     */
    public static LinkedList<FilterItem> getPackageItems(Context context, String packageID) {
        FilterGroup filterPackage = new FilterGroup();
        List<FilterGroup> filterPackages = getInstance().getFilterData(context).getPackages();
        for (FilterGroup packageItem : filterPackages) {
            if (packageID.equals(packageItem.getName())) {
                filterPackage = packageItem;
                break;
            }
        }

        return toItems(filterPackage.getFilters());
    }

    /**
     * Favourites keep collectFilters' position order. An ORIGINAL entry is rebuilt with
     * createOriginal so it gets the localized title and fixed icon. The manager tile, when
     * requested, is appended last.
     */
    public static LinkedList<FilterItem> getFilterItems(Context context, boolean withManager) {
        LinkedList<FilterItem> items = new LinkedList<>();

        List<FilterInfo> favorList = getInstance().getFavours(context);
        if (favorList != null) {
            for (FilterInfo filterInfo : favorList) {
                items.add(FilterType.valueOf(filterInfo.getFilterType()).equals(FilterType.ORIGINAL)
                        ? FilterItem.createOriginal(context)
                        : FilterItem.fromConfig(filterInfo, getDefaultIntensity(filterInfo)));
            }
        }

        if (withManager) {
            FilterItem filterManager = new FilterItem(context.getResources().getString(R.string.filter_manager), R.drawable.at_filter_manager_middle,
                    ItemType.MANAGER);
            filterManager.setTimestamp(context.getResources().getInteger(R.integer.filter_manager_color));
            items.add(filterManager);
        }

        return items;
    }

    private static LinkedList<FilterItem> toItems(List<FilterInfo> filterNativeInfoList) {
        LinkedList<FilterItem> items = new LinkedList<>();
        for (FilterInfo filter : filterNativeInfoList) {
            items.add(FilterItem.fromConfig(filter, getDefaultIntensity(filter)));
        }
        return items;
    }

    /**
     * Lazily creates the single instance; after reset the next call starts with an empty cache.
     */
    public static FilterManager getInstance() {
        if (instance == null) {
            instance = new FilterManager();
        }
        return instance;
    }

    /**
     * Searches favourites only. When the key is absent, the last ORIGINAL item seen is returned,
     * or the first favourite if none is ORIGINAL.
     */
    public static FilterItem findItemByKey(String uniqueKey) {
        LinkedList<FilterItem> items = FilterManager.getFilterItems(SolsatorSdk.appContext, false);
        FilterItem original = null;
        for (FilterItem item : items) {
            if (item.uniqueKey.equals(uniqueKey)) {
                return item;
            }
            if (item.filterType.equals(FilterType.ORIGINAL)) {
                original = item;
            }
        }
        if (original == null) {
            return items.getFirst();
        }
        return original;
    }

    /**
     * Icon arrays are parallel to the id arrays. An intern package at index i in
     * pref_edit_filter_package_id gets icon i from the package array, and a filter at index j in
     * pref_camera_filter_ids gets icon j from the filter array, with at_filter_original_middle as
     * fallback. The SDK service check picks the abroad or the regular icon sets.
     */
    private static void applyIcons(Context context, FilterStore fileterNative) {
        TypedArray filterTypedArray;
        if (SolsatorSdk.isUserAzService()) {
            filterTypedArray = context.getResources().obtainTypedArray(R.array.pref_camera_filter_abroad_icons);
        } else {
            filterTypedArray = context.getResources().obtainTypedArray(R.array.pref_camera_filter_icons);
        }
        TypedArray packageTypedArray;
        if (SolsatorSdk.isUserAzService()) {
            packageTypedArray = context.getResources().obtainTypedArray(R.array.pref_filter_package_abroad_icons);
        } else {
            packageTypedArray = context.getResources().obtainTypedArray(R.array.pref_filter_package_icons);
        }
        final String[] packageIDArray = context.getResources().getStringArray(R.array.pref_edit_filter_package_id);
        final String[] filterIDArray = context.getResources().getStringArray(R.array.pref_camera_filter_ids);
        final List<String> packageIDList = Arrays.asList(packageIDArray);
        final List<String> filterIDList = Arrays.asList(filterIDArray);
        final List<FilterGroup> needRemove = new ArrayList<FilterGroup>();
        for (FilterGroup filterPackage : fileterNative.getPackages()) {
            if (filterPackage.isIntern()) {
                int id = packageIDList.indexOf(filterPackage.getPackageId());
                // Intern packages absent from the id resource are collected here and removed after
                // the loop, because removing them while iterating the package list would break the
                // iteration.
                if (id < 0) {
                    needRemove.add(filterPackage);
                } else {
                    // sortOrder doubles as the package tile's icon resource id in buildItemList.
                    filterPackage.setSortOrder(packageTypedArray.getResourceId(id, R.drawable.at_filter_original_middle));
                    for (FilterInfo filterInfo : filterPackage.getFilters()) {
                        int idIndex = filterIDList.indexOf(filterInfo.getFilterId());
                        if (idIndex < 0) {
                            continue;
                        }
                        int iconid = filterTypedArray.getResourceId(idIndex, R.drawable.at_filter_original_middle);
                        filterInfo.setLayer(iconid);
                        // These two ids get their type string forced so that FilterType.valueOf
                        // resolves them to DEHAZING and CLARITY; CLARITY then drives
                        // getDefaultIntensity.
                        if (filterInfo.getFilterId().equals("filter_dehazing")) {
                            filterInfo.setFilterType("DEHAZING");
                        }
                        if (filterInfo.getFilterId().equals("filter_clarity")) {
                            filterInfo.setFilterType("CLARITY");
                        }
                    }
                }
            }
        }

        if (!needRemove.isEmpty()) {
            fileterNative.getPackages().removeAll(needRemove);
        }

        // TypedArrays are pooled resources and must be recycled after use.
        filterTypedArray.recycle();
        packageTypedArray.recycle();
    }

    /**
     * Yields every enabled filter plus the store's default filter, sorted ascending by position. A
     * null store or package list gives an empty list.
     */
    private List<FilterInfo> collectFilters(FilterStore filterNative) {

        List<FilterInfo> filterInfoList = new ArrayList<FilterInfo>();
        if (filterNative != null && filterNative.getPackages() != null) {
            for (FilterGroup filterPackage : filterNative.getPackages()) {
                if (filterPackage != null
                        && filterPackage.getFilters() != null) {
                    for (FilterInfo filterInfo : filterPackage.getFilters()) {
                        if (filterNative.getPackages() != null && filterInfo.isEnabled()) {
                            filterInfoList.add(filterInfo);
                        }
                    }
                }
            }
            filterInfoList.add(filterNative.getDefaultFilter());
        }
        Collections.sort(filterInfoList, new FilterComparator(FilterComparator.SortKey.FAVOUR));
        return filterInfoList;
    }

    /**
     * Raw Comparator ordering FilterInfo ascending by position (FAVOUR) or by order number
     * (FILTER); compare casts both arguments to FilterInfo.
     */
    static class FilterComparator implements Comparator {

        enum SortKey {
            FILTER,
            FAVOUR
        }

        private SortKey sortKey;

        public FilterComparator(SortKey key) {
            this.sortKey = key;
        }

        public int compareBy(FilterInfo v1, FilterInfo v2) {
            int lhs = 0;
            int rhs = 0;
            switch (sortKey) {
                case FAVOUR:
                    lhs = v1.getPosition();
                    rhs = v2.getPosition();
                    break;
                default:
                    lhs = v1.getOrderNum();
                    rhs = v2.getOrderNum();
                    break;
            }
            return lhs - rhs;
        }

        @Override
        public int compare(Object lhs, Object rhs) {

            return compareBy((FilterInfo) lhs, (FilterInfo) rhs);
        }
    }

    public static synchronized void reset() {
        instance = null;
    }

    /**
     * Drops non-intern packages whose unpacked directory is missing from the filter directory, and
     * persists the store only when something was removed. Intern packages and packages without a
     * URL are never touched.
     */
    private void removeMissingFiles() {
        boolean save = false;
        if (filterPackages == null) {
            return;
        }
        Iterator<FilterGroup> iterator = filterPackages.getPackages().iterator();
        while (iterator.hasNext()) {
            FilterGroup info = iterator.next();
            if (info.isIntern())
                continue;
            String url = info.getPackageUrl();
            if (TextUtils.isEmpty(url))
                continue;
            // The name is the URL segment from its last '/' up to the last '.', slash included: a
            // URL ending in "/pack.zip" yields "/pack", which is then looked up under the filter
            // dir.
            int start = url.lastIndexOf('/');
            int end = url.lastIndexOf('.');
            String name = url.substring(start, end);
            File localPath = new File(StorageUtil.getFilterDir() + "/" + name);
            if (!localPath.exists()) {
                iterator.remove();
                save = true;
            }
        }
        if (save) {
            save(filterPackages);
        }
    }

    /**
     * Returns 2 when a local package with the same id has a lower numeric version (remote "3",
     * local "2" gives 2), and 1 when it exists with an equal or higher version. Returns 3 when no
     * local package matches but a download progress of 0 or more is set, and 0 otherwise. Versions
     * are parsed with Integer.valueOf, so a non-numeric version throws NumberFormatException.
     */
    public int getPackageStatus(FilterPackage packageJsonInfo, Context context) {
        List<FilterGroup> filterPackages = getFilterData(context).getPackages();
        for (FilterGroup localPackage : filterPackages) {
            if (packageJsonInfo.getPackageId().equals(localPackage.getPackageId())) {
                if (Integer.valueOf(packageJsonInfo.getVersionId()).intValue() > Integer.valueOf(localPackage
                        .getVersionId()).intValue()) {
                    return 2;
                } else {
                    return 1;
                }
            }
        }

        if (packageJsonInfo.getDownloadProgress() >= 0) {
            return 3;
        }

        return 0;
    }

    /**
     * Replaces a package by id: the first matching group is removed, the new one is appended at
     * the end, and the store is saved. The break right after removal is needed because continuing
     * the for-each over the modified list would throw ConcurrentModificationException. With no
     * match the package is simply added.
     */
    public void updatePackage(Context context, FilterGroup info) {
        FilterStore filterPackages = getFilterData(context);
        if (filterPackages == null || filterPackages.getPackages() == null) {
            return;
        }
        for (FilterGroup packageInfo : filterPackages.getPackages()) {
            if (packageInfo.getPackageId().equals(info.getPackageId())) {
                filterPackages.getPackages().remove(packageInfo);
                break;
            }
        }

        filterPackages.getPackages().add(info);
        save(filterPackages);
    }

    /**
     * Fewer than five favourites are refused with a toast and nothing changes. Otherwise each list
     * entry gets its index as position, then every filter in the store is matched by id: found
     * ones become enabled with that position, the rest are disabled with position -1. Example: the
     * list [a, b, c, d, e] gives c position 2, and an unlisted filter f drops out of getFavours.
     */
    public void saveFavours(Context context, List<FilterInfo> newFilters) {

        if (newFilters == null || newFilters.size() < 5) {
            Toast.makeText(context, String.format(context.getString(R.string.favor_filter_min_count), 5), Toast.LENGTH_SHORT).show();
            return;
        }

        for (int position = 0; position < newFilters.size(); position++) {
            FilterInfo info = newFilters.get(position);
            info.setPosition(position);
        }

        FilterStore fileterNative = getFilterData(context);
        for (FilterGroup filterPackage : fileterNative.getPackages()) {
            for (FilterInfo filterInfo : filterPackage.getFilters()) {
                boolean find = false;
                for (FilterInfo newFilter : newFilters) {
                    if (filterInfo.getFilterId().equals(newFilter.getFilterId())) {
                        filterInfo.setEnabled(true);
                        filterInfo.setPosition(newFilter.getPosition());
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    filterInfo.setEnabled(false);
                    filterInfo.setPosition(-1);
                }
            }
        }
        save(fileterNative);
    }

    /**
     * Replaces the cached store as well as persisting it, so later reads see this same object.
     */
    public void save(FilterStore fileterNative) {
        this.filterPackages = fileterNative;
        PushSettings.saveFilter(this.filterPackages);
    }

    /**
     * Only filters that exist in the store and are pinned can be added. The filter is appended to
     * the current favourites, so saveFavours gives it the last position.
     */
    public boolean addFavour(Activity activity, String filterID) {
        FilterInfo info = findFilter(activity, filterID);
        if (info == null) {
            Toast.makeText(activity, activity.getString(R.string.favor_filter_need), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (!info.isPinned()) {
                Toast.makeText(activity, activity.getString(R.string.filter_package_not_real_render), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        List<FilterInfo> newList = getFavours(activity);

        if (newList == null) {
            return false;
        }

        newList.add(info);
        saveFavours(activity, newList);
        return true;
    }

    public List<FilterInfo> getFavours(Context context) {
        FilterStore filterNative = getFilterData(context);

        return collectFilters(filterNative);
    }

    /**
     * Matches against getFavours, whose list also carries the store's default filter.
     */
    public boolean isFavour(Context context, String filterId) {
        for (FilterInfo filter : getFavours(context)) {
            if (filterId.equals(filter.getFilterId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Once loaded, the cached store is returned without further work. On first load the store
     * comes from FilterStore.getInstance(); filterPackages is assigned before updatePackage runs,
     * so that call's nested getFilterData returns the cached store instead of recursing.
     */
    public FilterStore getFilterData(Context context) {

        if (filterPackages != null) {
            return filterPackages;
        }

        int localFilterVersion = PreferenceStore.getInt("local_filter_version", 0);
        filterPackages = FilterStore.getInstance();
        // One-time migration: when local_filter_version is below 1 and no "BW" package exists, the
        // "BW" package from the default store is added and the version is set to 1. If "BW" is
        // already present, the version is left unchanged and the check repeats on later first
        // loads.
        if (localFilterVersion < 1) {
            boolean has = false;
            for (FilterGroup filterPackage : filterPackages.getPackages()) {
                if (TextUtils.equals(filterPackage.getPackageId(), "BW")) {
                    has = true;
                    break;
                }
            }
            if (!has) {
                FilterStore defaultFilterStore = FilterStore.createDefaultStore();
                for (FilterGroup filterPackage : defaultFilterStore.getPackages()) {
                    if (TextUtils.equals("BW", filterPackage.getPackageId())) {
                        updatePackage(context, filterPackage);
                        save(filterPackages);
                        PreferenceStore.putInt("local_filter_version", 1);
                        break;
                    }
                }
            }
        }
        // Post-processing runs in this order: localize names, then assign icons and drop unknown
        // intern packages, then drop packages whose files are missing.
        filterPackages.getDefaultFilter().setLayer(R.drawable.at_filter_original_middle);
        refreshLocalizedNames(context);
        applyIcons(context, filterPackages);
        removeMissingFiles();
        return filterPackages;
    }

    /**
     * Linear scan of all groups; returns the first filter with that id, or null.
     */
    public FilterInfo findFilter(Context context, String filterID) {
        FilterStore filterNative = getFilterData(context);
        if (filterNative == null) {
            return null;
        }

        if (filterNative.getPackages() == null) {
            return null;
        }

        for (FilterGroup filterPackage : filterNative.getPackages()) {
            if (filterPackage != null
                    && filterPackage.getFilters() != null) {
                for (FilterInfo filterInfo : filterPackage.getFilters()) {
                    if (filterInfo.getFilterId().equals(filterID)) {
                        return filterInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The favourite count includes the default filter, and removal is refused at five or fewer,
     * matching saveFavours' minimum. Every entry with the given id is left out of the saved list.
     */
    public void removeFavour(Context context, String filterId) {
        List<FilterInfo> filters = getFavours(context);
        if (filters.size() <= 5) {
            Toast.makeText(context, String.format(context.getString(R.string.favor_filter_min_count),
                    5), Toast.LENGTH_SHORT).show();
        } else {
            List<FilterInfo> newFilterId = new LinkedList<>();
            for (int i = 0; i < filters.size(); i++) {
                FilterInfo info = filters.get(i);
                if (!filterId.equals(info.getFilterId())) {
                    newFilterId.add(info);
                }
            }
            saveFavours(context, newFilterId);
        }
    }

    /**
     * Runs only when the default filter's name differs from the current localized title, which
     * serves as a locale-change check; returns true when names were rewritten. The default filter
     * is renamed first, so a second call under the same locale does nothing.
     */
    public boolean refreshLocalizedNames(Context context) {
        String default_title = context.getResources().getString(R.string.filter_title_original);

        if (filterPackages == null) {
            filterPackages = getFilterData(context);
        }

        FilterInfo defaultFilter = filterPackages.getDefaultFilter();
        if (!default_title.equals(defaultFilter.getName())) {
            filterPackages.getDefaultFilter().setName(default_title);

            List<String> filterIdList = Arrays.asList(context.getResources().getStringArray(R.array.pref_camera_filter_ids));
            List<String> titleLabels = Arrays.asList(context.getResources().getStringArray(R.array.pref_camera_filter_titles));
            String[] packageTitleEn = context.getResources().getStringArray(R.array.pref_edit_filter_package_name);
            String[] packageIDArray = context.getResources().getStringArray(R.array.pref_edit_filter_package_id);
            List<String> pcakgeIDList = Arrays.asList(packageIDArray);
            // Region decides which URL variant non-intern packages use and which name variant
            // non-downloaded filters use: Hong Kong first, then mainland China, else applyCoverUrl
            // and applyNameEn.
            boolean isHongkong = CoordinateValidator.isHongKong();
            boolean inChina = CoordinateValidator.isChina();
            for (FilterGroup filterPackage : filterPackages.getPackages()) {
                if (filterPackage.isIntern()) {
                    int packageIndex = pcakgeIDList.indexOf(filterPackage.getPackageId());
                    if (packageIndex >= 0) {
                        filterPackage.setName(packageTitleEn[packageIndex]);
                    }
                } else {
                    if (isHongkong) {
                        filterPackage.applyBannerUrl();
                    } else if (inChina) {
                        filterPackage.applyThumbUrl();
                    } else {
                        filterPackage.applyCoverUrl();
                    }
                }
                for (FilterInfo filterInfo : filterPackage.getFilters()) {
                    // Each filter's mask path is set to its package name; fromConfig later passes
                    // it as the item's path.
                    filterInfo.setMaskPath(filterPackage.getName());
                    // Downloaded filters take their titles from parallel resource arrays by id
                    // index; ids not found keep their current name.
                    if (filterInfo.isDownloaded()) {
                        int filterIndex = filterIdList.indexOf(filterInfo.getFilterId());
                        if (filterIndex >= 0) {
                            filterInfo.setName(titleLabels.get(filterIndex));
                        }
                    } else {
                        if (isHongkong) {
                            filterInfo.applyNameHk();
                        } else if (inChina) {
                            filterInfo.applyNameCh();
                        } else {
                            filterInfo.applyNameEn();
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }
}
