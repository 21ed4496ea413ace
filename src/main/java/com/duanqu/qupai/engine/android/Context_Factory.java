/*
 * Wraps one Context given at construction and hands back that same instance from every get() call;
 * create() is a static shorthand for the constructor.
 */
package com.duanqu.qupai.engine.android;

import android.content.Context;

import dagger.a.a;

public class Context_Factory implements a<Context> {

    private final Context context;

    public Context_Factory(Context context) {
        assert context != null;
        this.context = context;
    }

    public static a<Context> create(Context context) {
        return new Context_Factory(context);
    }

    @Override
    public Context get() {
        return context;
    }
}
