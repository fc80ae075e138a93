/*
 * Carries one order's fields as plain public values. The constructor stores its six arguments as
 * given and checks none of them.
 */
package com.telronor.smart.calories;

/**
 * One order out of the store's signed purchase data.
 */
class PurchaseData {
    public String notificationId;
    public PurchaseState purchaseState;
    public String productId;
    public String orderId;
    public long purchaseTime;
    public String developerPayload;

    /**
     * The parameter order puts purchaseState before notificationId, which differs from the field
     * order, so callers must follow this signature.
     */
    public PurchaseData(PurchaseState purchaseState, String notificationId, String productId,
            String orderId, long purchaseTime, String developerPayload) {
        this.purchaseState = purchaseState;
        this.notificationId = notificationId;
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }
}
