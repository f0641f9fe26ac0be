/*
 * Decides which heartbeat kind is due for an SDK name by asking a storage object two questions at
 * one shared timestamp: is the SDK heartbeat due, and is the global heartbeat due. It also
 * publishes itself as the f_2 component. The Context constructor wraps the storage provider in
 * Lazy and builds a thread pool of at most one thread, which may shrink to zero after 30 idle
 * seconds.
 */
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
    private static final ThreadFactory THREAD_FACTORY = HeartBeatThreadFactory.getInstance();
    private com.google.firebase.inject.Provider<HeartBeatInfoStorage> storageProvider;
    private final Executor backgroundExecutor;

    /**
     * Takes storage, consumers and executor directly; the Context constructor below delegates here
     * with its defaults.
     */
    d_2(com.google.firebase.inject.Provider<HeartBeatInfoStorage> storageProvider, Set<e_2> consumers, Executor executor) {
        this.storageProvider = storageProvider;
        this.backgroundExecutor = executor;
    }

    d_2(Context context, Set<e_2> consumers) {
        this(new Lazy(HeartBeatStorageProvider.of(context)), consumers, new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue(), THREAD_FACTORY));
    }

    /**
     * Needs a Context and the set of all e_2 components; HeartBeatInfoFactory builds the instance
     * from them.
     */
    public static com.google.firebase.components.Component<f_2> b() {
        com.google.firebase.components.Component.Builder<f_2> builder = com.google.firebase.components.Component.builder(f_2.class);
        builder.add(Dependency.required(Context.class));
        builder.add(Dependency.setOf(e_2.class));
        builder.factory(HeartBeatInfoFactory.getInstance());
        return builder.build();
    }

    @Override
    public f_2.a a(String sdkName) {
        // One timestamp feeds both checks so that they judge the same moment.
        long currentTimeMillis = System.currentTimeMillis();
        boolean sdkDue = this.storageProvider.get().shouldSendSdkHeartBeat(sdkName, currentTimeMillis);
        boolean globalDue = this.storageProvider.get().shouldSendGlobalHeartBeat(currentTimeMillis);
        // Both flags true gives COMBINED, only global gives GLOBAL, only SDK gives SDK, and
        // neither gives NONE.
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
