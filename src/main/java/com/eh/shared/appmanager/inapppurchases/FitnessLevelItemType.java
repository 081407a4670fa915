/*
 * Maps each fitness level to a database id and to a purchase preference key. The database id comes
 * from ExerciseDBRepository.getFitnessLevelDBConstant, given ordinal plus one (BEGINNER 1 through
 * FREE_VIDEOS 4), so reordering the constants changes the ids. FREE_VIDEOS has no key and returns
 * null.
 */
package com.eh.shared.appmanager.inapppurchases;

import com.eh.shared.appmanager.exercises.ExerciseDBRepository;

public enum FitnessLevelItemType {
    BEGINNER, ADVANCED, HARDCORE, FREE_VIDEOS;

    public int getFitnessLevelDatabaseId() {
        return ExerciseDBRepository.getFitnessLevelDBConstant(this.ordinal() + 1);
    }

    public String getIapKey() {
        String iapKey = null;
        switch (this) {
            case BEGINNER: {
                iapKey = IapSharedPreferencesFacade.INAPPPURCHASE_FITNESSLEVEL_BEGINNER_KEY;
                break;
            }
            case ADVANCED: {
                iapKey = IapSharedPreferencesFacade.INAPPPURCHASE_FITNESSLEVEL_ADVANCED_KEY;
                break;
            }
            case HARDCORE: {
                iapKey = IapSharedPreferencesFacade.INAPPPURCHASE_FITNESSLEVEL_HARDCORE_KEY;
                break;
            }
        }
        return iapKey;
    }
}
