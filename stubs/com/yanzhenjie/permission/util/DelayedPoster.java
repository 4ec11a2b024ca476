// Stand-in for AndPermission's main-thread poster (com.yanzhenjie.permission.util.DelayedPoster,
// of which the tree holds no file): runs posted work on the main looper, postDelayed included.
package com.yanzhenjie.permission.util;

import android.os.Handler;
import android.os.Looper;

public class DelayedPoster extends Handler {
    public DelayedPoster() {
        super(Looper.getMainLooper());
    }
}
