package com.eh.shared.appmanager.promotions;

import android.content.Context;
import android.text.TextUtils;

import com.eh.android.utils.gson.GsonHelper;
import com.eh.android.utils.logger.Logger;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.promotions.model.BillingType;
import com.eh.shared.appmanager.promotions.model.PromoCode;
import com.eh.shared.appmanager.properties.AppProperties;
import com.eh.shared.appmanager.sharedpreferences.JMSharedPreferencesManager;
import com.prilaria.android.billing.BillingEnums;
import com.prilaria.android.billing.BillingProduct;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helper for working with promotions and billing products.
 * 
 * This class should be the only class that work with billing products/promotions
 * list and/or default promotion.
 *
 */
public class PromotionCodeFacade
{
    private static final Logger LOG = Logger.getLogger(PromotionCodeFacade.class);

    /**
     * Save all products list.
     * If the list is null or empty - will not be saved.
     * 
     * @param context
     * @param products
     */
    public static void saveAllBillingProducts(Context context, List<BillingProduct> products)
    {
        // Null or empty input leaves the stored products unchanged, so an empty reply never erases
        // a saved list.
        if (products == null)
        {
            LOG.w("saveAllBillingProducts(): products is NULL!!!");
            return;
        }
        else
        {
            if (products.isEmpty())
            {
                LOG.w("saveAllBillingProducts(): products is EMPTY!!!");
                return;
            }
        }
        
        LOG.d("saveAllBillingProducts(): products count - " + products.size());
        
        // This falls back to the default promotions when none are stored, so the flags can still
        // be applied.
        List<PromoCode> promotions = getAllPromotions(context);
        // add activation, default and billing type flags for products.
        for (BillingProduct product : products)
        {
            for (PromoCode promo : promotions)
            {
                // Codes are compared in subscription form, so the code "ABC-1" matches the product
                // id "abc.1". If several promotions match one product, the last one wins.
                String promocode = PromotionCodeFacade.convertPromocodeForSubscribtion(promo.getPromoCode());
                String productId = product.getProductId();
                
                // TextUtils.equals treats two nulls as equal.
                if (TextUtils.equals(promocode, productId))
                {
                    product.setDefault(promo.isDefault());
                    product.setActive(promo.isActive());
                    product.setBillingType(promo.getBillingType());
                }
            }
        }

        // The products passed in are updated in place before they are serialized.
        String serializedProducts = GsonHelper.serialize(products);
        LOG.d("saveAllBillingProducts(): products as JSON - " + serializedProducts);
        JMSharedPreferencesManager.saveAllProducts(serializedProducts);
    }

    /**
     * Get active billing product by {@link BillingType}
     * Default product for billing type returned if active not exists.
     * 
     * @param context
     * @param billingType
     * @return
     */
    public static BillingProduct getActiveBillingProduct(Context context, BillingType billingType)
    {
        // getAllBillingProducts never returns null. The result is null only when no default
        // product has the given type, and the defaults cover MONTHLY and YEARLY.
        List<BillingProduct> products = getAllBillingProducts(context);
        
        for (BillingProduct product : products)
        {
            if (product.isActive())
            {
                // The first active product of the type wins, in stored order.
                if (product.getBillingType() == billingType)
                    return product;
            }
        }
        
        //if active product for billing type not found - return default
        BillingProduct product = getDefaultProduct(context, billingType);
        
        return product;
    }
    
    /**
     * Get all available billing products.
     * First try get products from preferences, and if prefereces is empty or do not contain products -
     * get default products.
     * 
     * ABSOLUTELY will be returned non-NULL value. If all other methods will fail and we are not able to get products
     * any other way - will be returned EMPTY list.
     * 
     * @param context
     * @return
     */
    public static List<BillingProduct> getAllBillingProducts(Context context)
    {
        LOG.d("getAllBillingProducts()");
        
        List<BillingProduct> products = getProductsFromPrefs();
        LOG.d("getAllBillingProducts(): products from PREFERENCES - " + products);
        
        // A stored list that is empty is treated like a missing one.
        if ((products == null) || (products.isEmpty()))
        {
            LOG.d("getAllBillingProducts(): products from PREFERENCES is NULL or EMPTY, get default");
            // Defaults are rebuilt from app properties on each call and are not saved.
            products = getDefaultProducts(context);
        }
        
        if (products == null)
        {
            LOG.w("getAllBillingProducts(): promotions still NULL, return empty list");
            products = new ArrayList<BillingProduct>();
        }
        
        return products;
    }
    
    /**
     * Get subscribtion for renewal, built from the user promocode.
     * 
     * @param context
     * @return
     */
    public static BillingProduct getSubscribtionForRenewal(Context context)
    {
    	// This is not taken from the stored products. The id is the user's code in subscription
    	// form: a stored "abc.1" becomes "ABC-1" for registration and then "abc.1" again.
    	BillingProduct subscribtion = new BillingProduct();
    	String promocode = getUserPromoCode(context);
    	subscribtion.setProductId(convertPromocodeForSubscribtion(promocode));
    	subscribtion.setActive(true);
    	subscribtion.setDefault(true);
    	subscribtion.setPaymentProviderType(BillingEnums.PaymentProviderType.PAYMENT_PROVIDER_TYPE_GOOGLE);
    	subscribtion.setProductType(BillingEnums.ProductType.PRODUCT_TYPE_SUBSCRIPTION);
    	
    	return subscribtion;
    }
    
    /**
     * Get products from preferences.
     * May return null value, if ervice products do not saved to preferences.
     * 
     * @return
     */
    private static List<BillingProduct> getProductsFromPrefs()
    {
        LOG.d("getProductsFromPrefs()");
        
        List<BillingProduct> products = null;
        
        String serializedProducts = JMSharedPreferencesManager.getAllProducts();
        LOG.d("getProductsFromPrefs(): serialized promotions - " + serializedProducts);
        
        // A null or empty preference value returns null, and callers then fall back to defaults.
        if (TextUtils.isEmpty(serializedProducts))
            LOG.w("getProductsFromPrefs(): return null");
        else
        {
            try
            {
                // The anonymous TypeToken subclass keeps the generic element type, which a plain
                // class literal would lose to erasure.
                products = new Gson().fromJson(serializedProducts, new TypeToken<List<BillingProduct>>(){}.getType());
            }
            catch (Exception e)
            {
                // Malformed JSON is logged and treated as absent rather than thrown.
                LOG.e(e, "getProductsFromPrefs(): return null");
            }
        }
        
        return products;
    }
    
    /**
     * Create products from default properties.
     * 
     * !!ABSOLUTELY will be returned non-NULL list.!!
     * 
     * @param context
     * @return
     */
    private static List<BillingProduct> getDefaultProducts(Context context)
    {
        LOG.d("getDefaultProducts()");
        
        // The application context must be an AppManager, or this cast throws ClassCastException.
        AppProperties properties = ((AppManager)context.getApplicationContext()).getAppProperties();
        List<PromoCode> defaultPromotions = getDefaultPromotions(context);
        List<BillingProduct> defaultProducts = null;
        
        if (defaultPromotions == null)
            defaultProducts = new ArrayList<BillingProduct>();
        else
        {
            defaultProducts = new ArrayList<BillingProduct>(defaultPromotions.size());
            
            for (PromoCode promotion : defaultPromotions)
            {
                BillingProduct product = new BillingProduct();
                
                product.setDefault(promotion.isDefault());
                product.setActive(promotion.isActive());
                // The product id is in subscription form, matching the comparison in
                // saveAllBillingProducts.
                product.setProductId(convertPromocodeForSubscribtion(promotion.getPromoCode()));
                product.setBillingType(promotion.getBillingType());
                
                // Any billing type other than MONTHLY gets the yearly price.
                if (promotion.getBillingType() == BillingType.MONTHLY)
                    product.setPrice(properties.getEnvProperty("subscription.month.product.price"));
                else
                    product.setPrice(properties.getEnvProperty("subscription.year.product.price"));
                
                defaultProducts.add(product);
            }
        }
        
        return defaultProducts;
    }
    
    /**
     * Create product from default by billing type.
     * First previously prepared products list created, then cycle for products are used for find product with required billing type.
     * 
     * 
     * @param context
     * @param billingType
     * @return
     */
    private static BillingProduct getDefaultProduct(Context context, BillingType billingType)
    {
        BillingProduct product = null;
        // This searches freshly built defaults, not the stored products. The first match wins.
        List<BillingProduct> products = getDefaultProducts(context);
        
        for (BillingProduct prod : products)
        {
            if (prod.getBillingType() == billingType)
            {
                product = prod;
                break;
            }
        }
        
        return product;
    }

    /**
     * Save promotions list to JMSharedPrefrences.
     * Promotions list can be null or empty, in all cases saving will be skipped.
     * 
     * @param context
     * @param promotions
     */
    public static void saveAllPromocodes(Context context, List<PromoCode> promotions)
    {
        if (promotions == null)
        {
            LOG.w("saveAllPromotions(): promotions is NULL!!!");
            return;
        }
        else
        {
            if (promotions.isEmpty())
            {
                LOG.w("saveAllPromotions(): promotions is EMPTY!!!");
                return;
            }
        }
        
        // Defaults are merged into the caller's own list, so that list grows and must be
        // modifiable.
        List<PromoCode> defaultPromotions = getDefaultPromotions(context);
        
        // default promotion is added if received promotions do not contain
        // a promotion with the same promocode.
        
        for (PromoCode defaultPromotion : defaultPromotions)
        {
            PromoCode promotion = null;
            
            for (PromoCode element : promotions)
            {
                // The comparison is exact and case-sensitive. "abc-1" and "ABC-1" count as
                // different, so both would be saved.
                if (TextUtils.equals(element.getPromoCode(), defaultPromotion.getPromoCode()))
                {
                    // This only marks a match. The received entry is kept and the default is not
                    // added.
                    promotion = defaultPromotion;
                    break;
                }
            }
            
            if (promotion == null)
                promotions.add(defaultPromotion);
        }
        
        LOG.d("saveAllPromocodes(): promotions count - " + promotions.size());
        
        String serializedPromotions = GsonHelper.serialize(promotions);
        LOG.d("saveAllPromocodes(): promotions as JSON - " + serializedPromotions);
        
        JMSharedPreferencesManager.saveAllPromotions(serializedPromotions);
    }
    
    /**
     * Get all promotions.
     * First try get promotions from preferences, and if prefereces is empty or do not contain promotions -
     * get default promotions.
     * 
     * ABSOLUTELY will be returned non-NULL value. If all other methods will fail and we are not able to get promotions
     * any other way - will be returned EMPTY list.
     * 
     * @param context
     * @return
     */
    public static List<PromoCode> getAllPromotions(Context context)
    {
        LOG.d("getAllPromotions()");
        
        List<PromoCode> promotions = getPromotionsFromPrefs();
        LOG.d("getAllPromotions(): promotions from PREFERENCES - " + promotions);
        
        // A stored list that is empty is treated like a missing one.
        if ((promotions == null) || (promotions.isEmpty()))
        {
            LOG.d("getAllPromotions(): promotions from PREFERENCES is NULL or EMPTY, get default");
            promotions = getDefaultPromotions(context);
        }
        
        if (promotions == null)
        {
            LOG.w("getAllPromotions(): promotions still NULL, return empty list");
            promotions = new ArrayList<PromoCode>();
        }
        
        return promotions;
    }
    
    /**
     * Get promotions from preferences.
     * May return null value, if service promotions do not saved to preferences.
     * 
     * @return
     */
    private static List<PromoCode> getPromotionsFromPrefs()
    {
        List<PromoCode> promotions = null;
        
        String serializedPromotions = JMSharedPreferencesManager.getAllPromotions();
        LOG.d("getPromotionsFromPrefs(): serialized promotions - " + serializedPromotions);
        
        if (TextUtils.isEmpty(serializedPromotions))
            LOG.w("getPromotionsFromPrefs(): return null");
        else
        {
            try
            {
                // The anonymous TypeToken subclass keeps the generic element type for Gson.
                promotions = new Gson().fromJson(serializedPromotions, new TypeToken<List<PromoCode>>(){}.getType());
            }
            catch (Exception e)
            {
                LOG.e(e, "getPromotionsFromPrefs(): return null");
            }
        }
        
        return promotions;
    }
    
    /**
     * Create promotions from default properties.
     * 
     * @param context
     * @return
     */
    private static List<PromoCode> getDefaultPromotions(Context context)
    {
        LOG.d("getDefaultPromotions()");
       
        // The application context must be an AppManager, or this cast throws ClassCastException.
        AppProperties properties = ((AppManager)context.getApplicationContext()).getAppProperties();
        List<PromoCode> promotions = new ArrayList<PromoCode>();
        
        String monthDefaultPromotionCode = properties.getEnvProperty("registration.promocode.month");
        PromoCode monthDefaultPromotion = new PromoCode();
        monthDefaultPromotion.setBillingType(BillingType.MONTHLY);
        monthDefaultPromotion.setActive(true);
        monthDefaultPromotion.setDefault(true);
        monthDefaultPromotion.setPromoCode(monthDefaultPromotionCode);
        
        String yearDefaultPromotionCode = properties.getEnvProperty("registration.promocode.year");
        PromoCode yearDefaultPromotion = new PromoCode();
        yearDefaultPromotion.setBillingType(BillingType.YEARLY);
        yearDefaultPromotion.setActive(true);
        yearDefaultPromotion.setDefault(true);
        yearDefaultPromotion.setPromoCode(yearDefaultPromotionCode);
        
        // The list always holds exactly two entries, monthly first and then yearly, both active
        // and default.
        Collections.addAll(promotions, new PromoCode[]{monthDefaultPromotion, yearDefaultPromotion});
        
        return promotions;
    }
    
    /**
     * Convert promocode to format for registration (upper case, '.' replaced by '-').
     * 
     * @param promocode
     * @return
     */
    public static String convertPromocodeForRegistration(String promocode)
    {
        LOG.d("convertPromocodeForRegistration(): promo - " + promocode);
        
        // Null or empty input is returned unchanged, so null passes through.
        if (TextUtils.isEmpty(promocode))
        {
            LOG.w("convertPromocodeForRegistration(): promo is NULL/EMPTY, return as is");
            return promocode;
        }
        
        // For example, "abc.1" becomes "ABC-1".
        String result = promocode.toUpperCase().replace('.', '-');
        return result;
    }
    
    /**
     * Convert promocode to format for subscribtion (lower case, '-' replaced by '.').
     * 
     * @param promocode
     * @return
     */
    public static String convertPromocodeForSubscribtion(String promocode)
    {
        LOG.d("convertPromocodeForSubscribtion(): promo - " + promocode);
        
        // Null or empty input is returned unchanged, so null passes through.
        if (TextUtils.isEmpty(promocode))
        {
            LOG.w("convertPromocodeForSubscribtion(): promo is NULL/EMPTY, return as is");
            return promocode;
        }
        
        // For example, "ABC-1" becomes "abc.1". The two conversions are not exact inverses:
        // "a-b.c" becomes "A-B-C" for registration and then "a.b.c".
        String result = promocode.toLowerCase().replace('-', '.');
        return result;
    }
    
    /**
     * Get user promocode.
     * First try get saved promocode from preferences.
     * If promocode in prefs is empty - get default value. The result is converted to registration format and returned.
     * 
     * @param context
     * @return
     */
    public static String getUserPromoCode(Context context)
    {
    	String promocode = JMSharedPreferencesManager.getUserPromoCode();
        LOG.d("getUserPromoCode(): from prefs - " + promocode);
        
        // An empty saved code falls back to the monthly default from properties.
        if (TextUtils.isEmpty(promocode))
            promocode = getDefaultUserPromocode(context);
        
        // Saved and default codes are both converted, so callers always get registration form.
        promocode = convertPromocodeForRegistration(promocode);
        
        LOG.d("getUserPromoCode(): return - " + promocode);
        return promocode;
    }
    
    /**
     * Get user promocode for subscribtion.
     * First get promocode by {@link #getUserPromoCode(Context)}, and then convert to subscribtion format.
     * 
     * @param context
     * @return
     */
    public static String getUserPromocodeForSubscription(Context context)
    {
        String promocode = getUserPromoCode(context);
        promocode = convertPromocodeForSubscribtion(promocode);
        
        LOG.d("getUserPromocodeForSubscription():" + promocode);
        
        return promocode;
    }
    
    /**
     * Save user promocode.
     * 
     * @param promocode
     */
    public static void saveUserPromocode(String promocode)
    {
        LOG.d("saveUserPromocode():" + promocode);
        
        // The code is stored as given, without conversion; getUserPromoCode converts it on read.
        JMSharedPreferencesManager.saveUserPromoCode(promocode);
    }
    
    /**
     * Get default promocode for user registration (the monthly promocode).
     * 
     * @param context
     * @return
     */
    private static String getDefaultUserPromocode(Context context) 
    {	
	    AppProperties properties = ((AppManager)context.getApplicationContext()).getAppProperties();
	    // This is the same property as the monthly default promotion, so the fallback code matches
	    // that promotion.
	    String value = properties.getEnvProperty("registration.promocode.month");
	    
	    LOG.d("getDefaultUserPromocode(): " + value);
	    return value;
    }
    
}
