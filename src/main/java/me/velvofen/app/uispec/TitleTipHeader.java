/*
 * A dialog header with a title and a tip below it. The title gets the same emphasized or plain
 * styling as the single-title header. The tip is left unstyled and only passes on the justify
 * setting when its view is an AlignTextVIew.
 */
package me.velvofen.app.uispec;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import me.velvofen.R;

public class TitleTipHeader extends DialogHeader {

    private String title;
    private String tip;

    private TextView titleView;
    private TextView tipView;
    private boolean emphasized = false;
    private boolean tipOnLeft = true;

    /**
     * Sets tipOnLeft to true by default, which lets long tips be justified.
     */
    public TitleTipHeader(Context context, String title, String tip, boolean emphasized) {
        this(context, title, tip, emphasized, true);
    }

    public TitleTipHeader(Context context, String title, String tip, boolean emphasized, boolean tipOnLeft) {
        super(context, R.layout.uipsecs_layout_family_dialog_title_and_tip);
        this.title = title;
        this.tip = tip;
        this.emphasized = emphasized;
        this.tipOnLeft = tipOnLeft;
        bindViews();
    }

    private void bindViews() {

        titleView = (TextView) view.findViewById(R.id.tv_title);
        tipView = (TextView) view.findViewById(R.id.tv_tip);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(tip)) {
            // The justify flag is passed only for a non-empty tip, and only when the layout's tip
            // view is the justifying TextView; any other TextView just gets the text.
            if (tipView instanceof AlignTextVIew) {
                ((AlignTextVIew) tipView).setIsOnLeft(tipOnLeft);
            }
            tipView.setText(tip);
        }

        TextPaint textPaint = titleView.getPaint();
        if (emphasized) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleView.setTextColor(contextRef.get().getResources().getColor(R.color
                    .uispecs_text_color_title));
            textPaint.setFakeBoldText(true);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            titleView.setTextColor(contextRef.get().getResources().getColor(R.color
                    .uispecs_text_color_title_second));
            textPaint.setFakeBoldText(false);
        }
    }
}
