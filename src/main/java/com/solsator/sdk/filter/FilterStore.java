/*
 * Keeps the user's filter catalogue, a list of filter groups plus a default filter, saved and
 * restored through Externalizable. getInstance reads it from PushSettings, else from a preference
 * record, else builds it from resource arrays. Any store it had to find or build that way is
 * written back to PushSettings. createDefaultStore turns parallel resource arrays into built-in
 * groups, and findFilterByName searches the non-built-in groups for a filter id.
 */
package com.solsator.sdk.filter;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.solsator.AppResources;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.provider.dao.PushSettings;
import com.solsator.sdk.util.PreferenceStore;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterStore implements Externalizable {
	
	private FilterInfo defaultFilter;
    private List<FilterGroup> packages;

    /**
     * 根据滤镜名字,获取滤镜对象
     */
    public static FilterAdjustment findFilterByName(String name) {
		// Walks every group not marked intern, comparing filter ids rather than display names.
		// break leaves only the inner loop, so when the same id is in several groups, the last
		// group's filter is returned; the result is null when nothing matches.
		FilterAdjustment filterModel = null;
		List<FilterGroup> filterPackages = FilterStore.getInstance().getPackages();
		for (FilterGroup filterPackage : filterPackages) {
			if (!filterPackage.isIntern()) {
				List<FilterInfo> packageFilters = filterPackage.getFilters();
				for (FilterInfo filter : packageFilters) {
					if (TextUtils.isEmpty(filter.getFilterId()))
						continue;
					if (filter.getFilterId().equals(name)) {
						filterModel = filter.getAdjustment();
						break;
					}
				}
			}
		}
		return filterModel;
	}

    public static FilterStore getInstance() {
        // Every call goes back to PushSettings.loadFilter; nothing in this class holds the store
        // between calls.
        FilterStore filters = PushSettings.loadFilter();
        if (filters == null) {
            filters = PreferenceStore.getExternalizable("filer_record", FilterStore.class);
            if (filters == null) {
                filters = createDefaultStore();
            }
            // Runs both when the preference record was found and when a default store was built,
            // so the next call finds the store in PushSettings.
            PushSettings.saveFilter(filters);
        }
        return filters;
    }
    
    public static FilterInfo createOriginalFilter() {
        Context context = SolsatorSdk.appContext;
        FilterInfo filter = new FilterInfo();
        filter.setFilterId(FilterType.ORIGINAL.toString());
        filter.setFilterType(FilterType.ORIGINAL.toString());
        filter.setEnabled(true);
        filter.setName(context.getResources().getString(AppResources.StringIds.filter_title_original));
        filter.setDownloaded(true);
        // indexOf gives -1 when ORIGINAL is not among the default favourite ids.
        filter.setPosition(Arrays.asList(context.getResources().getStringArray(
                AppResources.ArrayIds.pref_filter_default_favour_ids)).indexOf(
                FilterType.ORIGINAL.toString()));
        return filter;
    }

    public static FilterStore createDefaultStore() {
        FilterStore store = new FilterStore();
        List<FilterGroup> filterList = new ArrayList<FilterGroup>();
        Context context = SolsatorSdk.appContext;
        // With no application context, the store still gets a package list, but it is empty.
        if (context != null) {
            String[] filter_package_names = context.getResources().getStringArray(
                    AppResources.ArrayIds.pref_edit_filter_package_name);
            String[] filter_package_ids = context.getResources().getStringArray(
                    AppResources.ArrayIds.pref_edit_filter_package_id);
            String[] filter_package_describe = context.getResources().getStringArray(
                    AppResources.ArrayIds.pref_edit_filter_package_describe);
            TypedArray filter_package_array = context.getResources().obtainTypedArray(
                    AppResources.ArrayIds.pref_edit_filter_package_ids);
            TypedArray filter_package_title_array = context.getResources().obtainTypedArray(
                    AppResources.ArrayIds.pref_edit_filter_package_titles);
            String[] filter_favour_ids = context.getResources().getStringArray(
                    AppResources.ArrayIds.pref_filter_default_favour_ids);
			String[] filter_no_shader_ids = context.getResources().getStringArray(
					AppResources.ArrayIds.pref_none_shader_filter_in_default_ids);
			
            List<String> filter_favour_ids_list = Arrays.asList(filter_favour_ids);
			List<String> collect_filter_no_shader_ids_list = Arrays.asList(filter_no_shader_ids);
			
            List<String> filter_types = Arrays.asList(context.getResources().getStringArray(
                    AppResources.ArrayIds.pref_camera_filter_type));
            List<String> filter_ids = Arrays.asList(context.getResources().getStringArray(
                    AppResources.ArrayIds.pref_camera_filter_ids));
            int[] filter_name_masks = context.getResources().getIntArray(
                    AppResources.ArrayIds.pref_filter_name_mask);
            // Package names, ids, descriptions and the two TypedArrays are all read at the same
            // index i, so each needs at least as many entries as filter_package_array.
            for (int i = 0; i < filter_package_array.length(); i++) {
                FilterGroup filterPackage = new FilterGroup();
                filterPackage.setName(filter_package_names[i]);
                filterPackage.setDescribe(filter_package_describe[i]);
                // Marking the group intern makes its filters count as downloaded and keeps them
                // out of findFilterByName.
                filterPackage.setIntern(true);
                filterPackage.setOrderNum(i);
                filterPackage.setPackageId(filter_package_ids[i]);
                filterPackage.setVersionId(String.valueOf(1));
                List<FilterInfo> packageFilters = filterPackage.getFilters();
                // A missing resource gives -1, and getStringArray then throws
                // Resources.NotFoundException.
                int filter_array_id = filter_package_array.getResourceId(i, -1);
                String[] package_name = context.getResources().getStringArray(
                        filter_package_title_array.getResourceId(i, -1));
                String[] filterIdList = context.getResources().getStringArray(filter_array_id);
                for (int j = 0; j < filterIdList.length; j++) {
                    FilterInfo filter = new FilterInfo();
                    filter.setFilterId(filterIdList[j]);
                    filter.setOrderNum(j);
                    // package_name must have an entry for every id in filterIdList, or this index
                    // goes out of bounds.
                    filter.setName(package_name[j]);
                    filter.setDownloaded(filterPackage.isIntern());
                    filter.setMaskPath(filter_package_names[i]);
                    filter.setPackageId(filterPackage.getPackageId());
                    // Every built-in id must appear in pref_camera_filter_ids; otherwise filterIndex is
                    // -1 and the lookups below throw.
                    int filterIndex = filter_ids.indexOf(filter.getFilterId());
                    filter.setFilterType(filter_types.get(filterIndex));
                    filter.setMaskColor(String.valueOf(filter_name_masks[filterIndex]));
                    // Favourite ids are enabled and placed at their index in the favourite list;
                    // other filters keep whatever FilterInfo sets by default.
                    if (filter_favour_ids_list.contains(filter.getFilterId())) {
                        filter.setEnabled(true);
                        filter.setPosition(filter_favour_ids_list.indexOf(filter.getFilterId()));
                    }
                    // Ids in the no-shader list are unpinned and all others are pinned.
                    if (collect_filter_no_shader_ids_list.contains(filter.getFilterId())) {
						filter.setPinned(false);
					} else {
						filter.setPinned(true);
					}
                    packageFilters.add(filter);
                }
                // Takes the mask colour of the group's first filter, so a group with an empty id
                // array throws IndexOutOfBoundsException here.
                filterPackage.setMaskColor(packageFilters.get(0).getMaskColor());
                filterList.add(filterPackage);
            }
            filter_package_array.recycle();
            filter_package_title_array.recycle();
        }
        store.setPackages(filterList);
        return store;
    }
    
    /**
     * Creates the list on first use so callers never get null.
     */
    public List<FilterGroup> getPackages() {
        if (packages == null) {
            packages = new ArrayList<FilterGroup>();
        }
        return packages;
    }

    public void setDefaultFilter(FilterInfo defaultFilter) {
        this.defaultFilter = defaultFilter;
    }

    public void setPackages(List<FilterGroup> packages) {
        this.packages = packages;
    }
    
    public FilterInfo getDefaultFilter() {
    	// Falls back to the ORIGINAL filter, so writeExternal always writes a non-null default.
    	if (defaultFilter == null) {
    		defaultFilter = FilterStore.createOriginalFilter();
    	}
        return defaultFilter;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Reads in the same order writeExternal writes: default filter, group count, then each
        // group. A count of zero leaves packages unset, and getPackages then yields an empty list.
        setDefaultFilter((FilterInfo) in.readObject());
        int packageSize = in.readInt();
        if (packageSize > 0) {
            List<FilterGroup> pcks = new ArrayList<FilterGroup>();
            for (int i = 0; i < packageSize; i++) {
                pcks.add((FilterGroup) in.readObject());
            }
            setPackages(pcks);
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(getDefaultFilter());
        out.writeInt(getPackages().size());
        for (int i = 0; i < getPackages().size(); i++) {
            out.writeObject(getPackages().get(i));
        }
    }

}
