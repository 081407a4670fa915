/*
 * Keeps purchase item details in encrypted SharedPreferences behind a process-wide static cache.
 * getIapItem looks in the cache first, then in the stored preference entry, and then builds
 * defaults from the app properties, caching whatever it finds. Both save methods write to the
 * cache and store an encrypted key holding an encrypted "sku;price;count;purchased" string, which
 * parseIapItemInfo splits back apart. updatePurchasedItem finds the item whose SKU matches, marks
 * it available and saves it.
 */
package com.eh.shared.appmanager.inapppurchases;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.eh.android.utils.security.SecurityUtils;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.properties.AppProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IapSharedPreferencesFacade {

    private static final String LOG_TAG = IapSharedPreferencesFacade.class.getSimpleName();

    /**
     * Field separator for stored values; the sku and price must not contain it, or the fields
     * shift when the value is split on reading.
     */
    private static final String SPLIT_SYMBOL = ";";

    private static final String PREFERENCES_NAME = "iap_preferences";

    public static final String INAPPPURCHASE_ARMS_KEY = "inapppurchase.arms";
    public static final String INAPPPURCHASE_BACK_KEY = "inapppurchase.back";
    public static final String INAPPPURCHASE_BUTT_KEY = "inapppurchase.butt";
    public static final String INAPPPURCHASE_CALVES_KEY = "inapppurchase.calves";
    public static final String INAPPPURCHASE_CHEST_KEY = "inapppurchase.chest";
    public static final String INAPPPURCHASE_LOWERBACK_KEY = "inapppurchase.lowerback";
    public static final String INAPPPURCHASE_LOWERBODY_KEY = "inapppurchase.lowerbody";
    public static final String INAPPPURCHASE_LOWERLEGS_KEY = "inapppurchase.lowerlegs";
    public static final String INAPPPURCHASE_SHOULDERS_KEY = "inapppurchase.shoulders";
    public static final String INAPPPURCHASE_THIGHS_KEY = "inapppurchase.thighs";
    public static final String INAPPPURCHASE_TORSOCORE_KEY = "inapppurchase.torsocore";
    public static final String INAPPPURCHASE_TOTALBODY_KEY = "inapppurchase.totalbody";
    public static final String INAPPPURCHASE_UPPERLEGS_KEY = "inapppurchase.upperlegs";

    public static final String INAPPPURCHASE_FITNESSLEVEL_BEGINNER_KEY = "inapppurchase.fitnesslevel.beginner";
    public static final String INAPPPURCHASE_FITNESSLEVEL_ADVANCED_KEY = "inapppurchase.fitnesslevel.advanced";
    public static final String INAPPPURCHASE_FITNESSLEVEL_HARDCORE_KEY = "inapppurchase.fitnesslevel.hardcore";

    public static final String FITNESSLEVEL_KEY = "fitnesslevel";

    /**
     * Sixteen keys: the thirteen muscle-group keys followed by the three fitness-level keys. This
     * order sets the order of the getAllIapItems list and the order in which updatePurchasedItem
     * checks items.
     */
    public static final String[] ALL_ITEMS_KEYS = {
            INAPPPURCHASE_ARMS_KEY,
            INAPPPURCHASE_BACK_KEY,
            INAPPPURCHASE_BUTT_KEY,
            INAPPPURCHASE_CALVES_KEY,
            INAPPPURCHASE_CHEST_KEY,
            INAPPPURCHASE_LOWERBACK_KEY,
            INAPPPURCHASE_LOWERBODY_KEY,
            INAPPPURCHASE_LOWERLEGS_KEY,
            INAPPPURCHASE_SHOULDERS_KEY,
            INAPPPURCHASE_THIGHS_KEY,
            INAPPPURCHASE_TORSOCORE_KEY,
            INAPPPURCHASE_TOTALBODY_KEY,
            INAPPPURCHASE_UPPERLEGS_KEY,
            INAPPPURCHASE_FITNESSLEVEL_BEGINNER_KEY,
            INAPPPURCHASE_FITNESSLEVEL_ADVANCED_KEY,
            INAPPPURCHASE_FITNESSLEVEL_HARDCORE_KEY
    };

    public static final String[] FITNESS_LEVEL_ITEMS_KEYS = {
            INAPPPURCHASE_FITNESSLEVEL_BEGINNER_KEY,
            INAPPPURCHASE_FITNESSLEVEL_ADVANCED_KEY,
            INAPPPURCHASE_FITNESSLEVEL_HARDCORE_KEY};

    public static final String[] MUSCLE_GROUP_ITEMS_KEYS = {
            INAPPPURCHASE_ARMS_KEY,
            INAPPPURCHASE_BACK_KEY,
            INAPPPURCHASE_BUTT_KEY,
            INAPPPURCHASE_CALVES_KEY,
            INAPPPURCHASE_CHEST_KEY,
            INAPPPURCHASE_LOWERBACK_KEY,
            INAPPPURCHASE_LOWERBODY_KEY,
            INAPPPURCHASE_LOWERLEGS_KEY,
            INAPPPURCHASE_SHOULDERS_KEY,
            INAPPPURCHASE_THIGHS_KEY,
            INAPPPURCHASE_TORSOCORE_KEY,
            INAPPPURCHASE_TOTALBODY_KEY,
            INAPPPURCHASE_UPPERLEGS_KEY};

    /**
     * Suffixes appended to an item key to form property names; for example, "inapppurchase.arms"
     * plus ".id" gives "inapppurchase.arms.id".
     */
    private static final String SKU_POSTFIX = ".id";
    private static final String PRICE_POSTFIX = ".price";
    private static final String EXERCISES_NUM_POSTFIX = ".number_of_exercises";

    /**
     * Static, so it is shared by every instance for the life of the process; callers receive the
     * cached objects themselves, so a change made to a returned item is seen by later lookups.
     */
    private static final Map<String, IapItemInfo> itemsCache = new HashMap<>();

    private final SharedPreferences preferences;
    private AppManager application;

    public IapSharedPreferencesFacade(AppManager application) {
        // MODE_PRIVATE keeps the preferences file readable only by this app.
        preferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.application = application;
    }

    public IapItemInfo getIapItem(String key) {
        IapItemInfo item;
        if (itemsCache.containsKey(key)) {
            logEvent(Log.DEBUG, "from CACHE: " + key);
            item = itemsCache.get(key);
        } else {
            item = new IapItemInfo();
            String value = getString(key);
            // An absent entry makes getString return null, and TextUtils.isEmpty treats null and
            // "" the same way, so either one falls through to the app properties.
            if (!TextUtils.isEmpty(value)) {
                logEvent(Log.DEBUG, "from PREFS: " + key + " from shared preferences");
                // A malformed stored value makes parseIapItemInfo return null, and that null is
                // then cached and returned for this key.
                item = parseIapItemInfo(key, value);
            } else {
                logEvent(Log.DEBUG, "from APP PROPERTIES: " + key + " from app properties");
                AppProperties props = application.getAppProperties();
                item.setKey(key);
                item.setSku(props.getProperty(key.concat(SKU_POSTFIX)));
                item.setPrice(props.getProperty(key.concat(PRICE_POSTFIX)));
                final String numOfExercises = props.getProperty(key.concat(EXERCISES_NUM_POSTFIX));
                // Requires the count property to exist and hold an integer; otherwise
                // Integer.parseInt throws NumberFormatException.
                item.setExercisesNumber(Integer.parseInt(numOfExercises));
            }
            itemsCache.put(key, item);
        }
        return item;
    }

    /**
     * Returns one entry per key in ALL_ITEMS_KEYS, in that order, loading any key not yet cached.
     */
    public List<IapItemInfo> getAllIapItems() {
        List<IapItemInfo> items = new ArrayList<>();
        for (String key: ALL_ITEMS_KEYS) {
            items.add(getIapItem(key));
        }
        logEvent(Log.DEBUG, "getAllIapItems(): " + items.size());
        return items;
    }

    /**
     * Compares the SKU with each item's SKU, loading items through getIapItem as it goes; it
     * returns the first match after saving it, or null when no item has that SKU.
     */
    public IapItemInfo updatePurchasedItem(String sku) {
        for (String key : ALL_ITEMS_KEYS) {
            IapItemInfo iapItem = getIapItem(key);
            if (TextUtils.equals(sku, iapItem.getSku())) {
                iapItem.setAvailable(true);
                save(iapItem);
                return iapItem;
            }
        }
        return null;
    }

    public void save(IapItemInfo item) {
        logEvent(Log.DEBUG, "save(): " + item.getKey());
        itemsCache.put(item.getKey(), item);
        // getString finds entries by calling encryptPrefKey on the plain key, so encryptPrefKey
        // must map the same key to the same string every time.
        final String secureKeyEncoded = SecurityUtils.encryptPrefKey(item.getKey());
        final String secureValueEncoded = SecurityUtils.encrypt(itemToString(new StringBuilder(), item));
        // commit writes the change synchronously before save returns.
        preferences.edit().putString(secureKeyEncoded, secureValueEncoded).commit();
    }

    /**
     * Batch form: every item goes through one editor and one commit, and a single StringBuilder is
     * reused for all items.
     */
    public void save(List<IapItemInfo> items) {
        SharedPreferences.Editor editor = preferences.edit();
        StringBuilder sb = new StringBuilder();
        for (IapItemInfo item : items) {
            itemsCache.put(item.getKey(), item);
            final String secureKeyEncoded = SecurityUtils.encryptPrefKey(item.getKey());
            final String secureValueEncoded = SecurityUtils.encrypt(itemToString(sb, item));
            editor.putString(secureKeyEncoded, secureValueEncoded);
        }
        editor.commit();
    }

    private String itemToString(StringBuilder sb, IapItemInfo item) {
        // Clears the builder so that reuse inside the batch loop does not add one item onto the
        // previous one; sku "x", price "1.99", 10 and true give "x;1.99;10;true".
        sb.setLength(0);
        return sb.append(item.getSku())
                 .append(SPLIT_SYMBOL)
                 .append(item.getPrice())
                 .append(SPLIT_SYMBOL)
                 .append(item.getExercisesNumber())
                 .append(SPLIT_SYMBOL)
                 .append(item.isPurchased())
                 .toString();
    }

    /**
     * Returns the decrypted value stored under the encrypted form of key, or null when no entry
     * exists.
     */
    public String getString(String key) {
        final String encryptedKey = SecurityUtils.encryptPrefKey(key);
        final String decryptedValue;

        if (preferences.contains(encryptedKey)) {
            final String securedEncodedValue = preferences.getString(encryptedKey, ""); // default value should never be used
            decryptedValue = SecurityUtils.decrypt(securedEncodedValue);
        } else {
            decryptedValue = null;
        }
        return decryptedValue;
    }

    private IapItemInfo parseIapItemInfo(final String key, final String value) {
        IapItemInfo item = new IapItemInfo();
        try {
            // The limit of 4 yields at most four tokens; a value with fewer fields throws on index
            // access, which the catch turns into null. Boolean.parseBoolean yields true only for
            // "true" in any letter case.
            String[] tokens = value.split(SPLIT_SYMBOL, 4);
            item.setKey(key);
            item.setSku(tokens[0]);
            item.setPrice(tokens[1]);
            item.setExercisesNumber(Integer.parseInt(tokens[2]));
            item.setAvailable(Boolean.parseBoolean(tokens[3]));
        } catch (Exception e) {
            logEvent(Log.ERROR, e.getMessage());
            item = null;
        }
        return item;
    }

    private static void logEvent(int level, String msg) {
    }

}
