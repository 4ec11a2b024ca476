/*
 * Picks how runtime permission requests run, once, when the class loads: from API 23 on, each
 * request prompts through an MRequest, and before that an LRequest only checks. Both are bound to
 * this option's source, and setting() returns an ActivityRequestHandler on that same source.
 */
package com.yanzhenjie.permission.request;

import android.os.Build;

import com.yanzhenjie.permission.Request;
import com.yanzhenjie.permission.request.activity.ActivityRequestHandler;
import com.yanzhenjie.permission.source.Source;

public class RuntimeOption {
    // Runtime permission requests need API 23 or higher.
    private static final PermissionRequestFactory FACTORY =
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? new MRequestFactory() : new LRequestFactory());
    private Source source;

    public RuntimeOption(Source source) {
        this.source = source;
    }

    /**
     * Each call builds a new request, so separate requests share no callbacks or permissions.
     */
    public PermissionRequest permission(String... permissions) {
        return FACTORY.create(this.source).permission(permissions);
    }

    public Request setting() {
        return new ActivityRequestHandler(this.source);
    }

    public interface PermissionRequestFactory {
        PermissionRequest create(Source source);
    }
}
