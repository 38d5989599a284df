/*
 * Single callback with no arguments, so an implementation receives neither the Throwable nor the
 * thread.
 */
package com.testin.agent;

/**
 * 应用的回调：CrashHandler 上报完未捕获的异常后调用它（代替原来的默认处理器）。
 */
public interface TestinUncaughtExceptionHandler {

    void testinUncaughtException();

}
