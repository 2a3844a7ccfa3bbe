// Stand-in for the billing SDK's market signature check: keeps request nonces, but cannot verify a market signature, so it returns no purchases.
package com.belvaren.sdk.monetization.googleinapp;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;

public final class SecurityNonces {

    private static final SecureRandom random = new SecureRandom();

    private static final HashSet<Long> nonces = new HashSet<Long>();

    public static synchronized long generateNonce() {
        long nonce = random.nextLong();
        nonces.add(nonce);
        return nonce;
    }

    public static synchronized void removeNonce(long nonce) {
        nonces.remove(nonce);
    }

    /** Verifies nothing: no purchase is accepted. */
    public static ArrayList parseSignedData(String signedData, String signature) {
        return null;
    }
}
