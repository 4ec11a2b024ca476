package com.yanzhenjie.permission.request;

import android.os.Build;

import com.yanzhenjie.permission.f_2;

public class f {
    // Runtime permission requests need API 23 or higher.
    private static final a_2 a = (Build.VERSION.SDK_INT >= 23 ? new d() : new b());
    private com.yanzhenjie.permission.e.b b;

    public f(com.yanzhenjie.permission.e.b source) {
        this.b = source;
    }

    public e a(String... permissions) {
        // Each call creates a new request from the shared factory for this source.
        return a.a(this.b).a(permissions);
    }

    public f_2 a() {
        return new com.yanzhenjie.permission.d.a.a_2(this.b);
    }

    public interface a_2 {
        e a(com.yanzhenjie.permission.e.b source);
    }
}
