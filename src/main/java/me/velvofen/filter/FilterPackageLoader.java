/*
 * Turns the groups FilterManager already holds into FilterPackage objects, and downloads new
 * packages. downloadPackage saves the package archive under the filter directory and unzips it.
 * parsePackageDir then reads filter.json and package.json from a folder named after the package
 * id. It builds a FilterInfo for each listed filter the package knows, wraps them in a FilterGroup
 * and hands that to FilterManager.updatePackage before reporting success. Progress reports pass
 * straight through to the caller's callback. A failed download, a failed unzip, a missing file or
 * a false return from parsing ends in callback.onError.
 */
package me.velvofen.filter;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solsator.sdk.filter.FilterGroup;
import com.solsator.sdk.filter.FilterInfo;
import com.solsator.sdk.http.ResponseAdapter;
import com.solsator.sdk.model.Filter;
import com.solsator.sdk.model.FilterModel;
import com.solsator.sdk.model.FilterPackage;
import com.solsator.sdk.transfer.DownloadClient;
import com.solsator.sdk.util.FileUtils2;
import com.solsator.sdk.util.StorageUtil;
import me.velvofen.widget.filter.FilterManager;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FilterPackageLoader {

    public static List<FilterPackage> loadFilterPackages(Context context) {

        List<FilterPackage> filterPackages = new ArrayList<>();

        // The result keeps the order of FilterManager's groups, one package per group.
        List<FilterGroup> filterGroups = FilterManager.getInstance().getFilterData(context).getPackages();
        for (FilterGroup filterGroup : filterGroups) {
            filterPackages.add(new FilterPackage(filterGroup));
        }
        return filterPackages;
    }

    public static void downloadPackage(final FilterPackage filterPackage,
                                       final Context context,
                                       final ResponseAdapter.ResponseCallback callback) {
        // The archive is named after the package id, so id abc is saved as abc.zip in the filter
        // directory; the trailing slash lets file names be appended directly.
        final String zipName = filterPackage.getPackageId() + ".zip";
        final String downloadPath = StorageUtil.getFilterDir().getPath() + "/";

        DownloadClient.downloadFile(
                filterPackage.getPackageUrl(),
                downloadPath + zipName,
                new ResponseAdapter.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Log.i("Download succeed", response);
                        unzipAndParse(zipName, downloadPath, filterPackage, callback, context);
                    }

                    @Override
                    public void onError() {
                        Log.e("Download failed", "Download failed");
                        callback.onError();
                    }

                    @Override
                    public void onProgress(long sent, long total) {
                        Log.i("Downloading package", sent + " / " + total);
                        callback.onProgress(sent, total);
                    }
                }
        );
    }

    private static void unzipAndParse(String zipName, String path, FilterPackage filterPackage,
                                      ResponseAdapter.ResponseCallback callback, Context context) {
        if (FileUtils2.unzipFile(path, zipName)) {

            // The archive is expected to unpack into a folder named after the package id, such as
            // abc/ beside abc.zip.
            String dirPath = path + filterPackage.getPackageId() + "/";
            try {
                // A true result means onSuccess has already been called, so returning here keeps
                // onError from firing as well.
                if (parsePackageDir(dirPath, filterPackage, callback, context)) {
                    return;
                }
            } catch (FileNotFoundException e) {
                // falls through to the error callback
            }
        }
        callback.onError();
    }

    private static boolean parsePackageDir(String dirPath, FilterPackage filterPackage,
                                           ResponseAdapter.ResponseCallback callback, Context context)
            throws FileNotFoundException {
        String filterJson = FileUtils2.readTextFile(dirPath + "filter.json");
        if (filterJson == null) {
            return false;
        }

        List<FilterModel> filterModels = JSON.parseArray(filterJson, FilterModel.class);
        List<Filter> filters = filterPackage.getFilters();

        if (filterModels == null || filters == null) {
            return false;
        }

        List<FilterInfo> filterInfos = new LinkedList<>();
        FilterInfo filterInfo;
        String imageFile;

        // Entries follow the order in filter.json. A model whose id matches none of the package's
        // filters is skipped, and each match adds one FilterInfo.
        for (FilterModel filterModel : filterModels) {

            for (Filter filter : filters) {

                if (filter.getFilterId().equals(filterModel.getFilterId())) {
                    // Both the filter image and the mask image are named as their image name plus
                    // "_middle.png" inside the package folder.
                    imageFile = dirPath + filterModel.getImageName() + "_middle.png";
                    filterInfo = new FilterInfo(filter, dirPath, filterModel,
                            imageFile, filterPackage.getName(),
                            filterModel.getIsSupportRealRender() == 1);
                    filterInfos.add(filterInfo);
                }
            }
        }

        String packageJson = FileUtils2.readTextFile(dirPath + "package.json");
        if (packageJson == null) {
            return false;
        }

        // package.json supplies a name object with "en", "zh-Hans" and "zh-Hant" entries, plus the
        // mask image name.
        JSONObject jsonName = JSON.parseObject(packageJson).getJSONObject("name");
        String maskImagePath = dirPath + JSON.parseObject(packageJson)
                .getString("imageName") + "_middle.png";
        FilterGroup filterGroup =  new FilterGroup(filterPackage, filterInfos,
                jsonName.getString("en"), jsonName.getString("zh-Hans"),
                jsonName.getString("zh-Hant"), maskImagePath);
        // The group is handed to FilterManager before onSuccess fires, so the callback runs only
        // after the package has been updated there.
        FilterManager.getInstance().updatePackage(context, filterGroup);
        callback.onSuccess("");

        return true;
    }
}
