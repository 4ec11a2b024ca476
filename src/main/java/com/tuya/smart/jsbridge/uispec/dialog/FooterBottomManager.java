/*
 * A footer with a single text button. Clicking it calls the listener's onConfirm and dismisses the
 * dialog only if that returns true. The shorter constructors chain to the full one with defaults
 * of bold text, the title color and size 16. The full constructor styles the button right after
 * the base class has inflated the layout.
 */
package com.tuya.smart.jsbridge.uispec.dialog;

import android.content.Context;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.tuya.smart.jsbridge.R;

public class FooterBottomManager extends IFooterManager {
    private int txtColor;
    private float txtSize;
    private String confirm;
    private boolean isBold;

    public  FooterBottomManager(Context context, String confirm, BooleanConfirmAndCancelListener listener){
        // Defaults: bold, uispecs_text_color_title and 16.
        this(context, confirm, true, context.getResources().getColor(R.color.uispecs_text_color_title), 16, listener);
    }
    public  FooterBottomManager(Context context, String confirm, boolean isBold, BooleanConfirmAndCancelListener listener){
        this(context, confirm, isBold, context.getResources().getColor(R.color.uispecs_text_color_title), 16, listener);
    }

    public  FooterBottomManager(Context context, String confirm, boolean isBold, int txtColor, float txtSize, BooleanConfirmAndCancelListener listener){
        super(context, R.layout.uipsecs_layout_family_dialog_footer_bottom, listener);
        this.confirm = confirm;
        this.isBold = isBold;
        this.txtColor = txtColor;
        this.txtSize =txtSize;
        initView();
    }

    private void initView(){
        TextView tv = (TextView) mContentView.findViewById(R.id.tv);
        tv.setTextColor(txtColor);

        // The one-argument setTextSize interprets the value as scaled pixels (sp).
        tv.setTextSize(txtSize);
        TextPaint tp= tv.getPaint();
        if (isBold){
            // Fake bold thickens strokes on the paint rather than changing the typeface; with
            // isBold false the paint is left untouched.
            tp.setFakeBoldText(true);
        }
        tv.setText(confirm);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Short-circuit order: onConfirm receives an empty string and runs only when a
                // listener exists. Dismissal then needs a true result and a dialog set through
                // getContentView. Clearing mDialog means later clicks still call onConfirm but no
                // longer dismiss anything.
                if(mListener!= null &&  mListener.onConfirm("") && mDialog!=null){
                    mDialog.dismiss();
                    mDialog=null;
                }
            }
        });
    }
}
