package com.daltedex.dialer.commercial;

import java.util.HashMap;
import java.util.Map;

/**
 * The control results the ad server hands out, by key. None are held until the server sends them.
 */
public class Controller {
    private static final Controller sInst = new Controller();

    private final Map<String, String> mResults = new HashMap<>();

    public static Controller getInst() {
        return sInst;
    }

    public String getResult(String key) {
        return mResults.get(key);
    }
}
