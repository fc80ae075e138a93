/*
 * Stand-in for the store object of a second store's in-app purchase library (a store's billing).
 * The app only declares a field of this type and never creates one.
 */
package com.samsungapps.plasma;

public class Plasma {
}
