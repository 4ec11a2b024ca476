package com.tuya.smart.framework.util;

public class AppUtils {

    /**
     * The class loader the framework and the application's modules are loaded by.
     */
    public static ClassLoader getClassLoader() {
        return AppUtils.class.getClassLoader();
    }
}
