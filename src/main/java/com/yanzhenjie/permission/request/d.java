package com.yanzhenjie.permission.request;

import com.yanzhenjie.permission.source.Source;

/**
 * From API 23 on: requests that prompt through PermissionActivity.
 */
class d implements f.a_2 {
    @Override
    public e a(Source source) {
        return new c(source);
    }
}
