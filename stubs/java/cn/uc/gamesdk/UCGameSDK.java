package cn.uc.gamesdk;

import android.content.Context;

import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

/**
 * Stand-in for the UC game SDK (billing; not the real SDK, which is not rebuilt). pay() keeps the
 * PaymentInfo it was handed and answers unpaid: {@link #UNPAID} and no order. Only a test's own
 * call to {@link #setPaid(boolean)} makes it answer paid (0 and an order for the amount).
 */
public class UCGameSDK {
    /** The answer of a payment that was not made. */
    public static final int UNPAID = -500;
    private static final UCGameSDK sdk = new UCGameSDK();
    private boolean paid;
    private PaymentInfo lastPayment;
    private int orders;

    public static UCGameSDK defaultSDK() {
        return sdk;
    }

    public void pay(Context context, PaymentInfo info, UCCallbackListener<OrderInfo> listener)
            throws UCCallbackListenerNullException {
        if (listener == null) {
            throw new UCCallbackListenerNullException("pay listener is null");
        }
        lastPayment = info;
        if (paid) {
            // The order id comes from a local counter and the pay way is fixed at 0, whereas the
            // UC SDK's order comes from an actual payment.
            listener.callback(0, new OrderInfo("standin-" + (++orders), info.getAmount(), 0, "stand-in"));
        } else {
            listener.callback(UNPAID, null);
        }
    }

    /** For tests only: whether pay() answers paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** The PaymentInfo of the last pay() call, or null. */
    public PaymentInfo getLastPayment() {
        return lastPayment;
    }
}
