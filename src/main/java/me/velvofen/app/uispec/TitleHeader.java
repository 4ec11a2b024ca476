/*
 * A dialog header with a single title line. The title is set only when non-empty. With emphasized
 * on, the text is 16 dip bold in the title color; otherwise it is 14 dip regular in the secondary
 * color.
 */
package me.velvofen.app.uispec;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import me.velvofen.R;

public class TitleHeader extends DialogHeader {

    private String title;
    private TextView titleView;
    private boolean emphasized = false;

    public TitleHeader(Context context, String title, boolean emphasized) {
        super(context, R.layout.uipsecs_layout_family_dialog_title);
        this.title = title;
        this.emphasized = emphasized;

        bindViews();
    }

    private void bindViews() {

        titleView = (TextView) view.findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        TextPaint textPaint = titleView.getPaint();
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, emphasized ? 16 : 14);
        // contextRef is read right after construction, while the caller still holds the context.
        titleView.setTextColor(contextRef.get().getResources().getColor(emphasized ? R.color.uispecs_text_color_title : R.color
                .uispecs_text_color_title_second));
        textPaint.setFakeBoldText(emphasized);
    }
}
