/*
 * Application subclass that stores itself in a static field when constructed, for lookup through
 * getInstance.
 */
package com.studio.ptd.hangdrumvirtual;

import o3.BaseApplication;

public class MyApplication extends BaseApplication {

    private static MyApplication instance;

    public MyApplication() {
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }
}
