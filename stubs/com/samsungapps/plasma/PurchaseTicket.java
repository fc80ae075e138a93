/*
 * Stand-in for the purchase ticket of a second store's in-app purchase library (a store's
 * billing). The app calls none of its members.
 */
package com.samsungapps.plasma;

public class PurchaseTicket {
}
