package com.yanzhenjie.permission.request;

import android.content.Context;
import android.util.Log;

import com.yanzhenjie.permission.PermissionActivity;
import com.yanzhenjie.permission.a.i;
import com.yanzhenjie.permission.a.l;
import com.yanzhenjie.permission.a.s;
import com.yanzhenjie.permission.d_2;
import com.yanzhenjie.permission.e_2;
import com.yanzhenjie.permission.source.Source;
import com.yanzhenjie.permission.util.DelayedPoster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Full request flow: check, optional rationale, PermissionActivity, then a recheck with a second
 * checker before the callbacks run.
 */
class c implements PermissionActivity.a_2, e, e_2 {
    private static final DelayedPoster a = new DelayedPoster();
    private static final l b = new s();
    private static final l c_3 = new i();
    private com.yanzhenjie.permission.a_2<List<String>> g;
    private com.yanzhenjie.permission.a_2<List<String>> h;
    private d_2<List<String>> f = new d_2<List<String>>() {
        @Override
        public void a(Context context, List<String> list, e_2 executor) {
            executor.b();
        }
    };
    private Source d;
    private String[] e;
    private String[] i;

    c(Source source) {
        this.d = source;
    }

    /**
     * Keeps the permissions that the given checker rejects.
     */
    private static List<String> a(l checker, Source source, String... permissions) {
        List<String> arrayList = new ArrayList(1);
        for (String str : permissions) {
            if (!checker.a(source.getContext(), str)) {
                arrayList.add(str);
            }
        }
        return arrayList;
    }

    /**
     * Keeps the permissions for which source.a returns true. Only these go to the rationale step.
     */
    private static List<String> a(Source source, String... permissions) {
        List<String> arrayList = new ArrayList(1);
        for (String str : permissions) {
            if (source.shouldShowRationale(str)) {
                arrayList.add(str);
            }
        }
        return arrayList;
    }

    private void a(List<String> list) {
        if (this.h != null) {
            this.h.a(list);
        }
    }

    /**
     * The final decision uses checker c_3, not the checker used in start.
     */
    private void c() {
        List denied = a(c_3, this.d, this.e);
        if (denied.isEmpty()) {
            d();
        } else {
            a(denied);
        }
    }

    private void d() {
        if (this.g != null) {
            List asList = Arrays.asList(this.e);
            try {
                this.g.a(asList);
            } catch (Exception ex) {
                // A throwing granted callback is logged and then reported as denied with the full
                // list.
                Log.e("AndPermission", "Please check the onGranted() method body for bugs.", ex);
                if (this.h != null) {
                    this.h.a(asList);
                }
            }
        }
    }

    @Override
    public e onGranted(com.yanzhenjie.permission.a_2<List<String>> callback) {
        this.g = callback;
        return this;
    }

    @Override
    public e a(String... permissions) {
        this.e = permissions;
        return this;
    }

    /**
     * Called after PermissionActivity returns. The recheck runs as a runnable passed to a with
     * 100L, not inline.
     */
    @Override
    public void a() {
        a.postDelayed(new Runnable() {
            @Override
            public void run() {
                c.this.c();
            }
        }, 100L);
    }

    @Override
    public e onDenied(com.yanzhenjie.permission.a_2<List<String>> callback) {
        this.h = callback;
        return this;
    }

    /**
     * Uses i, which only start sets, so this must not run before start. The default rationale
     * calls it directly.
     */
    @Override
    public void b() {
        PermissionActivity.a(this.d.getContext(), this.i, this);
    }

    @Override
    public void start() {
        // Permissions that checker b already accepts are left out of the request.
        List denied = a(b, this.d, this.e);
        this.i = (String[]) denied.toArray(new String[denied.size()]);
        if (this.i.length > 0) {
            denied = a(this.d, this.i);
            // The rationale decides whether to continue. By default it calls b() at once.
            if (denied.size() > 0) {
                this.f.a(this.d.getContext(), denied, this);
                return;
            } else {
                b();
                return;
            }
        }
        // With nothing to request, it goes straight to the c_3 recheck without PermissionActivity.
        c();
    }
}
