/*
 * Checks permissions without prompting. start runs each stored permission through CHECKER, then
 * hands either the full requested list to the granted action or only the failing ones to the
 * denied action. The setters store state and return this for chaining, and either callback may be
 * left unset. For example, permission(A, B) with only A failing sends [A] to denied and never
 * calls granted.
 */
package com.yanzhenjie.permission.request;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.checker.PermissionChecker;
import com.yanzhenjie.permission.checker.StrictChecker;
import com.yanzhenjie.permission.source.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class LRequest implements PermissionRequest {
    private static final PermissionChecker CHECKER = new StrictChecker();
    private Action<List<String>> granted;
    private Action<List<String>> denied;
    private Source source;
    private String[] permissions;

    LRequest(Source source) {
        this.source = source;
    }

    /**
     * Returns the permissions that CHECKER rejects, in the given order. It is empty when all
     * pass.
     */
    private static List<String> getDeniedPermissions(Source source, String... permissions) {
        List<String> arrayList = new ArrayList(1);
        for (String str : permissions) {
            if (!CHECKER.hasPermission(source.getContext(), str)) {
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

    private void callbackSucceed() {
        if (this.granted == null) {
            return;
        }
        // This list is a fixed-size view backed by the stored array, so a granted action that adds
        // or removes entries throws.
        List asList = Arrays.asList(this.permissions);
        // If the granted action throws, the same full list goes to denied instead. With no denied
        // action, the exception is dropped silently.
        try {
            this.granted.onAction(asList);
        } catch (Exception ex) {
            if (this.denied != null) {
                this.denied.onAction(asList);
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

    @Override
    public PermissionRequest onDenied(Action<List<String>> callback) {
        this.denied = callback;
        return this;
    }

    /**
     * permission() must be called before this, since permissions is read without a null check.
     */
    @Override
    public void start() {
        List denied = getDeniedPermissions(this.source, this.permissions);
        if (denied.isEmpty()) {
            callbackSucceed();
        } else {
            callbackFailed(denied);
        }
    }
}
