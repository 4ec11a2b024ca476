package com.yanzhenjie.permission.request;

import com.yanzhenjie.permission.a.l;
import com.yanzhenjie.permission.a.v;
import com.yanzhenjie.permission.source.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Request that only checks permissions and never prompts. It reports them to the granted or denied
 * callback right away.
 */
class a_2 implements e {
    private static final l a = new v();
    private com.yanzhenjie.permission.a_2<List<String>> d;
    private com.yanzhenjie.permission.a_2<List<String>> e;
    private Source b;
    private String[] c;

    a_2(Source source) {
        this.b = source;
    }

    /**
     * Returns the permissions that checker a rejects, in the given order. It is empty when all
     * pass.
     */
    private static List<String> a(Source source, String... permissions) {
        List<String> arrayList = new ArrayList(1);
        for (String str : permissions) {
            if (!a.a(source.getContext(), str)) {
                arrayList.add(str);
            }
        }
        return arrayList;
    }

    private void a(List<String> list) {
        if (this.e != null) {
            this.e.a(list);
        }
    }

    /**
     * If the granted callback throws, the denied callback gets the full list instead.
     */
    private void b() {
        if (this.d == null) {
            return;
        }
        List asList = Arrays.asList(this.c);
        try {
            this.d.a(asList);
        } catch (Exception ex) {
            if (this.e != null) {
                this.e.a(asList);
            }
        }
    }

    @Override
    public e onGranted(com.yanzhenjie.permission.a_2<List<String>> callback) {
        this.d = callback;
        return this;
    }

    @Override
    public e a(String... permissions) {
        this.c = permissions;
        return this;
    }

    @Override
    public e onDenied(com.yanzhenjie.permission.a_2<List<String>> callback) {
        this.e = callback;
        return this;
    }

    /**
     * setPermissions must be called before this, since c is read without a null check.
     */
    @Override
    public void start() {
        List denied = a(this.b, this.c);
        if (denied.isEmpty()) {
            b();
        } else {
            a(denied);
        }
    }
}
