/*
 * Drives up to three cascading wheel columns. setData binds each WheelView found under the root
 * view to one list level and hides columns that have no data. When linkage is on, it also rebuilds
 * the lower columns whenever a higher one changes. options2Items is indexed by the first column's
 * position, and options3Items by the first two positions, so the nested lists must line up with
 * their parents. setData must run before setCurrentItems or getCurrentItems, because the wheel
 * fields are only assigned there.
 */
package me.velvofen.print;

import android.view.View;

import java.util.ArrayList;

import me.velvofen.R;

public class OptionsPicker {
    private ArrayList<String> options1Items;
    private ArrayList<ArrayList<String>> options2Items;
    private ArrayList<ArrayList<ArrayList<String>>> options3Items;

    private WheelView wheel1;
    private WheelView wheel2;
    private WheelView wheel3;
    private View rootView;

    /**
     * Base from which setData derives the wheel font size; it is read once per setData call, so it
     * must be set before that call.
     */
    public int textSizeBase;

    public OptionsPicker(View rootView) {
        super();
        this.rootView = rootView;
        setRootView(rootView);
    }

    /**
     * Positions go straight to the wheels in column order; the wheel fields exist only after
     * setData.
     */
    public void setCurrentItems(int option1, int option2, int option3) {
        wheel1.setCurrentItem(option1);
        wheel2.setCurrentItem(option2);
        wheel3.setCurrentItem(option3);
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public void setData(ArrayList<String> options1Items,
                        ArrayList<ArrayList<String>> options2Items,
                        ArrayList<ArrayList<ArrayList<String>>> options3Items, boolean linkage) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        // 列数越少，第一列的最大长度越大
        int len = this.options3Items == null ? 16 : 8;
        // With only the first list the label limit is 24; with two lists it is 16; with all three
        // it is 8.
        int maxLength = this.options2Items == null ? 24 : len;

        // Integer division runs first, so the base is truncated to hundreds: a base of 1080 gives
        // 1080 / 100 = 10, then 10 * 3 = 30; any base under 100 gives 0.
        int textSize = this.textSizeBase / 100 * 3;

        wheel1 = (WheelView) rootView.findViewById(R.id.options1);
        wheel1.textSize = textSize; // 设置字体大小
        ArrayWheelAdapter<String> adapter1 = new ArrayWheelAdapter<String>(this.options1Items, maxLength);
        wheel1.setAdapter(adapter1);
        // The first column starts at 0, so the lower columns built below from index 0 match it.
        wheel1.setCurrentItem(0);

        wheel2 = (WheelView) rootView.findViewById(R.id.options2);
        wheel2.textSize = textSize;// 设置字体大小

        if (this.options2Items != null) {
            // The second column starts with the children of the first entry, matching wheel1 at 0.
            ArrayWheelAdapter<String> adapter2 = new ArrayWheelAdapter<String>(this.options2Items.get(0));
            wheel2.setAdapter(adapter2);
        }

        // wheel1 was just set to 0, so this also puts wheel2 at 0.
        wheel2.setCurrentItem(wheel1.getCurrentItem());

        wheel3 = (WheelView) rootView.findViewById(R.id.options3);
        wheel3.textSize = textSize;// 设置字体大小

        if (this.options3Items != null) {
            // The third column starts with the children of entry [0][0].
            ArrayWheelAdapter<String> adapter3 = new ArrayWheelAdapter<String>(this.options3Items.get(0).get(0));
            wheel3.setAdapter(adapter3);
        }
        wheel3.setCurrentItem(wheel3.getCurrentItem());

        // A column without data is hidden, but its wheel is still assigned, so getCurrentItems
        // reads it anyway.
        if (this.options2Items == null) {
            wheel2.setVisibility(View.GONE);
        }
        if (this.options3Items == null) {
            wheel3.setVisibility(View.GONE);
        }

        // 第一列变化时刷新第二、三列
        OnWheelChangedListener wheelListener1 = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                // Column two is rebuilt and reset to 0 before column three, because the
                // third-column lookup below reads wheel2's position.
                if (OptionsPicker.this.options2Items != null) {
                    ArrayWheelAdapter<String> adapter2 = new ArrayWheelAdapter<String>(OptionsPicker.this.options2Items.get(wheel1.getCurrentItem()));
                    wheel2.setAdapter(adapter2);
                    wheel2.setCurrentItem(0);
                }
                if (OptionsPicker.this.options3Items != null) {
                    // Example: wheel1 moved to 2 gives options3Items.get(2).get(0), since wheel2
                    // was just reset to 0.
                    ArrayWheelAdapter<String> adapter3 = new ArrayWheelAdapter<String>(OptionsPicker.this.options3Items.get(wheel1.getCurrentItem()).get(wheel2.getCurrentItem()));
                    wheel3.setAdapter(adapter3);
                    wheel3.setCurrentItem(0);
                }
            }
        };
        // 第二列变化时刷新第三列
        OnWheelChangedListener wheelListener2 = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (OptionsPicker.this.options3Items != null) {
                    // Both current positions select the list, so the third column shows the
                    // children of the pair now displayed.
                    ArrayWheelAdapter<String> adapter3 = new ArrayWheelAdapter<String>(OptionsPicker.this.options3Items.get(wheel1.getCurrentItem()).get(wheel2.getCurrentItem()));
                    wheel3.setAdapter(adapter3);
                    wheel3.setCurrentItem(0);
                }
            }
        };


        // Listeners are attached only when linkage is on and the lower level exists; without
        // linkage, each column keeps the list built above for index 0.
        if (options2Items != null && linkage) {
            wheel1.addChangingListener(wheelListener1);
        }
        if (options3Items != null && linkage) {
            wheel2.addChangingListener(wheelListener2);
        }

    }

    /**
     * Returns a fresh array in column order; hidden columns still report their wheel position.
     */
    public int[] getCurrentItems() {
        int[] currentItems = new int[3];
        currentItems[0] = wheel1.getCurrentItem();
        currentItems[1] = wheel2.getCurrentItem();
        currentItems[2] = wheel3.getCurrentItem();
        return currentItems;
    }
}
