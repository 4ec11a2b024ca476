package com.solsator.sdk.util;

import java.util.Locale;

public class LanguageUtil {
    /**
     * True when the device language is Chinese, simplified or traditional.
     */
    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
