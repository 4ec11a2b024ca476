/*
 * A title-only section: it sets the heading text when it is non-empty and styles it from the bold
 * flag.
 */
package com.tuya.smart.jsbridge.uispec.dialog;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.tuya.smart.jsbridge.R;

public class TitleManager extends ITitleManager {
    private String title;
    private boolean bold;
    private TextView mTvTitle;

    public  TitleManager(Context context,String title,boolean bold){
        super(context, R.layout.uipsecs_layout_family_dialog_title);
        this.title=title;
        this.bold=bold;
        initView();
    }

    private void initView(){
        mTvTitle = (TextView) mContentView.findViewById(R.id.tv_title);
        if(!TextUtils.isEmpty(title)){
            mTvTitle.setText(title);
        }
        TextPaint tp= mTvTitle.getPaint();
        // A single flag drives the size, color and fake bold: true gives 16 dip in the title color
        // with bold strokes, false gives 14 dip in the secondary color without them.
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bold?16f:14f);
        mTvTitle.setTextColor(activityWeakReference.get().getResources().getColor(bold?R.color.uispecs_text_color_title:R.color.uispecs_text_color_title_second));
        tp.setFakeBoldText(bold);

    }
}
