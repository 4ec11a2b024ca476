/*
 * A title section with a heading, a tip line and an optional divider. The constructors chain with
 * defaults of left alignment and no divider. initView runs from the constructor only after every
 * field is set, so the styling always sees the caller's values.
 */
package com.tuya.smart.jsbridge.uispec.dialog;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.tuya.smart.jsbridge.R;
import com.tuya.smart.jsbridge.uispec.AlignTextVIew;

public class TitleAndTipManager extends ITitleManager {
    /**
     * These field defaults are always overwritten by the full constructor.
     */
    private boolean isOnLeft=true;
    private String title;
    private String tip;
    private boolean bold;
    private boolean hasLine=false;
    private TextView mTvTitle;
    private TextView mTvTip;
    private View mViewLine;
    public  TitleAndTipManager(Context context,String title,String tip,boolean bold){
        this(context, title, tip, bold, true);
    }
    public  TitleAndTipManager(Context context,String title,String tip,boolean bold,boolean isOnLeft){
        this(context, title, tip, bold, isOnLeft,false);
    }

    public  TitleAndTipManager(Context context,String title,String tip,boolean bold,boolean isOnLeft, boolean hasLine){
        super(context, R.layout.uipsecs_layout_family_dialog_title_and_tip);
        this.title=title;
        this.tip=tip;
        this.bold=bold;
        this.isOnLeft=isOnLeft;
        this.hasLine=hasLine;
        initView();
    }

    private void initView(){
        mTvTitle = (TextView) mContentView.findViewById(R.id.tv_title);
        mTvTip = (TextView)mContentView.findViewById(R.id.tv_tip);
        mViewLine = mContentView.findViewById(R.id.view_line);
        // The divider is only switched on here; when hasLine is false it keeps the visibility from
        // the layout.
        if(hasLine){
            mViewLine.setVisibility(View.VISIBLE);
        }
        // A null or empty title or tip leaves whatever text the layout already holds.
        if(!TextUtils.isEmpty(title)){
            mTvTitle.setText(title);
        }
        if(!TextUtils.isEmpty(tip)){
            // Alignment is applied only when the tip is non-empty and its view is an
            // AlignTextVIew.
            if(mTvTip instanceof AlignTextVIew) ((AlignTextVIew) mTvTip).setIsOnLeft(isOnLeft);
            mTvTip.setText(tip);
        }
        TextPaint tp= mTvTitle.getPaint();
        // Both branches set size, color and fake bold explicitly: bold gives 16 dip in the title
        // color, otherwise 14 dip in the secondary color.
        if(bold){
            mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            // The context is read through the weak reference during construction, when the caller
            // still holds it.
            mTvTitle.setTextColor(activityWeakReference.get().getResources().getColor(R.color.uispecs_text_color_title));
            tp.setFakeBoldText(true);
        }else{
            mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            mTvTitle.setTextColor(activityWeakReference.get().getResources().getColor(R.color.uispecs_text_color_title_second));
            tp.setFakeBoldText(false);
        }

    }



}
