/*
 * Keeps one shared instance per function class in a static concurrent map. Instances are created
 * lazily through the public no-argument constructor. get builds an instance on first request under
 * a class-wide lock and returns the same object on every later request. remove and removeAll take
 * instances out and run their cleanup hooks: clean for stateful or isolate kinds, and stop for
 * running ones.
 */
package TorsaTix.container.impl;

import TorsaTix.skeleton.function.FunctionInterface;
import TorsaTix.skeleton.function.IsolateFnInter;
import TorsaTix.skeleton.function.RunningFnInter;
import TorsaTix.skeleton.function.StatefulFnInter;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FnPool {


    private static Map<Class<FunctionInterface>, FunctionInterface> pool = new ConcurrentHashMap<Class<FunctionInterface>, FunctionInterface>();


    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> klass) {
        // Double-checked creation: the unlocked check is the fast path, and the second check
        // inside the lock stops two threads from both constructing an instance.
        if (!pool.containsKey(klass)) {
            synchronized (FnPool.class) {
                if (!pool.containsKey(klass)) {
                    try {
                        // Any reflection failure is wrapped in a RuntimeException and nothing is
                        // stored. This includes a class that has no public no-argument constructor
                        // or that does not implement FunctionInterface.
                        T obj = klass.getConstructor().newInstance();
                        pool.put((Class<FunctionInterface>) (Class<?>) klass, (FunctionInterface) obj);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return (T) pool.get(klass);
    }


    public static synchronized void remove(Class<FunctionInterface> klass) {
        if (pool.containsKey(klass)) {
            FunctionInterface target = pool.remove(klass);
            // An instance that implements several of these interfaces gets every matching hook, in
            // this order: stateful clean, isolate clean, then stop.
            if (target instanceof StatefulFnInter) {
                ((StatefulFnInter) target).clean();
            }
            if (target instanceof IsolateFnInter) {
                ((IsolateFnInter) target).clean();
            }
            if (target instanceof RunningFnInter) {
                ((RunningFnInter) target).stop();
            }
        }
    }


    public static synchronized void removeAll() {
        Collection<FunctionInterface> fns = pool.values();
        for (FunctionInterface fn : fns) {
            if (fn instanceof StatefulFnInter) {
                ((StatefulFnInter) fn).clean();
            }
            if (fn instanceof IsolateFnInter) {
                ((IsolateFnInter) fn).clean();
            }
            if (fn instanceof RunningFnInter) {
                ((RunningFnInter) fn).stop();
            }
        }
        // The map is cleared only after every hook has run, so each instance is cleaned exactly
        // once per call.
        pool.clear();
    }

}
