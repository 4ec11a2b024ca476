/*
 * Inflates district_picker into a full-width popup with a white background. It wraps the popup's
 * views in an OptionsPicker that holds the wheels. setData and setCurrentItems pass straight
 * through to that picker. onClick reads the selected indexes only for the submit button and only
 * when a listener is set; either button dismisses the popup.
 */
package me.velvofen.print;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;

import me.velvofen.R;

/**
 * Bottom popup with three linked wheels for province, city and area. Confirming reports the three
 * selected indexes to the listener; cancelling only closes the popup.
 */
public class DistrictPicker extends PopupWindow implements View.OnClickListener {

    public interface DistrictSelectListener {
        void onDistrictSelected(int province, int city, int area);
    }

    private OptionsPicker optionsPicker;
    /**
     * Null until setListener is called. Without a listener, submit just closes the popup.
     */
    private DistrictSelectListener listener;

    public DistrictPicker(Context context) {
        super(context);
        View rootView = LayoutInflater.from(context).inflate(R.layout.district_picker, null);
        rootView.findViewById(R.id.btn_submit).setOnClickListener(this);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        optionsPicker = new OptionsPicker(rootView);
        // The wheels' text size follows the screen height.
        optionsPicker.textSizeBase = context.getResources().getDisplayMetrics().heightPixels;
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Together with the background drawable, focusable and outside-touchable settings let a
        // touch outside the popup close it without reaching the listener.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setListener(DistrictSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The lists are nested by index: cities.get(p) belongs to province p, and areas.get(p).get(c)
     * to city c of that province. linkage is handed to OptionsPicker as is.
     */
    public void setData(ArrayList<String> provinces, ArrayList<ArrayList<String>> cities,
                        ArrayList<ArrayList<ArrayList<String>>> areas, boolean linkage) {
        optionsPicker.setData(provinces, cities, areas, linkage);
    }

    public void setCurrentItems(int province, int city, int area) {
        optionsPicker.setCurrentItems(province, city, area);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit && listener != null) {
            int[] items = optionsPicker.getCurrentItems();
            // The three indexes go out in the listener's parameter order: province, city, area.
            // They index into the lists given to setData.
            listener.onDistrictSelected(items[0], items[1], items[2]);
        }
        dismiss();
    }
}
