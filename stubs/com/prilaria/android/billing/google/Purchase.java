// Stand-in for the Google Play in-app billing (v3) Purchase. Only the IabHelper stand-in builds
// one, and only when a test has switched it to paid; it carries no store signature.
package com.prilaria.android.billing.google;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Purchase {
    String mItemType;
    String mOriginalJson;
    String mSignature = "";
    private final String mSku;
    private final String mDeveloperPayload;
    private final long mPurchaseTime;

    Purchase(String itemType, String sku, String developerPayload) {
        mItemType = itemType;
        mSku = sku;
        mDeveloperPayload = developerPayload;
        mPurchaseTime = System.currentTimeMillis();
        Map<String, Object> json = new HashMap<String, Object>();
        json.put("productId", sku);
        json.put("purchaseTime", mPurchaseTime);
        json.put("developerPayload", developerPayload);
        mOriginalJson = new JSONObject(json).toString();
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + mItemType + "):" + mOriginalJson;
    }
}
