package com.yanzhenjie.permission;

import com.yanzhenjie.permission.request.f;
import com.yanzhenjie.permission.source.Source;

public class Options {
    private Source source;

    Options(Source source) {
        this.source = source;
    }

    public f runtime() {
        return new f(source);
    }
}
