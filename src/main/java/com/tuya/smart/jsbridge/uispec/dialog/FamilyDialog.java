/*
 * Assembles a dialog from an optional title view and an optional footer view inside a shared
 * inflated layout, then shows it as a CustomDialog either centered or pinned to the bottom.
 * Options come from the nested Builder, which writes straight into a single FamilyDialog instance;
 * build() hands back that same instance. Each show(Context) call inflates a fresh layout and
 * dialog from the current options. The footer manager receives the dialog through
 * getContentView(dialog) so its button can dismiss it. show returns null instead of a dialog when
 * the given activity is already finishing.
 */
package com.tuya.smart.jsbridge.uispec.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tuya.smart.jsbridge.R;

public class FamilyDialog {
    protected ITitleManager mTitleManager;
    protected IFooterManager mFooterManager;
    /**
     * Chooses bottom gravity and animation and the bottom width rules in setDialogSize; it is also
     * passed inverted to setIsCenter.
     */
    protected boolean isBottom=false;
    /**
     * Applied via setCanceledOnTouchOutside; the default false keeps the dialog open on taps
     * outside it.
     */
    protected boolean cancleAble=false;

    /**
     * Applied via setCancelable; the default true lets the back key cancel the dialog.
     */
    protected boolean backCancelAble=true;

    /**
     * Picks the background drawable and, for bottom dialogs, a width 30 dp short of the screen
     * plus a 15 dp bottom margin.
     */
    protected boolean hasSpace=true;
    /**
     * Height in pixels; only values above zero replace the layout height, so the default -1 keeps
     * the inflated height.
     */
    protected int fixedHeight=-1;


    /**
     * Reads the layout params that setContentView gave the root view, so it must run after that
     * call; a root inflated with a null parent has none, and the cast would then yield null. The
     * last two parameters are not read.
     */
    private void setDialogSize(View view, LinearLayout contentLayout, LinearLayout footerLayout){
        LinearLayout.MarginLayoutParams layoutParams;
        if(isBottom){
            layoutParams = (LinearLayout.MarginLayoutParams) view.getLayoutParams();

            if(hasSpace) {
                // Example: with a display width of 1080 px and 30 dp converting to 90 px, the
                // dialog is 990 px wide.
                layoutParams.width = Utils.getScreenDispalyWidth(view.getContext()) - Utils.convertDpToPixel(view.getContext(), 30);
                layoutParams.bottomMargin= Utils.convertDpToPixel(view.getContext(), 15);
            }else{
                layoutParams.width = Utils.getScreenDispalyWidth(view.getContext());
            }

            // isBottom is already true in this branch, so the minimum height drops to zero only
            // when hasSpace is false.
            if(!hasSpace&&isBottom){
                view.setMinimumHeight(0);
            }
            if(fixedHeight>0){
                layoutParams.height = fixedHeight;
            }
        }else{
            layoutParams = (LinearLayout.MarginLayoutParams) view.getLayoutParams();
            if(fixedHeight>0){
                layoutParams.height = fixedHeight;
            }
        }
        view.setLayoutParams(layoutParams);
    }
    public CustomDialog show(Context context){
        // Callers must handle null: a finishing activity gets no dialog and nothing is inflated.
        if(context instanceof Activity&&((Activity) context).isFinishing()) return null;
        CustomDialog dialog = new CustomDialog(context, R.style.FamilyDialog);


        View view = View.inflate(context, R.layout.uipsecs_layout_family_dialog, null);

        LinearLayout titleLayout= (LinearLayout) view.findViewById(R.id.ll_title);

        LinearLayout contentLayout= (LinearLayout) view.findViewById(R.id.ll_content);


        LinearLayout footerLayout= (LinearLayout) view.findViewById(R.id.ll_footer);

        // addView gives the title view default params from the LinearLayout, so getLayoutParams is
        // non-null when its height is set to MATCH_PARENT.
        if(mTitleManager!=null){
            View titleView = mTitleManager.getContentView();
            titleLayout.addView(titleView);
            ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            titleView.setLayoutParams(layoutParams);
        }else{
            titleLayout.setVisibility(View.GONE);
        }

        if(mFooterManager!=null){
            // Passing the dialog here is what lets the footer dismiss it later.
            footerLayout.addView(mFooterManager.getContentView(dialog));
        }else{
            footerLayout.setVisibility(View.GONE);
        }

        view.setBackgroundResource(hasSpace? R.drawable.uispecs_bg_dialog_center:R.drawable.uispecs_bg_dialog_no_space);


        dialog.setContentView(view);

        // Must follow setContentView, because the sizing needs layout params that only exist once
        // the view is attached.
        setDialogSize(view, contentLayout, titleLayout);

        if(isBottom){
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setWindowAnimations(R.style.dialogBottomAnimation);
        }else{
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setWindowAnimations(R.style.dialogCenterAnimation);

        }
        // A centered dialog skips the navigation-bar hiding in CustomDialog.show().
        dialog.setIsCenter(!isBottom);

        dialog.show();
        // Set after show(); the flags still govern every later touch and back press.
        dialog.setCanceledOnTouchOutside(cancleAble);
        dialog.setCancelable(backCancelAble);
        return dialog;
    }

    /**
     * create() pairs a new Builder with a fresh FamilyDialog, and each setter writes into it and
     * returns the same builder for chaining.
     */
    public static class Builder{
        private FamilyDialog mFamilyDialogUtils;

        public static Builder create(){
            FamilyDialog mFamilyDialogUtils = new FamilyDialog();
            Builder builder=new Builder();
            builder.init(mFamilyDialogUtils);
            return builder;
        }
         private void init(FamilyDialog mFamilyDialogUtils){
            this.mFamilyDialogUtils=mFamilyDialogUtils;
        }

        public Builder BackCancelBuild(Boolean boo){
            // The Boolean argument is auto-unboxed, so passing null throws NullPointerException;
            // the same holds for CancelBuild and isFromBottom.
            mFamilyDialogUtils.backCancelAble = boo;
            return Builder.this;
        }

        public Builder CancelBuild(Boolean boo){
            mFamilyDialogUtils.cancleAble = boo;
            return  Builder.this;
        }

        public Builder FooterBuild(IFooterManager iFooterManager){
            mFamilyDialogUtils.mFooterManager = iFooterManager;
            return Builder.this;
        }

        public Builder TitleBuild(ITitleManager iTitleManager){
            mFamilyDialogUtils.mTitleManager = iTitleManager;
            return Builder.this;
        }

        public FamilyDialog build(){
           // Returns the instance the builder keeps editing, so later builder calls still change
           // it and affect later show() calls.
           return this.mFamilyDialogUtils;
        }

        public Builder hasSpace(boolean hasSpace){
            mFamilyDialogUtils.hasSpace = hasSpace;
            return Builder.this;
        }

        public Builder isFromBottom(Boolean boo){
            mFamilyDialogUtils.isBottom = boo;
            return Builder.this;
        }

        public Builder setFixedHeight(int height){
            mFamilyDialogUtils.fixedHeight = height;
            return Builder.this;
        }

    }

}
