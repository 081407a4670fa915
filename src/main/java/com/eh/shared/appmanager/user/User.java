/*
 * Plain mutable holder for one user's sync state, nutrition targets, plan settings and profile,
 * with public fields and no behavior. UserDBRepository fills it from the mUser table and writes it
 * back. An mUserId of 0 marks a user that has no row yet, and save then inserts only when sUserId
 * is positive. Enum fields and several dates start with non-null defaults, but a user loaded from
 * the database can carry null dates.
 */
package com.eh.shared.appmanager.user;

import com.eh.android.utils.JSONUtil;
import com.eh.shared.appmanager.Enums;

import java.util.Calendar;
import java.util.Date;

/**
 * User in the system.
 *
 */
public class User {

    // db info
    public int mUserId;
    public int sUserId;
    public int syncStatusId;
    public String accountProviderType;
    public boolean isAuthenticated = false;
    public Date lastLoginDate = JSONUtil.getDistantDate();
    public Date lastSynchDate = JSONUtil.getDistantDate();
    public Date lastWeightSyncDate = new Date();
    public int calorieTarget;
    public float proteinTarget;
    public float carbohydrateTarget;
    public float saturatedFatTarget;
    public float sodiumTarget;
    public float fiberTarget;
    public float sugarTarget;
    public float fatTarget;
    public float cholesterolTarget;
    public Enums.ActivityLevel activityLevel = Enums.ActivityLevel.Sedentary;
    public FitnessLevel fitnessLevel = FitnessLevel.Unknown;
    public int phase;
    public Enums.WorkoutSchedule workoutSchedule = Enums.WorkoutSchedule.Unknown;
    public Enums.CalorieLevel calorieLevel = Enums.CalorieLevel.Unknown;
    public Enums.OxidizerLevel oxidizerLevel = Enums.OxidizerLevel.Unknown;
    
    public Date mealPlanStartDate = new Date();
    public Date fitnessPlanStartDate = new Date();
    public Calendar lastSyncDate = Calendar.getInstance();
    public SubscriptionStatus subscriptionStatus = SubscriptionStatus.Unsubscribed;
    public int productId; 
    
    //user profile
    public String firstName;
    public String lastName;
    public String email;
    public int age;
    /**
     * No column holds this: populateUser sets it from the latest weight history entry, falling
     * back to startingWeight.
     */
    public float currentWeight;
    public float goalWeight;
    public float startingWeight;
    public int height;
    public Date birthdate;
    public String zip;
    public Gender gender = Gender.Female;
}
