/*
 * Hook that receives a chain and a response and may return a follow-up Request2; NONE always
 * returns null.
 */
package app.http;

import android.support.annotation.Nullable;

import java.io.IOException;

public interface Interceptor {

    Interceptor NONE = new Interceptor() {

        @Override
        public Request2 intercept(Chain chain, Response response) {
            return null;
        }
    };

    @Nullable
    public Request2 intercept(Chain chain, Response response) throws IOException;
}
