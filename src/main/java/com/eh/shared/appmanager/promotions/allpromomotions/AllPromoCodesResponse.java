package com.eh.shared.appmanager.promotions.allpromomotions;

import com.eh.shared.appmanager.promotions.model.PromoCode;
import com.eh.shared.appmanager.services.BaseServiceResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of the all-active-promo-codes service: the product's promo codes in "PromoCodes".
 */
public class AllPromoCodesResponse extends BaseServiceResponse {

    @SerializedName("PromoCodes")
    private List<PromoCode> promoCodes;

    public List<PromoCode> getPromoCodes() {
        return promoCodes;
    }
}
