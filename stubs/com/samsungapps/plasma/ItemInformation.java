/*
 * Stand-in for an item of a second store's in-app purchase library (a store's billing). The app
 * only casts to it.
 */
package com.samsungapps.plasma;

public class ItemInformation {
}
