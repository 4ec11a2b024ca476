/*
 * Provides a slide-in panel with a horizontal list of fill choices, built from resource arrays as
 * all colors followed by all bitmaps, plus cancel and done buttons. showShader makes the panel
 * visible, slides it in and selects the list item that matches the given data. hideWithAnimation
 * slides the panel out and hides it when the slide ends. The status field tracks hidden, in
 * transition and shown across these animations so callers can read it through getStatus. One
 * choose listener is shared with the adapter, and a separate click listener reads this panel's
 * fields to report a cancel or a confirmation.
 */
package me.velvofen.quatrain.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import me.velvofen.R;
import me.velvofen.quatrain.adapter.ShaderAdapter;
import me.velvofen.quatrain.model.ShaderData;
import me.velvofen.quatrain.model.ShaderType;

public class QuatrainShaderLayout extends RelativeLayout {
    public QuatrainShaderLayout(Context context) {
        super(context);
        initView();
    }

    public QuatrainShaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    ShaderAdapter adapter;
    int status = 2; // 0 => in transition, 1 => shown, 2 => hidden
    int selectedIndex = 0; // the default index
    OnShaderChooseListener shaderChooseListener = null;

    /**
     * inflate the layout
     * inflate the view
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the layout's children directly to it,
        // which lets the findViewById calls below find them.
        inflater.inflate(R.layout.layout_quatrain_shader, this);
        // This works because field initializers run before the constructor body calls initView, so
        // clickListener is already set here.
        findViewById(R.id.id_quatrain_selector_cancel).setOnClickListener(clickListener);
        findViewById(R.id.id_quatrain_selector_done).setOnClickListener(clickListener);
        recyclerView = (RecyclerView)findViewById(R.id.shader_recyclerView);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the full list only once, and the order of that list fixes the
        // indexes that selectedIndex refers to.
        adapter = new ShaderAdapter(getContext(), getContentAdapterData());
        recyclerView.setAdapter(adapter);
    }

    private View.OnClickListener clickListener = new QuatrainShaderLayoutClickListener(QuatrainShaderLayout.this);

    /**
     * initialize the content data for the shader view
     */
    private List<ShaderData> getContentAdapterData() {
        List<ShaderData> data = new ArrayList<>();
        // load shader colors
        int[] trainColors = getContext().getResources().getIntArray(R.array.train_shader_colors);
        String[] shaderColorNames = getContext().getResources().getStringArray(R.array.train_shader_color_names);
        // Names are read by the same index, so the names array must be at least as long as the
        // colors array.
        for (int i = 0; i < trainColors.length; i++) {
            ShaderData colorData = new ShaderData(trainColors[i], -1, ShaderType.COLOR);
            colorData.setName(shaderColorNames[i]);
            data.add(colorData);
        }
        // add shader resource data
        String[] bitmapNames = getContext().getResources().getStringArray(R.array.train_shader_color_names);
        // The typed array is recycled once the loop below has read every entry.
        TypedArray resIds = getContext().getResources().obtainTypedArray(R.array.train_bitmaps);
        // Bitmap entries come after all the colors, so their index is shifted by the number of
        // colors. For example, with 8 colors the first bitmap is at index 8.
        for (int i = 0; i < resIds.length(); i++) {
            // Falls back to quatrain_pattern_a when an entry holds no resource id.
            ShaderData bitmapData = new ShaderData(resIds.getResourceId(i, R.drawable.quatrain_pattern_a),
                    -1, ShaderType.BITMAP);
            bitmapData.setName(bitmapNames[i]);
            data.add(bitmapData);
        }

        resIds.recycle();
        return data;
    }

    public void hideWithAnimation() {
        // status becomes 2 and the view becomes INVISIBLE only when the slide ends, so a caller
        // checking mid-animation sees 0.
        status = 0; // in transition
        Animation slideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_300);
        startAnimation(slideOutAnimation);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                status = 2;
                setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void showShader(ShaderData shaderData) {
        // The view is made visible before the slide starts so that the slide-in animation is
        // drawn.
        setVisibility(View.VISIBLE);
        status = 0;
        Animation slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_300);
        startAnimation(slideInAnimation);
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                status = 1;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // select the item according to the shaderData
        selectedIndex = adapter.indexOf(shaderData);
        // Data that is not in the list falls back to the first item, index 0.
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        Log.d("hehe", "show " + shaderData + " index " + selectedIndex);
        // selectedIndex keeps the index chosen when the panel opens, and the cancel handler
        // compares it with the adapter's selection at the moment cancel is pressed.
        adapter.setSelectedIndex(selectedIndex);
        recyclerView.scrollToPosition(selectedIndex);
    }

    public void confirmSelection() {
        if (shaderChooseListener != null) {
            // Reports the item at selectedIndex, which only showShader sets, and not whatever the
            // adapter currently marks as selected.
            shaderChooseListener.onShaderChosen(adapter.getShaderAt(selectedIndex));
        }
    }

    public int getStatus() {
        return status;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event, not just a release, is consumed and reported as a click, so touches
        // never reach the views behind the panel.
        performClick();
        return true;
    }

    public void setOnShaderChooseListener(OnShaderChooseListener listener) {
        shaderChooseListener = listener;
        // The same listener is also passed to the adapter.
        adapter.setOnShaderChooseListener(listener);
    }
}
