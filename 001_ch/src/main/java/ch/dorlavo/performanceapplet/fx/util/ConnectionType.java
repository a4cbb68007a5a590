/*
 * A fixed set of four connection kinds, declared in this order.
 */
package ch.dorlavo.performanceapplet.fx.util;

public enum ConnectionType {
    DEFAULT, WIFI, SAT, SAT_WIFI
}
