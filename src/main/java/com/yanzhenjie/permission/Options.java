/*
 * Holds the Source from AndPermission.with and gives it to a new RuntimeOption on each runtime
 * call.
 */
package com.yanzhenjie.permission;

import com.yanzhenjie.permission.request.RuntimeOption;
import com.yanzhenjie.permission.source.Source;

public class Options {
    private Source source;

    Options(Source source) {
        this.source = source;
    }

    public RuntimeOption runtime() {
        return new RuntimeOption(source);
    }
}
