/*
 * Robolectric tests for the user agent string. Each test builds a fresh ComponentRuntime from the
 * given library components plus a Context and the component from c.b(), then reads i.a(). Entries
 * are compared as sets, or against both orders, because the versions come from a set with no fixed
 * order.
 */
package com.google.firebase.o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserAgentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String userAgent(Component<?>... libraries) {
        // Copies the libraries into an array two slots longer and fills the last two slots. With
        // zero libraries the runtime still gets its Context and c.b().
        Component<?>[] components = Arrays.copyOf(libraries, libraries.length + 2);
        components[libraries.length] = Component.of(context, Context.class);
        components[libraries.length + 1] = c.b();
        return new ComponentRuntime(Runnable::run, Collections.emptyList(), components).get(i.class).a();
    }

    @Test
    public void listsEveryRegisteredLibraryWithItsVersion() {
        String agent = userAgent(
                h.a("fire-core", "20.0.0"),
                h.b("fire-android", ctx -> String.valueOf(ctx.getApplicationInfo().targetSdkVersion)),
                h.a("kotlin", e_2.a()));
        assertEquals(new HashSet<>(Arrays.asList("fire-core/20.0.0", "fire-android/34", "kotlin/1.9.24")),
                new HashSet<>(Arrays.asList(agent.split(" "))));
    }

    @Test
    public void formatsNoneOneOrSeveralEntries() {
        // Expected formats: no libraries give an empty string, one library gives no separator, and
        // two libraries are joined by a single space in either order.
        assertEquals("", userAgent());
        assertEquals("x/1", userAgent(h.a("x", "1")));
        String two = userAgent(h.a("x", "1"), h.a("y", "2"));
        assertTrue(two.equals("x/1 y/2") || two.equals("y/2 x/1"));
    }
}
