/*
 * Function started by start and stopped by stop, optionally within a millisecond timeout.
 */
package TorsaTix.skeleton.function;

public interface RunningFnInter extends FunctionInterface {
    void start();

    boolean stop();
    boolean stop(long timeoutMs);
}
