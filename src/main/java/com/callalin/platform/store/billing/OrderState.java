/*
 * Each order step implements process and moves the order on itself.
 */
package com.callalin.platform.store.billing;

abstract class OrderState {
    abstract void process(Order order);
}
