package com.telronor.smart.calories;

/**
 * The state of an order as the store reports it. The ordinal is the store's code and is what
 * AppDatabase stores.
 */
public enum PurchaseState {
    PURCHASED,
    CANCELED,
    REFUNDED;

    /**
     * A code outside the known range is read as CANCELED, so it never counts as a purchase.
     */
    public static PurchaseState fromCode(int code) {
        PurchaseState[] values = PurchaseState.values();
        if (code < 0 || code >= values.length) {
            return CANCELED;
        }
        return values[code];
    }
}
