/*
 * Checks three things about a scoped provider: it runs its delegate once, it keeps even a null
 * result, and a delegate that calls its own provider may only return what the inner call produced.
 */
package app.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import javax.inject.Provider;

import org.junit.Test;

/** A scoped provider asks its delegate once and keeps the answer. */
public class ScopedProviderTest {

    @Test
    public void delegateRunsOnceAndItsResultIsCachedNullToo() {
        int[] calls = {0};
        Provider objects = ScopedProvider.of(() -> { calls[0]++; return new Object(); });
        assertSame(objects.get(), objects.get());
        Provider nulls = ScopedProvider.of(() -> { calls[0]++; return null; });
        assertNull(nulls.get());
        assertNull(nulls.get());
        // One run per provider: the second get on each, the null one included, reused the kept
        // value.
        assertEquals(2, calls[0]);
    }

    @Test
    public void recursiveCallMustAgree() {
        Object same = new Object();
        Provider[] agreeing = {null};
        int[] depth = {0};
        agreeing[0] = ScopedProvider.of(() -> depth[0]++ == 0 ? agreeing[0].get() : same);
        assertSame(same, agreeing[0].get());

        int[] n = {0};
        Provider[] other = {null};
        // The first run wraps the inner call's result in a new array, so the outer and inner
        // results differ.
        other[0] = ScopedProvider.of(() -> n[0]++ == 0 ? new Object[]{other[0].get()} : new Object());
        try {
            other[0].get();
            fail("another result from a recursive call must throw");
        } catch (IllegalStateException expected) {
        }
    }
}
