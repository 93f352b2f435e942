package wxpay;

import android.os.Messenger;

/** Makes the client of a connected pay service. */
public class MessengerClientFactory {

    public static MessengerClient create(Messenger service) {
        return new MessengerClient(service);
    }
}
