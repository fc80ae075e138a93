/*
 * Stand-in for a purchased item of a second store's in-app purchase library (a store's
 * billing). Its members are the ones TasksActivity calls: a() the item id (AppDatabase's
 * productId), f() the purchase id (AppDatabase's orderId), g() the purchase date.
 */
package com.samsungapps.plasma;

import java.util.Date;

public class PurchasedItemInformation {
    private final String itemId;
    private final String purchaseId;
    private final Date purchaseDate;

    public PurchasedItemInformation(String itemId, String purchaseId, Date purchaseDate) {
        this.itemId = itemId;
        this.purchaseId = purchaseId;
        this.purchaseDate = purchaseDate;
    }

    /** The item id. */
    public String a() {
        return itemId;
    }

    /** The purchase id. */
    public String f() {
        return purchaseId;
    }

    /** The purchase date, or null. */
    public Date g() {
        return purchaseDate;
    }
}
