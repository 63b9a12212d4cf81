package com.melnovio.libra.ptqotd;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * One-time setup run before each request: a process-wide cookie store, so that the endpoints'
 * cookies carry over between requests.
 */
final class RequestSetup {

    static synchronized void init() {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }
}
