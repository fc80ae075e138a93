package com.telronor.smart.calories;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Makes the nonces sent with purchase information requests and checks the store's signed
 * purchase data: the signature must verify against the app's public key and the nonce must be
 * one this app sent.
 */
class NonceGenerator {
    private static final SecureRandom random = new SecureRandom();
    private static final HashSet<Long> knownNonces = new HashSet<Long>();

    /**
     * The app's public key for the store's signatures. The app holds none, so no signature
     * verifies and no purchase is accepted.
     */
    private static final PublicKey PUBLIC_KEY = null;

    public static long generateNonce() {
        long nonce = random.nextLong();
        synchronized (knownNonces) {
            knownNonces.add(nonce);
        }
        return nonce;
    }

    public static void removeNonce(long nonce) {
        synchronized (knownNonces) {
            knownNonces.remove(nonce);
        }
    }

    public static boolean isNonceKnown(long nonce) {
        synchronized (knownNonces) {
            return knownNonces.contains(nonce);
        }
    }

    /**
     * Returns the orders of the signed data, or null when the signature does not verify, the
     * nonce is unknown or the data cannot be read.
     */
    public static ArrayList<PurchaseData> verifyPurchase(String signedData, String signature) {
        if (signedData == null) {
            Log.e("NonceGenerator", "data is null");
            return null;
        }
        if (!verifySignature(PUBLIC_KEY, signedData, signature)) {
            Log.w("NonceGenerator", "signature does not match data");
            return null;
        }

        JSONObject jObject;
        JSONArray jTransactionsArray = null;
        long nonce;
        try {
            jObject = new JSONObject(signedData);
            nonce = jObject.optLong("nonce");
            jTransactionsArray = jObject.optJSONArray("orders");
        } catch (JSONException e) {
            return null;
        }

        if (!isNonceKnown(nonce)) {
            Log.w("NonceGenerator", "Nonce not found: " + nonce);
            return null;
        }

        ArrayList<PurchaseData> purchases = new ArrayList<PurchaseData>();
        try {
            int numTransactions = (jTransactionsArray == null) ? 0 : jTransactionsArray.length();
            for (int i = 0; i < numTransactions; i++) {
                JSONObject jElement = jTransactionsArray.getJSONObject(i);
                PurchaseState purchaseState = PurchaseState.fromCode(jElement.getInt("purchaseState"));
                String productId = jElement.getString("productId");
                long purchaseTime = jElement.getLong("purchaseTime");
                String orderId = jElement.optString("orderId", "");
                String notifyId = null;
                if (jElement.has("notificationId")) {
                    notifyId = jElement.getString("notificationId");
                }
                String developerPayload = jElement.optString("developerPayload", null);
                purchases.add(new PurchaseData(purchaseState, notifyId, productId, orderId,
                        purchaseTime, developerPayload));
            }
        } catch (JSONException e) {
            Log.e("NonceGenerator", "JSON exception: ", e);
            return null;
        }
        removeNonce(nonce);
        return purchases;
    }

    /**
     * SHA1withRSA over the signed data, the signature given in Base64. Without a key nothing
     * verifies.
     */
    private static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        if (publicKey == null || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e("NonceGenerator", "signature check failed", e);
            return false;
        }
    }
}
