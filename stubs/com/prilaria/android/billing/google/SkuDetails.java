// Stand-in for the Google Play in-app billing (v3) SkuDetails: a product's store price, title and
// description. The IabHelper stand-in has no store, so it never hands one out.
package com.prilaria.android.billing.google;

public class SkuDetails {
    private final String mPrice;
    private final String mTitle;
    private final String mDescription;

    SkuDetails(String price, String title, String description) {
        mPrice = price;
        mTitle = title;
        mDescription = description;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
