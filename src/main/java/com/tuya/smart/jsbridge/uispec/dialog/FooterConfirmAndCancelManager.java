/*
 * Fills the footer layout's two text views with the given labels and makes each button ask the
 * listener before it closes anything. The constructor stores the labels before it calls initView,
 * because initView reads them. Both handlers pass an empty string to the listener.
 */
package com.tuya.smart.jsbridge.uispec.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tuya.smart.jsbridge.R;

/**
 * Footer with a cancel and a confirm button. A click reports to onCancel or onConfirm, and the
 * dialog is dismissed only when that returns true.
 */
public class FooterConfirmAndCancelManager extends IFooterManager {
    private String confirm;
    private String cancel;

    public  FooterConfirmAndCancelManager(Context context, String confirm, String cancel, BooleanConfirmAndCancelListener listener){
        super(context, R.layout.uipsecs_layout_family_dialog_footer_confirm_and_cancel, listener);
        this.confirm = confirm;
        this.cancel = cancel;
        initView();
    }

    private void initView(){
        TextView tvConfirm = (TextView) mContentView.findViewById(R.id.tv_confirm);
        TextView tvCancel = (TextView) mContentView.findViewById(R.id.tv_cancel);
        tvConfirm.setText(confirm);
        tvCancel.setText(cancel);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run left to right: with no listener nothing happens, the listener's
                // answer decides whether to dismiss, and a null mDialog means there is no dialog
                // to close.
                if(mListener!= null &&  mListener.onConfirm("") && mDialog!=null){
                    mDialog.dismiss();
                    // Clearing mDialog means a later click still reaches the listener but does not
                    // dismiss a second time.
                    mDialog=null;
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!= null &&  mListener.onCancel("") && mDialog!=null){
                    mDialog.dismiss();
                    mDialog=null;
                }
            }
        });
    }
}
