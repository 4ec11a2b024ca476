/*
 * Copies the app's generated R resource ids into nested holders of static int constants, grouped
 * by resource kind, so other code reads them through this one class instead of R. Each constant
 * takes its value straight from the matching R field and nothing else runs here.
 */
package com.solsator;

import me.velvofen.R;

/**
 * The app's resource ids under the names the SDK files use.
 */
public final class AppResources {

    /**
     * The private constructor stops anyone from making an instance; only the static fields are
     * meant to be used.
     */
    private AppResources() {
    }

    public static final class StringIds {
        public static final int CHANNEL = R.string.CHANNEL;
        public static final int city_loading = R.string.city_loading;
        public static final int filter_title_original = R.string.filter_title_original;
    }

    /**
     * Ids of array resources for the camera and edit filters, under the same names they have in
     * R.array.
     */
    public static final class ArrayIds {
        public static final int pref_camera_filter_ids = R.array.pref_camera_filter_ids;
        public static final int pref_camera_filter_type = R.array.pref_camera_filter_type;
        public static final int pref_edit_filter_package_describe = R.array.pref_edit_filter_package_describe;
        public static final int pref_edit_filter_package_id = R.array.pref_edit_filter_package_id;
        public static final int pref_edit_filter_package_ids = R.array.pref_edit_filter_package_ids;
        public static final int pref_edit_filter_package_name = R.array.pref_edit_filter_package_name;
        public static final int pref_edit_filter_package_titles = R.array.pref_edit_filter_package_titles;
        public static final int pref_filter_default_favour_ids = R.array.pref_filter_default_favour_ids;
        public static final int pref_filter_name_mask = R.array.pref_filter_name_mask;
        public static final int pref_none_shader_filter_in_default_ids = R.array.pref_none_shader_filter_in_default_ids;
    }

    /**
     * The holder is named drawable but maps the launcher icon from R.mipmap, so anything that
     * looks this icon up gets a mipmap resource.
     */
    public static final class drawable {
        public static final int ic_launcher = R.mipmap.ic_launcher;
    }

    public static final class style {
        public static final int Theme_Dialog = R.style.Theme_Dialog;
    }

    /**
     * Layout of the material dialog that the view ids below are named for.
     */
    public static final class layout {
        public static final int material_dialog = R.layout.material_dialog;
    }

    /**
     * View ids named for the dialog's title, message, cancel and confirm buttons, and edit field.
     */
    public static final class id {
        public static final int material_dialog_title = R.id.material_dialog_title;
        public static final int material_dialog_message = R.id.material_dialog_message;
        public static final int material_dialog_cancel = R.id.material_dialog_cancel;
        public static final int material_dialog_confirm = R.id.material_dialog_confirm;
        public static final int material_dialog_edit = R.id.material_dialog_edit;
    }
}
