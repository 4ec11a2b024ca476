/*
 * Lists the filter kinds, each with an integer code whose hundreds range gives its group, and
 * converts lists of kinds to and from comma-separated text. joinFilters writes names separated by
 * commas, optionally led by AUTO_BEAUTY and with a path appended to CUSTOM. parseFilters reads
 * such text back into a list plus the custom name. Each constant also carries a mutable state read
 * by isActive.
 */
package com.solsator.sdk.filter;

import android.text.TextUtils;

import java.util.ArrayList;

public enum FilterType {
    /**
     * Negative codes fall outside every range check, so no group method reports true for these
     * four.
     */
    ORIGINAL(-1),
    ORIENTATION(-2),
    MIRROR(-3),
    SQUARE(-4),

    /* 基础 */
    NEWDELHI(0),
    CAIRO(1),
    AMSTERDAM(2),
    LONDON(3),
    NEWYORK(4),
    SYDNEY(5),
    PARIS(6),
    TOKYO(7),
    LOSANGELES(8),
    MALACCA(9),
    MOSCOW(10),
    HONGKONG(11),
    ISTANBUL(12),
    BEIJING(13),
    AUTO(14),
    /**
     * Its code equals AUTO's, so getValue and the group checks cannot tell the two apart; only the
     * constant itself differs.
     */
    RIO(14),   //同上

    /* 美肤 */
    BEAUTY(100),
    GLOSSY(101),
    NATURE(102),
    DEEP(103),
    WHITE(104),
    WARMING(105),
    FRESH(106),
    SWEET(107),
    ROSY(108),
    AUTO_BEAUTY(109),

    /* 轻工具 */
    NIGHTSCENE(200),   // 夜景
    BACKLIGHT(201),    //逆光
    FLASHLIGHT(202),   // 暗光
    LANDSCAPE(203),    //风景
    CLARITY(204),      //清晰
    DEHAZING(205),     // 除雾
    HDRLIGHTER(206),       // HDR调亮
    HDRHEAVIER(207),       // HDR调重
    EXPOSURE(208),         // 曝光
    BRIGHTNESS(209),       // 亮度
    CONTRAST(210),         // 对比度
    VIBRANCE(211),         // 鲜明度
    TINT(212),             // 色度
    TEMPERATURE(213),      // 色温
    VIGNETTING(214),       // 晕影
    SHARPENING(215),       // 锐化
    SATURATION(216),       // 饱和度
    SHADOW(217),           // 阴影
    HIGHLIGHT(218),        // 高亮
    HIGHLAYERS(219),        // 高光

    /* 美食*/
    CARAMEL(300),
    SWEETCOOKIE(301),
    LATTE(302),
    AFTERNOONTEA(303),
    WARMTEA(304),
    HERBIVORE(305),
    FEAST(306),
    GOURMET(307),

    /* 黑白 */
    BLACKWHITE_B01(400),
    BLACKWHITE_B02(401),
    BLACKWHITE_B03(402),
    BLACKWHITE_B04(403),
    BLACKWHITE_B05(404),
    BLACKWHITE_B06(405),
    BLACKWHITE_B07(406),
    BLACKWHITE_B08(407),
    BLACKWHITE_B09(408),
    BLACKWHITE_B10(409),
    BLACKWHITE_B11(410),
    BLACKWHITE_B12(411),

    /* 制作 */
    CUSTOM(1000);

    public static class ParsedFilters {
        public ArrayList<FilterType> items;
        public String customName;
    }

    /**
     * Splits on commas and skips empty pieces, so "BEAUTY,,CUSTOM_abc" gives [BEAUTY, CUSTOM] with
     * customName "abc". customName stays null when no custom entry has a name. value must not be
     * null, and every other piece must be an exact constant name, or valueOf throws
     * IllegalArgumentException.
     */
    public static ParsedFilters parseFilters(String value) {
        ParsedFilters filters = new ParsedFilters();
        ArrayList<FilterType> items = new ArrayList<FilterType>();
        String[] values = value.split(",");
        for (String val : values) {
            if (!TextUtils.isEmpty(val)) {
                // Any entry starting with "CUSTOM" may have "_name" after it. Only the text up to
                // the next "_" is kept. With several custom entries, the last named one wins.
                if (val.startsWith(CUSTOM.toString())) {
                    items.add(CUSTOM);
                    String[] parts = val.split("_");
                    if (parts.length > 1) {
                        filters.customName = parts[1];
                    }
                } else {
                    items.add(FilterType.valueOf(val));
                }
            }
        }
        filters.items = items;
        return filters;
    }

    /**
     * With flag 1, AUTO_BEAUTY leads the list; any other flag adds nothing. For example,
     * joinFilters("p", 1, CAIRO, CUSTOM) gives "AUTO_BEAUTY,CAIRO,CUSTOM_p", which parseFilters
     * reads back as [AUTO_BEAUTY, CAIRO, CUSTOM] with "p".
     */
    public static String joinFilters(String customPath, int flag, FilterType... values) {
        StringBuilder builder = new StringBuilder();
        if (flag == 1) {
            builder.append(AUTO_BEAUTY.name());
        }
        for (FilterType type : values) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(type.name());

            /* 自定义滤镜后附加 "_" 与 customPath */
            if (!TextUtils.isEmpty(customPath) && type.equals(CUSTOM)) {
                builder.append("_");
                builder.append(customPath);
            }
        }

        return builder.toString();
    }

    private final int value;
    /**
     * Each enum constant is one shared instance, so setState on a constant changes it for every
     * user of that constant in the process.
     */
    private int state = 0;

    private FilterType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Each group check is a half-open hundreds range on value, e.g. BLACKWHITE_B12 with 411 falls
     * in 400 to 499.
     */
    public boolean isBlackWhite() {
        return value >= 400 && value < 500;
    }

    public boolean isLightGroup() {
        return value >= 200 && value < 300;
    }

    public boolean isBeauty() {
        return value >= 100 && value < 200;
    }

    public boolean isFood() {
        return value >= 300 && value < 400;
    }

    public boolean isBasic() {
        return value >= 0 && value < 100;
    }

    public int getState() {
        return state;
    }

    /**
     * Only state 1 counts as active; the default 0 and any other value do not.
     */
    public boolean isActive() {
        return state == 1;
    }
}
