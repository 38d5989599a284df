package cn.uc.gamesdk;

/**
 * Stand-in for the UC game SDK (billing; not the real SDK): thrown when a call gets no listener.
 */
public class UCCallbackListenerNullException extends Exception {
    public UCCallbackListenerNullException(String message) {
        super(message);
    }
}
