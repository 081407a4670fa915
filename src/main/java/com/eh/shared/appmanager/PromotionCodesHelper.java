/*
 * Resolves which promotion code and billing product the app uses, preferring values saved in
 * shared preferences and otherwise falling back to environment properties from the AppManager
 * application object. Both public code lookups start from the stored promo code, but only the
 * subscription lookup normalizes the result. Billing products are stored as Gson JSON and rebuilt
 * on read, or assembled from properties when nothing is stored. Callers must pass a Context whose
 * application context is an AppManager, or the cast throws.
 */
package com.eh.shared.appmanager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.eh.android.utils.gson.GsonHelper;
import com.eh.shared.appmanager.properties.AppProperties;
import com.eh.shared.appmanager.sharedpreferences.JMSharedPreferencesManager;
import com.prilaria.android.billing.BillingEnums;
import com.prilaria.android.billing.BillingProduct;

public class PromotionCodesHelper {

    private static final String LOGTAG = PromotionCodesHelper.class.getSimpleName();

    /**
     * Returns the saved promo code, or null when none is saved; the two public lookups fall back
     * to properties only on null.
     */
    private static String getActivePromotionCode(Context context) {
        String promoCode = null;

        String localPromoCode = JMSharedPreferencesManager.getUserPromoCode();

        if (localPromoCode != null) {
            promoCode = localPromoCode;
        }

        return promoCode;
    }

    public static String getActivePromotionCodeForRegistration(Context context) {
        String promoCode = getActivePromotionCode(context);

        // Falls back to the registration.promocode.month property, and returns the code exactly as
        // stored or configured.
        if (promoCode == null) {
            // Throws ClassCastException if the application object is not an AppManager.
            AppManager appManager = (AppManager) context.getApplicationContext();
            AppProperties appProps = appManager.getAppProperties();
            String defaultProductId = appProps.getEnvProperty("registration.promocode.month");
            if (defaultProductId != null) {
                promoCode = defaultProductId;
            }
        }
        return promoCode;
    }

    public static String getActivePromotionCodeForSubscription(Context context) {
        String promoCode = getActivePromotionCode(context);

        if (promoCode == null) {
            AppManager appManager = (AppManager) context.getApplicationContext();
            AppProperties appProps = appManager.getAppProperties();
            String defaultProductId = appProps.getEnvProperty("subscription.month.product.id");
            if (defaultProductId != null) {
                promoCode = defaultProductId;
            }
        }

        // Applies to the stored code and the property default alike, e.g. "Promo-Month" becomes
        // "promo.month".
        if (promoCode != null) {
            promoCode = promoCode.replace("-", ".").toLowerCase();
        }

        return promoCode;
    }

    /**
     * Whatever is saved here takes precedence in both lookups, since each reads the stored code
     * first.
     */
    public static void setActivePromotionCode(String promoCode) {
        JMSharedPreferencesManager.saveUserPromoCode(promoCode);

    }

    /**
     * A null product is ignored, so any product saved earlier stays in place.
     */
    public static void saveActiveBillingProduct(BillingProduct billingProduct) {
        if (billingProduct != null) {
            String billingProdStr = GsonHelper.serialize(billingProduct);
            JMSharedPreferencesManager.saveActiveBillingProduct(billingProdStr);
        }
    }

    public static BillingProduct getActiveBillingProduct(Context context) {
        BillingProduct billingProduct = null;
        String billingProdStr = JMSharedPreferencesManager.getActiveBillingProduct();

        // Only a null or empty stored string falls back to the default; a stored string that fails
        // to parse is logged and yields null, with no fallback.
        if (!TextUtils.isEmpty(billingProdStr)) {
            try {
                billingProduct = GsonHelper.deserialize(billingProdStr, BillingProduct.class);
            } catch (Exception ex) {
                Log.e(LOGTAG, "Failed to deserialize billing product", ex);
            }
        } else {
            Log.d(LOGTAG, "Getting default billing product");
            billingProduct = getDefaultBillingProduct(context);
        }
        return billingProduct;
    }

    /**
     * Builds a new product on each call without saving it; its id comes from the subscription
     * lookup, so a stored promo code wins over the configured product id.
     */
    public static BillingProduct getDefaultBillingProduct(Context context) {
        BillingProduct billingProduct = new BillingProduct();
        AppManager appManager = (AppManager) context.getApplicationContext();
        AppProperties appProps = appManager.getAppProperties();

        billingProduct.setProductId(getActivePromotionCodeForSubscription(context));
        billingProduct.setPrice(appProps.getEnvProperty("subscription.month.product.price"));
        billingProduct.setPaymentProviderType(BillingEnums.PaymentProviderType.fromString(appProps
                .getEnvProperty("subscription.provider.type")));
        billingProduct.setProductType(BillingEnums.ProductType.PRODUCT_TYPE_SUBSCRIPTION);

        return billingProduct;
    }
}
