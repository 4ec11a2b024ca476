package com.yanzhenjie.permission.request;

import com.yanzhenjie.permission.source.Source;

/**
 * From API 23 on: requests that prompt through PermissionActivity.
 */
class MRequestFactory implements RuntimeOption.PermissionRequestFactory {
    @Override
    public PermissionRequest create(Source source) {
        return new MRequest(source);
    }
}
