package cn.uc.gamesdk;

/**
 * Stand-in for the UC game SDK (billing; not the real SDK): the result listener of a call.
 */
public interface UCCallbackListener<T> {
    void callback(int statusCode, T data);
}
