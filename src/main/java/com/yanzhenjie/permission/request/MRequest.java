package com.yanzhenjie.permission.request;

import android.content.Context;
import android.util.Log;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.PermissionActivity;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.checker.DoubleChecker;
import com.yanzhenjie.permission.checker.PermissionChecker;
import com.yanzhenjie.permission.checker.StandardChecker;
import com.yanzhenjie.permission.source.Source;
import com.yanzhenjie.permission.util.DelayedPoster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Full request flow: check, optional rationale, PermissionActivity, then a recheck with a second
 * checker before the callbacks run.
 */
class MRequest implements PermissionActivity.RequestListener, PermissionRequest, RequestExecutor {
    private static final DelayedPoster POSTER = new DelayedPoster();
    private static final PermissionChecker STANDARD_CHECKER = new StandardChecker();
    private static final PermissionChecker DOUBLE_CHECKER = new DoubleChecker();
    private Action<List<String>> granted;
    private Action<List<String>> denied;
    private Rationale<List<String>> rationale = new Rationale<List<String>>() {
        @Override
        public void showRationale(Context context, List<String> list, RequestExecutor executor) {
            executor.execute();
        }
    };
    private Source source;
    private String[] permissions;
    private String[] deniedPermissions;

    MRequest(Source source) {
        this.source = source;
    }

    /**
     * Keeps the permissions that the given checker rejects.
     */
    private static List<String> getDeniedPermissions(PermissionChecker checker, Source source,
                                                     String... permissions) {
        List<String> arrayList = new ArrayList(1);
        for (String str : permissions) {
            if (!checker.hasPermission(source.getContext(), str)) {
                arrayList.add(str);
            }
        }
        return arrayList;
    }

    /**
     * Keeps the permissions for which source.shouldShowRationale returns true. Only these go to the
     * rationale step.
     */
    private static List<String> getRationalePermissions(Source source, String... permissions) {
        List<String> arrayList = new ArrayList(1);
        for (String str : permissions) {
            if (source.shouldShowRationale(str)) {
                arrayList.add(str);
            }
        }
        return arrayList;
    }

    private void callbackFailed(List<String> list) {
        if (this.denied != null) {
            this.denied.onAction(list);
        }
    }

    /**
     * The final decision uses DOUBLE_CHECKER, not the checker used in start.
     */
    private void dispatchCallback() {
        List denied = getDeniedPermissions(DOUBLE_CHECKER, this.source, this.permissions);
        if (denied.isEmpty()) {
            callbackSucceed();
        } else {
            callbackFailed(denied);
        }
    }

    private void callbackSucceed() {
        if (this.granted != null) {
            List asList = Arrays.asList(this.permissions);
            try {
                this.granted.onAction(asList);
            } catch (Exception ex) {
                // A throwing granted callback is logged and then reported as denied with the full
                // list.
                Log.e("AndPermission", "Please check the onGranted() method body for bugs.", ex);
                if (this.denied != null) {
                    this.denied.onAction(asList);
                }
            }
        }
    }

    @Override
    public PermissionRequest onGranted(Action<List<String>> callback) {
        this.granted = callback;
        return this;
    }

    @Override
    public PermissionRequest permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Called after PermissionActivity returns. The recheck runs as a runnable posted with a
     * delay of 100L, not inline.
     */
    @Override
    public void onRequestCallback() {
        POSTER.postDelayed(new Runnable() {
            @Override
            public void run() {
                MRequest.this.dispatchCallback();
            }
        }, 100L);
    }

    @Override
    public PermissionRequest onDenied(Action<List<String>> callback) {
        this.denied = callback;
        return this;
    }

    /**
     * Uses deniedPermissions, which only start sets, so this must not run before start. The default
     * rationale calls it directly.
     */
    @Override
    public void execute() {
        PermissionActivity.requestPermission(this.source.getContext(), this.deniedPermissions, this);
    }

    @Override
    public void start() {
        // Permissions that STANDARD_CHECKER already accepts are left out of the request.
        List denied = getDeniedPermissions(STANDARD_CHECKER, this.source, this.permissions);
        this.deniedPermissions = (String[]) denied.toArray(new String[denied.size()]);
        if (this.deniedPermissions.length > 0) {
            denied = getRationalePermissions(this.source, this.deniedPermissions);
            // The rationale decides whether to continue. By default it calls execute() at once.
            if (denied.size() > 0) {
                this.rationale.showRationale(this.source.getContext(), denied, this);
                return;
            } else {
                execute();
                return;
            }
        }
        // With nothing to request, it goes straight to the DOUBLE_CHECKER recheck without
        // PermissionActivity.
        dispatchCallback();
    }
}
