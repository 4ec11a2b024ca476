package me.velvofen.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import me.velvofen.app.VelvofenApp;

/**
 * Holds the names of installed packages, read when the class is first loaded.
 */
public class InstalledPackages {

    public static final List<String> installedPackageNames;

    static {
        // Runs once on first use of the class. VelvofenApp.instance must already be set.
        installedPackageNames = loadInstalledPackages();
    }

    /**
     * load all installed packages
     */
    public static List<String> loadInstalledPackages() {
        PackageManager packageManager = VelvofenApp.instance.getPackageManager();
        List<PackageInfo> list = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                PackageInfo info = list.get(i);
                packageNames.add(info.packageName);
            }
        }

        return packageNames;
    }

    /**
     * judge if the given package is in installedPackageNames list
     */
    public static boolean isInstalled(String packageName) {
        return installedPackageNames.contains(packageName);
    }
}
