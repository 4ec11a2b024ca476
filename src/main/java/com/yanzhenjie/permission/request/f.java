package com.yanzhenjie.permission.request;

import android.os.Build;

import com.yanzhenjie.permission.Request;
import com.yanzhenjie.permission.request.activity.ActivityRequestHandler;
import com.yanzhenjie.permission.source.Source;

public class f {
    // Runtime permission requests need API 23 or higher.
    private static final a_2 a = (Build.VERSION.SDK_INT >= 23 ? new d() : new b());
    private Source b;

    public f(Source source) {
        this.b = source;
    }

    public e permission(String... permissions) {
        // Each call creates a new request from the shared factory for this source.
        return a.a(this.b).a(permissions);
    }

    public Request setting() {
        return new ActivityRequestHandler(this.b);
    }

    public interface a_2 {
        e a(Source source);
    }
}
