/*
 * Robolectric tests for the heartbeat storage. One test drives the storage through a
 * ComponentRuntime built from d_2.b() and asks f_2 about tags. The other calls
 * HeartBeatInfoStorage directly with chosen timestamps. Before each test, a hook clears the cached
 * singleton by reflection, so each test gets storage made from its own application context.
 */
package com.google.firebase.l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context context = RuntimeEnvironment.getApplication();

    /** The storage is one per process; each test gets the one of its own application. */
    @Before
    public void forgetStorage() throws ReflectiveOperationException {
        // Reflection is needed because the field is private and static. Without this reset, a test
        // would reuse the instance created in an earlier test.
        Field instance = HeartBeatInfoStorage.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void runtimeGivesHeartbeatsThatAreDueOncePerDay() {
        // Runnable::run runs events on the calling thread. The runtime holds only a Context
        // component and the components from d_2.b().
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(context, Context.class), d_2.b());
        f_2 heartbeat = runtime.get(f_2.class);
        // The test expects COMBINED on the first request for a tag and NONE when the same tag
        // repeats at once. For a new tag it expects SDK, after the global heartbeat has already
        // been used.
        assertEquals(f_2.a.COMBINED, heartbeat.a("fire-core"));
        assertEquals(f_2.a.NONE, heartbeat.a("fire-core"));
        assertEquals(f_2.a.SDK, heartbeat.a("fire-installations"));
    }

    @Test
    public void storageCountsADayFromTheStoredTimePerTagAndGlobally() {
        HeartBeatInfoStorage storage = HeartBeatInfoStorage.getInstance(context);
        long t = 1_000_000L;
        // Worked example: at t + DAY - 1 the difference is one millisecond short of
        // ONE_DAY_MILLIS, so the result is false and t stays stored. At t + DAY the difference
        // equals ONE_DAY_MILLIS, which is not below it, so the result is true and t + DAY is
        // stored. The repeat at t + DAY then has a difference of 0 and returns false.
        assertTrue(storage.shouldSendSdkHeartBeat("fire-core", t));
        assertFalse(storage.shouldSendSdkHeartBeat("fire-core", t + DAY - 1));
        assertTrue(storage.shouldSendSdkHeartBeat("fire-core", t + DAY));
        assertFalse(storage.shouldSendSdkHeartBeat("fire-core", t + DAY));

        // The global entry is stored under its own key, separate from fire-core, so its first call
        // returns true even though fire-core already has a stored time.
        assertTrue(storage.shouldSendGlobalHeartBeat(t));
        assertFalse(storage.shouldSendGlobalHeartBeat(t + 1));
        assertTrue(storage.shouldSendGlobalHeartBeat(t + DAY));
    }
}
