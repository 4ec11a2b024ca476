package com.yanzhenjie.permission.source;

import android.content.Context;
import android.content.Intent;

/**
 * What a permission request runs in: its context, a way to start a screen for a result, and the
 * system's advice on showing a rationale.
 */
public abstract class Source {
    public abstract Context getContext();

    public abstract void startIntentForResult(Intent intent, int requestCode);

    public abstract boolean shouldShowRationale(String permission);
}
