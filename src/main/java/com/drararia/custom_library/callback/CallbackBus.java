package com.drararia.custom_library.callback;

/**
 * The same callback registry as {@link CallbackManager}, under the name some screens use.
 */
public class CallbackBus {

    public static CallbackManager getInstance() {
        return CallbackManager.getInstance();
    }
}
