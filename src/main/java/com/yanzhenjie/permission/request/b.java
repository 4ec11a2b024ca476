package com.yanzhenjie.permission.request;

import com.yanzhenjie.permission.source.Source;

/**
 * Before API 23: requests that only check, since permissions are granted at install.
 */
class b implements f.a_2 {
    @Override
    public e a(Source source) {
        return new a_2(source);
    }
}
