package com.drararia.sy233.home.transaction;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.AppTestSupport;

/** For the trade tests: a receiver for the callbacks of the trade calls. */
public final class TradeTestSupport {

    private TradeTestSupport() {
    }

    /** Receives the "ok" and "fail" callbacks of the calls it is given as their tag. */
    public static class Receiver {
        private volatile Object[] ok;
        private volatile Object[] fail;

        public Receiver() {
            CallbackManager.getInstance().register(this);
        }

        @CallbackMethad(id = "ok")
        private void onOk(Object... args) {
            ok = args;
        }

        @CallbackMethad(id = "fail")
        private void onFail(Object... args) {
            fail = args;
        }

        /** Waits for the reply and gives the success arguments; fails on an error reply. */
        public Object[] values() {
            AppTestSupport.waitUntil(() -> ok != null || fail != null);
            Object[] got = ok;
            Object[] failed = fail;
            ok = null;
            fail = null;
            if (got == null) {
                throw new AssertionError("error reply " + failed[0] + " " + failed[1]);
            }
            return got;
        }

        /** Waits for the reply and gives its first success value. */
        @SuppressWarnings("unchecked")
        public <T> T value() {
            return (T) values()[0];
        }

        /** Waits for the reply and gives the error (code, message); fails on a success reply. */
        public Object[] error() {
            AppTestSupport.waitUntil(() -> ok != null || fail != null);
            Object[] failed = fail;
            ok = null;
            fail = null;
            if (failed == null) {
                throw new AssertionError("expected an error reply");
            }
            return failed;
        }

        public void release() {
            CallbackManager.getInstance().unregister(this);
        }
    }
}
