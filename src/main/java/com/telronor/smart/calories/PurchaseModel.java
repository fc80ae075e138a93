/*
 * Lists three purchase kinds: managed, unmanaged and subscription items.
 */
package com.telronor.smart.calories;

enum PurchaseModel {
    MANAGED,
    UNMANAGED,
    SUBSCRIPTION
}
