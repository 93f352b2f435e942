/*
 * Holds the custom JPush message permission name as a constant in a nested class.
 */
package com.drararia.sy233;

public final class Permissions {

    /**
     * JPush Permissions
     */
    public static final class JPushPermissions {
        public static final String JPUSH_MESSAGE =
                "com.drararia.sy233.permission.JPUSH_MESSAGE";
    }
}
