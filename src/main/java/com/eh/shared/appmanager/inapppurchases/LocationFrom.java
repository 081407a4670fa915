/*
 * Six constants with no fields or methods attached.
 */
package com.eh.shared.appmanager.inapppurchases;

public enum LocationFrom {
    MUSCLE, FLEVEL, UPSELL, FPLAN, MPLAN, COMMUNITY
}
