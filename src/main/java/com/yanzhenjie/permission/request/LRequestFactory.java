package com.yanzhenjie.permission.request;

import com.yanzhenjie.permission.source.Source;

/**
 * Before API 23: requests that only check, since permissions are granted at install.
 */
class LRequestFactory implements RuntimeOption.PermissionRequestFactory {
    @Override
    public PermissionRequest create(Source source) {
        return new LRequest(source);
    }
}
