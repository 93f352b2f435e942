package network;

import app.account.AccountManager;
import app.http.HttpClient2;

/**
 * The app's HTTP client as the start-up code and the data manager see it: it shares the client
 * of {@link HttpClient2}, and learns at start the account that requests log in again with when
 * the server reports an expired login.
 */
public class HttpClient {

    private static HttpClient instance;
    private AccountManager accountManager;

    private HttpClient() {
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void init(AccountManager accountManager) {
        this.accountManager = accountManager;
    }
}
