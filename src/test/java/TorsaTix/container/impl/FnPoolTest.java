/*
 * Tests FnPool as a cache keyed by class. get creates one instance per class and returns it again;
 * remove and removeAll call syncClean on what they drop; the next get builds a new instance.
 * Counter counts the syncClean calls so the cleanup can be checked.
 */
package TorsaTix.container.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import TorsaTix.skeleton.function.FunctionInterface;
import TorsaTix.skeleton.function.UniteFn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class FnPoolTest {
    public static class Counter extends UniteFn {
        int cleaned;

        @Override
        protected JSONObject syncGetDataInRange(long timeRangeOfMS) {
            return new JSONObject();
        }

        @Override
        protected void syncClean() {
            cleaned++;
        }
    }

    public static class Other extends Counter {
    }

    @After
    public void tearDown() {
        FnPool.removeAll();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Class<FunctionInterface> fn(Class<?> klass) {
        // Raw cast so that a Counter class can be passed where remove expects a FunctionInterface
        // class.
        return (Class) klass;
    }

    @Test
    public void poolKeepsOneInstanceAndCleansWhatItDrops() {
        Counter c = FnPool.get(Counter.class);
        assertSame(c, FnPool.get(Counter.class));

        FnPool.remove(fn(Counter.class));
        assertEquals(1, c.cleaned);
        // Removing a class that is no longer pooled does nothing, so the count stays at 1.
        FnPool.remove(fn(Counter.class));
        assertEquals(1, c.cleaned);
        Counter fresh = FnPool.get(Counter.class);
        assertNotSame(c, fresh);

        Other o = FnPool.get(Other.class);
        FnPool.removeAll();
        assertEquals(1, fresh.cleaned);
        assertEquals(1, o.cleaned);
        assertNotSame(o, FnPool.get(Other.class));
    }

    public static class NoDefault extends Counter {
        public NoDefault(int x) {
        }
    }

    /**
     * get must report a class it cannot build with a public no-argument constructor as a
     * RuntimeException.
     */
    @Test(expected = RuntimeException.class)
    public void aFunctionWithoutPublicNoArgConstructorFails() {
        FnPool.get(NoDefault.class);
    }
}
