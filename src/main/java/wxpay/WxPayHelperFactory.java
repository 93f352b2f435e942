package wxpay;

/** Makes the connection to the cashier app for one listener. */
public class WxPayHelperFactory {

    public static WxPayHelper create(WxPayListener listener) {
        return new WxPayHelper(listener);
    }
}
