/*
 * Maps each muscle group to its database id and to its purchase key in IapSharedPreferencesFacade.
 * Both mappings use explicit switches, so unlike FitnessLevelItemType they do not depend on
 * declaration order. FREE_VIDEOS has no case in either switch, so it yields -1 and null.
 */
package com.eh.shared.appmanager.inapppurchases;

public enum MuscleGroupItemType {
    ARMS,
    BACK,
    BUTT,
    CALVES,
    CHEST,
    LOWERBACK,
    LOWERBODY,
    LOWERLEGS,
    SHOULDERS,
    THIGHS,
    TORSOCORE,
    TOTALBODY,
    UPPERLEGS,
    FREE_VIDEOS;

    public int getMuscleGroupDatabaseId() {
        // Fallback for any constant without a case: FREE_VIDEOS gets -1, and so would a newly
        // added constant until it is given a case.
        int databaseId = -1;
        // The ids are fixed per constant rather than derived from ordinal; for example, BACK is
        // declared second but maps to 16.
        switch (this) {
            case ARMS: {
                databaseId = 1;
                break;
            }
            case THIGHS: {
                databaseId = 13;
                break;
            }
            case SHOULDERS: {
                databaseId = 7;
                break;
            }
            case UPPERLEGS: {
                databaseId = 12;
                break;
            }
            case LOWERBACK: {
                databaseId = 4;
                break;
            }
            case LOWERLEGS: {
                databaseId = 6;
                break;
            }
            case TOTALBODY: {
                databaseId = 9;
                break;
            }
            case BACK: {
                databaseId = 16;
                break;
            }
            case CHEST: {
                databaseId = 2;
                break;
            }
            case TORSOCORE: {
                databaseId = 8;
                break;
            }
            case LOWERBODY: {
                databaseId = 5;
                break;
            }
            case BUTT: {
                databaseId = 15;
                break;
            }
            case CALVES: {
                databaseId = 14;
                break;
            }
        }
        return databaseId;
    }

    /**
     * Each of the thirteen named muscle groups maps to the matching key, and these are the same
     * thirteen keys listed in MUSCLE_GROUP_ITEMS_KEYS.
     */
    public String getIapKey() {
        // Remains null for FREE_VIDEOS, which has no purchase key.
        String iapKey = null;
        switch (this) {
            case ARMS: {
                iapKey = IapSharedPreferencesFacade.INAPPPURCHASE_ARMS_KEY;
                break;
            }
            case BACK: {
                iapKey = IapSharedPreferencesFacade.INAPPPURCHASE_BACK_KEY;
                break;
            }
            case BUTT: {
                iapKey = IapSharedPreferencesFacade.INAPPPURCHASE_BUTT_KEY;
                break;
            }
            case CALVES: {
                iapKey = IapSharedPreferencesFacade.INAPPPURCHASE_CALVES_KEY;
                break;
            }
            case CHEST: {
                iapKey = IapSharedPreferencesFacade.INAPPPURCHASE_CHEST_KEY;
                break;
            }
            case LOWERBACK: {
                iapKey = IapSharedPreferencesFacade.INAPPPURCHASE_LOWERBACK_KEY;
                break;
            }
            case LOWERBODY: {
                iapKey = IapSharedPreferencesFacade.INAPPPURCHASE_LOWERBODY_KEY;
                break;
            }
            case LOWERLEGS: {
                iapKey = IapSharedPreferencesFacade.INAPPPURCHASE_LOWERLEGS_KEY;
                break;
            }
            case SHOULDERS: {
                iapKey = IapSharedPreferencesFacade.INAPPPURCHASE_SHOULDERS_KEY;
                break;
            }
            case THIGHS: {
                iapKey = IapSharedPreferencesFacade.INAPPPURCHASE_THIGHS_KEY;
                break;
            }
            case TORSOCORE: {
                iapKey = IapSharedPreferencesFacade.INAPPPURCHASE_TORSOCORE_KEY;
                break;
            }
            case TOTALBODY: {
                iapKey = IapSharedPreferencesFacade.INAPPPURCHASE_TOTALBODY_KEY;
                break;
            }
            case UPPERLEGS: {
                iapKey = IapSharedPreferencesFacade.INAPPPURCHASE_UPPERLEGS_KEY;
                break;
            }
        }
        return iapKey;
    }
}
