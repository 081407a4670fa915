/*
 * Holds one promotion code, its billing period and its active and default flags, mapped to JSON by
 * Gson through the SerializedName keys. It has plain getters and setters and a readable toString.
 */
package com.eh.shared.appmanager.promotions.model;

import com.google.gson.annotations.SerializedName;

public class PromoCode {
    @SerializedName("PromoCode")
    private String promoCode;
    @SerializedName("BillingPeriod")
    private BillingType billingPeriod;
    @SerializedName("IsActive")
    private boolean isActive;
    @SerializedName("IsDefault")
    private boolean isDefault;

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public BillingType getBillingType() {
        return billingPeriod;
    }

    public void setBillingType(BillingType billingType) {
        billingPeriod = billingType;
    }

    @Override
    public String toString() {
        // For example, a monthly code ABC that is active but not default prints as Promo:[MONTHLY
        // - ABC, active = true, default = false].
        return "Promo:[" + billingPeriod + " - " + promoCode + ", active = " + isActive +
                ", default = " + isDefault + "]";
    }
}
