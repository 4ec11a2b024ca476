// Stand-in for the Tuya hybrid container's error page view, which is not served: only the members this tree
// calls. It holds the error content with its reload button, under the ids the container looks up.
package com.tuya.smart.jsbridge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tuya.smart.jsbridge.R;

public class WebErrorView extends FrameLayout {

    public WebErrorView(Context context) {
        this(context, null);
    }

    public WebErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setId(R.id.error_content_ly);
        content.setGravity(Gravity.CENTER);
        TextView reload = new TextView(context);
        reload.setId(R.id.reload_tv);
        reload.setText(R.string.tuyaHybrid_reload);
        content.addView(reload);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
