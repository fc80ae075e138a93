/*
 * Stand-in for the listener of a second store's in-app purchase library (a store's
 * billing). Its four callbacks are the ones TasksActivity overrides, written from that caller.
 */
package com.samsungapps.plasma;

import java.util.ArrayList;

public interface PlasmaListener {

    /** The item list answer: error code 0 and a list of ItemInformation. */
    void a(int requestId, int errorCode, ArrayList itemList);

    /** The purchased items answer: error code 0 and a list of PurchasedItemInformation. */
    void b(int requestId, int errorCode, ArrayList purchasedItemList);

    /** The purchase ticket answer. */
    void a(int requestId, int errorCode, PurchaseTicket ticket);

    /** The purchase answer: error code 0 and the item bought. */
    void a(int requestId, int errorCode, PurchasedItemInformation purchasedItem);
}
