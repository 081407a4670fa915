package com.eh.shared.appmanager.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.eh.android.utils.DateUtil;
import com.eh.android.utils.logger.Logger;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences manager
 */
@SuppressWarnings("ALL")
public class JMSharedPreferencesManager {

    public static final String ACTIVE_PRODUCT_MONTH_KEY = "ACTIVE_PRODUCT_MONTH_KEY";

    public static final String ACTIVE_PRODUCT_YEAR_KEY = "ACTIVE_PRODUCT_YEAR_KEY";

    public static final String USER_ACTIVE_PROMO_MONTH_KEY = "USER_ACTIVE_PROMO_MONTH_KEY";

    public static final String USER_ACTIVE_PROMO_YEAR_KEY = "USER_ACTIVE_PROMO_YEAR_KEY";

    /**
     * The default hour of the day for the workout notifications.
     */
    public static final int WORKOUT_HOUR_OF_DAY = 9;

    /**
     * The default account type for anybody who didn't change it in the app.
     */
    private static final String DEFAULT_ACCOUNT_TYPE = "GooglePlay";

    /**
     * The default version of the app if not exists in preferences
     */
    private static final int DEFAULT_APP_VERSION = 1;

    private static final Logger LOG = Logger.getLogger(JMSharedPreferencesManager.class);

    //region PREFERENCES KEYS

    private static final String PREFERENCES_NAME = "com.eh.app.jm";

    /**
     * The saved app version
     */
    private static final String SAVED_APP_VERSION_KEY = "SAVED_APP_VERSION_KEY";

    /**
     * The app version for which the journal history data was synced
     */
    private static final String JOURNAL_HISTORY_DATA_SYNCED_FOR_VERSION = "JOURNAL_HISTORY_DATA_SYNCED_FOR_VERSION";

    private static final String USER_M_ID_KEY = "mUserId";

    private static final String USER_S_ID_KEY = "UserId";

    private static final String USER_EMAIL_KEY = "EmailAddress";

    private static final String APP_INSTALL_DATE = "AppInstallDate";
    private static final String USER_ACCOUNT_TYPE_KEY = "UserAccountType";

    private static final String USER_ACTIVE_PROMO_KEY = "ACTIVE_PROMOTION_KEY";

    private static final String USER_SUBSCRIPTION_STATUS_KEY = "SubscriptionStatus";

    private static final String USER_FITNESS_LEVEL_CHANGE_DISPLAY_DATE = "FitnessLevelChangeDisplayDate";

    private static final String ACTIVE_SUBSCRIPTION_PRODUCT_KEY = "ACTIVE_SUBSCRIPTION_PRODUCT";
    private static final String LAST_CUSTOM_FOOD_SYNC_DATE = "LAST_CUSTOM_FOOD_SYNC_DATE";
    private static final String CUSTOM_FOODS_TO_DELETE = "CUSTOM_FOODS_TO_DELETE";
    private static final String JOURNAL_LAST_SYNC_DATE = "JOURNAL_LAST_SYNC_DATE";
    private static final String ALL_PROMOTIONS_KEY = "ALL_PROMOTIONS_KEY";
    private static final String ALL_PRODUCTS_KEY = "ALL_PRODUCTS_KEY";

    /**
     * Holds the notification time in minutes of the day
     */
    private static final String NOTIFICATION_TIME_KEY = "NOTIFICATION_TIME_KEY";

    /**
     * This is empty, so an upgrade removes no keys until entries are added here.
     */
    private static final String[] PREFERENCES_TO_CLEAR = {
            // put here all the keys you want to clear after an app version upgrade
    };


    /**
     * Preferences and their new value to override when app version upgrade
     */
    private static final Map<String, Object> PREFERENCES_TO_OVERRIDE = new HashMap<>();

    //endregion PREFERENCES KEYS

    /**
     * The shared preferences instance
     */
    private static SharedPreferences prefs = null;

    /**
     * Init the shared preferences with preference name
     *
     * @param context The context can be app or activity context
     */
    public static void init(Context context) {
        LOG.d("init()");

        // This must run before handleAppUpgrade, which reads the saved version from prefs. Every
        // accessor except getNotificationsTime needs init to have run first.
        prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        handleAppUpgrade(context);
    }

    /**
     * Clear all the data from the preferences except the install date
     *
     * @param context The context can be app or activity context
     */
    public static void clearAllPrefs(Context context) {
        // The install date is read before clear() so it can survive the wipe; -1 means none was
        // stored.
        long installDate = prefs.getLong(APP_INSTALL_DATE, -1L);
        prefs.edit().clear().commit();
        if (installDate != -1L) {
            // The saved date is written back straight after the wipe, whatever the current
            // versionCode is.
            prefs.edit().putLong(APP_INSTALL_DATE, installDate).commit();
        }
        handleAppUpgrade(context);
    }

    /**
     * Handle a case of app upgrade.
     *
     * @param context The context can be app or activity context
     */
    private static void handleAppUpgrade(Context context) {
        LOG.d("handleAppUpgrade()");

        // Clearing runs before overriding, so a key in both lists ends up with the override value.
        if (isAppUpgraded(context)) {
            clearSpecificPrefs();
            overrideSpecificPrefs();
        }
    }

    /**
     * Check if the app version is upgraded
     *
     * @param context The context can be app or activity context
     * @return Whether the version of the app is newer than the one saved in the preferences or not
     */
    private static boolean isAppUpgraded(Context context) {
        LOG.d("isAppUpgraded()");
        boolean isAppUpgradedFlag = false;

        try {
            int appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // A missing entry reads as 1, so a fresh install with versionCode 5 counts as an
            // upgrade from 1.
            int savedAppVersion = prefs.getInt(SAVED_APP_VERSION_KEY, DEFAULT_APP_VERSION);

            LOG.d("isAppUpgraded() current version: %d, saved version: %d", appVersion, savedAppVersion);
            // The test is strictly greater, so an equal or lower version skips upgrade handling
            // and keeps the saved version.
            if (appVersion > savedAppVersion) {
                isAppUpgradedFlag = true;
                // The new version is stored at once, so the upgrade steps run only once per new
                // version, even across later init calls.
                prefs.edit().putInt(SAVED_APP_VERSION_KEY, appVersion).commit();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the method reports no upgrade.
            LOG.e(e, "isAppUpgraded():");
        }

        LOG.d("isAppUpgraded(): " + isAppUpgradedFlag);
        return isAppUpgradedFlag;
    }

    /**
     * Clear some of the preferences that we don't want to override
     * This method is called only in version upgrade state
     */
    private static void clearSpecificPrefs() {
        LOG.d("clearSpecificPrefs(): " + Arrays.toString(PREFERENCES_TO_CLEAR));

        SharedPreferences.Editor editor = prefs.edit();
        for (String prefKey : PREFERENCES_TO_CLEAR) {
            LOG.d("clearSpecificPrefs(): clear value for key - " + prefKey);
            editor.remove(prefKey);
        }
        editor.commit();
    }

    /**
     * Override some of the preferences that we want to be specific
     * This method is called only in version upgrade state
     */
    private static void overrideSpecificPrefs() {
        LOG.d("overrideSpecificPrefs(): " + PREFERENCES_TO_OVERRIDE);

        SharedPreferences.Editor editor = prefs.edit();
        for (String key : PREFERENCES_TO_OVERRIDE.keySet()) {
            Object value = PREFERENCES_TO_OVERRIDE.get(key);
            LOG.d("clearSpecificPrefs(): override %s with %s", key, value);

            // The class must match exactly; a value of any other type is skipped and nothing is
            // written for its key.
            Class<?> valueClass = value.getClass();
            if (valueClass.equals(Boolean.class)) {
                editor.putBoolean(key, (Boolean) value);
            } else if (valueClass.equals(Float.class)) {
                editor.putFloat(key, (Float) value);
            } else if (valueClass.equals(Integer.class)) {
                editor.putInt(key, (Integer) value);
            } else if (valueClass.equals(Long.class)) {
                editor.putLong(key, (Long) value);
            } else if (valueClass.equals(String.class)) {
                editor.putString(key, (String) value);
            }
        }
        editor.commit();
    }

    public static void saveInstallDateIfNeeded(){
        // -1 marks that no date is stored; an existing install date is never replaced.
        long existingInstallDate = prefs.getLong(APP_INSTALL_DATE, -1L);
        if (existingInstallDate == -1L) {
            prefs.edit().putLong(APP_INSTALL_DATE, Calendar.getInstance().getTimeInMillis()).commit();
        }
    }

    /**
     * This returns -1 when no install date has been saved.
     */
    public static long getInstallDate() {
        return prefs.getLong(APP_INSTALL_DATE, -1L);
    }

    public static void saveUserEmail(String email){
        prefs.edit().putString(USER_EMAIL_KEY, email).commit();
    }

    public static String getUserEmail(){
        return prefs.getString(USER_EMAIL_KEY, null);
    }

    public static void saveSUserId(int sUserId){
        prefs.edit().putInt(USER_S_ID_KEY, sUserId).commit();
    }

    public static int getSUserId(){
        // This returns 0 when no id has been saved.
        return prefs.getInt(USER_S_ID_KEY,0);
    }

    public static void saveMUserId(int mUserId){
        prefs.edit().putInt(USER_M_ID_KEY, mUserId).commit();
    }

    public static int getMUserId(){
        // This returns 0 when no id has been saved.
        return prefs.getInt(USER_M_ID_KEY,0);
    }

    public static void saveUserAccountType(String accountType) {
        prefs.edit().putString(USER_ACCOUNT_TYPE_KEY, accountType).commit();
    }

    public static String getUserAccountType() {
        // This falls back to "GooglePlay" when no account type has been saved.
        return prefs.getString(USER_ACCOUNT_TYPE_KEY, DEFAULT_ACCOUNT_TYPE);
    }

    /**
     * Sets the promotion code (string based stored) for the current user
     */
    public static void saveUserPromoCode(String code) {
        prefs.edit().putString(USER_ACTIVE_PROMO_KEY, code).commit();
    }

    /**
     * Returns the promotion code (string based) for the current user.
     */
    public static String getUserPromoCode() {
        return prefs.getString(USER_ACTIVE_PROMO_KEY, null);
    }

    /**
     * Holds the subscription status of the current user
     */
    public static void saveUserSubscriptionStatus(String subscriptionStatus) {
        prefs.edit().putString(USER_SUBSCRIPTION_STATUS_KEY, subscriptionStatus).commit();
    }

    public static String getUserSubscriptionStatus() {
        return prefs.getString(USER_SUBSCRIPTION_STATUS_KEY, null);
    }

    /**
     * Holds the date till which the change fitness level option will be active
     */
    public static void saveUserChangeFitnessLevelDate(Calendar date) {
        // A null date is stored as -1 rather than removing the key.
        long millis = -1;
        if (date != null) {
            millis = date.getTimeInMillis();
        }
        prefs.edit().putLong(USER_FITNESS_LEVEL_CHANGE_DISPLAY_DATE, millis).commit();
    }

    public static Calendar getUserChangeFitnessLevelDate() {
        long millis = prefs.getLong(USER_FITNESS_LEVEL_CHANGE_DISPLAY_DATE, -1);
        Calendar date = null;
        // Only positive values give a date, so both -1 and 0 read back as null.
        if (millis > 0) {
            date = DateUtil.getToday();
            date.setTimeInMillis(millis);
        }
        return date;
    }

    /**
     * Set the active promotion code for the current user
     */
    public static void setActivePromotionCode(String promoCode) {
        saveUserPromoCode(promoCode);
    }

    /**
     * Set the active product SKU for the current user
     */
    public static void saveActiveBillingProduct(String productSKU) {
        prefs.edit().putString(ACTIVE_SUBSCRIPTION_PRODUCT_KEY, productSKU).commit();
    }

    /**
     * Returns the active Product SKU for the current user
     */
    public static String getActiveBillingProduct() {
        return prefs.getString(ACTIVE_SUBSCRIPTION_PRODUCT_KEY, null);
    }

    public static void setLastCustomFoodSyncDate(String lastSyncDateString) {
        prefs.edit().putString(LAST_CUSTOM_FOOD_SYNC_DATE, lastSyncDateString).commit();
    }

    public static String getLastCustomFoodSyncDate() {
        return prefs.getString(LAST_CUSTOM_FOOD_SYNC_DATE, null);
    }

    public static void setCustomFoodsToDelete(String customFoodsToDeleteStr) {
        prefs.edit().putString(CUSTOM_FOODS_TO_DELETE, customFoodsToDeleteStr).commit();
    }

    public static String getCustomFoodsToDelete() {
        return prefs.getString(CUSTOM_FOODS_TO_DELETE, null);
    }

    public static void setJournalHistoryDataSyncedForVersion(String appVersion) {
        prefs.edit().putString(JOURNAL_HISTORY_DATA_SYNCED_FOR_VERSION, appVersion).commit();
    }

    public static String getJournalHistoryDataSyncedForVersion() {
        return prefs.getString(JOURNAL_HISTORY_DATA_SYNCED_FOR_VERSION, null);
    }

    public static void setJournalLastSyncDate(Date date) {
        // The date is stored as epoch milliseconds; the getter returns 0 when nothing is set.
        prefs.edit().putLong(JOURNAL_LAST_SYNC_DATE, date.getTime()).commit();
    }

    public static long getJournalLastSyncDate() {
        return prefs.getLong(JOURNAL_LAST_SYNC_DATE, 0L);
    }

    public static void saveAllPromotions(String ret) {
        prefs.edit().putString(ALL_PROMOTIONS_KEY, ret).commit();
    }

    public static String getAllPromotions(){
        return prefs.getString(ALL_PROMOTIONS_KEY, null);
    }

    public static void saveAllProducts(String ret) {
        prefs.edit().putString(ALL_PRODUCTS_KEY, ret).commit();
    }

    public static String getAllProducts(){
        return prefs.getString(ALL_PRODUCTS_KEY, null);
    }

    /**
     * This writes to a caller-chosen key in the same preferences file, so a key equal to one of
     * the constants above overwrites that value.
     */
    public static void saveUserPromoCode(String key, String code) {
        prefs.edit().putString(key, code).commit();
    }

    /**
     * Set the active promotion code for the current user under the given key
     */
    public static void setActivePromotionCode(String key, String promoCode) {
        saveUserPromoCode(key, promoCode);
    }

    /**
     * Set the active product SKU under the given key
     */
    public static void saveActiveBillingProduct(String key, String productSKU) {
        // Like the other keyed overloads, this shares the file with the fixed keys above.
        prefs.edit().putString(key, productSKU).commit();
    }

    /**
     * Returns the active Product SKU saved under the given key
     */
    public static String getActiveBillingProduct(String key) {
        return prefs.getString(key, null);
    }

    /**
     * Returns the promotion code (string based) saved under the given key.
     */
    public static String getUserPromoCode(String key) {
        return prefs.getString(key, null);
    }

    /**
     * Get the default workout notification time
     *
     * @param context The context can be app or activity context
     * @return The result array's first value is the hour and the second is the minutes
     */
    public static int[] getNotificationsTime(Context context) {
        // This opens prefs lazily without running upgrade handling, so it works even before init.
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        int savedMinutesOfDay = prefs.getInt(NOTIFICATION_TIME_KEY, -1);
        int[] result = new int[2];
        // -1 means no time has been saved, and the default is 9:00.
        if(savedMinutesOfDay == -1) {
            result[0] = WORKOUT_HOUR_OF_DAY;
            result[1] = 0;
        } else {
             // For example, 570 stored minutes give hour 9 and minute 30.
             result[0] = savedMinutesOfDay / 60; // save the hour
             result[1] = savedMinutesOfDay % 60; // save the minutes
        }
        return result;
    }

    /**
     * Saves the notification time in minutes of the day
     *
     * @param hour The hour of the day
     * @param minute The minutes of the hour
     */
    public static void saveNotificationTime(int hour, int minute) {
        // For example, 9 and 30 give 570. There is no range check, so hour 9 with minute 75 is
        // stored as 615 and reads back as 10:15.
        int minutesOfTheDay = hour * 60 + minute;
        prefs.edit().putInt(NOTIFICATION_TIME_KEY, minutesOfTheDay).commit();
    }

}
