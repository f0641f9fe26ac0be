package com.google.firebase.l;

import android.content.Context;

import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class d_2 implements f_2 {
    private static final ThreadFactory c_3 = c.a();
    private com.google.firebase.inject.Provider<g_2> a_4;
    private final Executor b_3;

    d_2(com.google.firebase.inject.Provider<g_2> storageProvider, Set<e_2> set, Executor executor) {
        this.a_4 = storageProvider;
        this.b_3 = executor;
    }

    d_2(Context context, Set<e_2> set) {
        // At most one worker thread, so tasks run one at a time in queue order. With zero core
        // threads the worker ends after 30 idle seconds. The queue is unbounded, so submissions
        // are never rejected.
        this(new Lazy(com.google.firebase.l.a.a(context)), set, new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue(), c_3));
    }

    /**
     * Needs a Context and the set of all e_2 components; b.b() builds the instance from them.
     */
    public static com.google.firebase.components.Component<f_2> b() {
        com.google.firebase.components.Component.Builder<f_2> builder = com.google.firebase.components.Component.builder(f_2.class);
        builder.add(Dependency.required(Context.class));
        builder.add(Dependency.setOf(e_2.class));
        builder.factory(b.b());
        return builder.build();
    }

    @Override
    public f_2.a a(String sdkName) {
        // One timestamp is read so both checks use the same instant.
        long currentTimeMillis = System.currentTimeMillis();
        boolean sdkDue = this.a_4.get().d(sdkName, currentTimeMillis);
        boolean globalDue = this.a_4.get().c(currentTimeMillis);
        // Both due gives COMBINED; otherwise GLOBAL takes precedence over SDK.
        if (sdkDue && globalDue) {
            return f_2.a.COMBINED;
        }
        if (globalDue) {
            return f_2.a.GLOBAL;
        }
        if (sdkDue) {
            return f_2.a.SDK;
        }
        return f_2.a.NONE;
    }
}
