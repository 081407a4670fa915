/*
 * Groups the enums the app manager uses to turn profile and fitness settings into stored values
 * and back. Attribute keys carry their storage string, while four of the enums pair a getValue
 * with a fromValue that converts back, giving Unknown for any value without a mapping. Each enum
 * stands alone, with no shared state and no required call order, so adding a constant means
 * updating both methods of its enum.
 */
package com.eh.shared.appmanager;

public class Enums {

    /**
     * User Profile Attribute Keys, using enum toString() will provide the actual string value
     * 
     */
    public enum UserProfileAttributeKey {
        /**
         * Each constant's text matches its name exactly, so stored keys stay stable only as long
         * as the text argument is left unchanged when a constant is renamed.
         */
        FitnessLevel("FitnessLevel"), MealplanStartDate("MealplanStartDate"), FirstName("FirstName"), LastName(
                "LastName"), FitnessPlan("FitnessPlan"), OxidizerLevel("OxidizerLevel"), CalorieLevelMax(
                "CalorieLevelMax"), CalorieLevelMin("CalorieLevelMin"), FitnessPlanStartDate("FitnessPlanStartDate"), Zip(
                "Zip"), Age("Age");

        private final String text;

        private UserProfileAttributeKey(String text) {
            this.text = text;
        }

        /**
         * Returns the constructor text rather than name(), so this string is the one written to
         * and read from storage.
         */
        @Override
        public String toString() {
            return text;
        }
    }

    public enum OxidizerLevel {
        Unknown, SlowOxidizer, BalancedOxidizer, FastOxidizer;

        /**
         * Slow, Balanced and Fast map to 25, 26 and 27, while Unknown falls to the default and
         * yields 0.
         */
        public int getValue() {
            int value = 0;
            switch (this) {
                case SlowOxidizer:
                    value = 25;
                    break;
                case BalancedOxidizer:
                    value = 26;
                    break;
                case FastOxidizer:
                    value = 27;
                    break;
                default:
                    break;
            }
            return value;
        }

        /**
         * Only 25 to 27 map to a level; every other int, including the 0 that Unknown produces,
         * returns Unknown rather than throwing.
         */
        public static OxidizerLevel fromValue(int level) {
            switch (level) {
                case 25:
                    return OxidizerLevel.SlowOxidizer;
                case 26:
                    return OxidizerLevel.BalancedOxidizer;
                case 27:
                    return OxidizerLevel.FastOxidizer;
                default:
                    return OxidizerLevel.Unknown;
            }
        }
        
        /**
         * Equals SlowOxidizer's code, the lowest one, so getValue() minus OffSet() gives 0, 1 and
         * 2 for slow, balanced and fast.
         */
        public static int OffSet(){
        	return 25;
        }
    }
    
    public enum WorkoutSchedule {
        Unknown, RestOnSundayAndWednesday,RestOnMondayAndFriday,RestOnTuesdayAndSaturday;

        /**
         * Returns each constant's ordinal, which is 1, 2 or 3 only because Unknown is declared
         * first at ordinal 0; Unknown takes the default path and also yields 0.
         */
        public int getValue() {
            int value = 0;
            switch (this) {
                case RestOnSundayAndWednesday:
                    value = WorkoutSchedule.RestOnSundayAndWednesday.ordinal();
                    break;
                case RestOnMondayAndFriday:
                	value = WorkoutSchedule.RestOnMondayAndFriday.ordinal();
                    break;
                case RestOnTuesdayAndSaturday:
                	value = WorkoutSchedule.RestOnTuesdayAndSaturday.ordinal();
                    break;
                default:
                    break;
            }
            return value;
        }

        /**
         * Uses literal cases 1 to 3 rather than ordinals, so reordering the constants would break
         * the round trip with getValue.
         */
        public static WorkoutSchedule fromValue(int level) {
            switch (level) {
                case 1:
                    return WorkoutSchedule.RestOnSundayAndWednesday;
                case 2:
                    return WorkoutSchedule.RestOnMondayAndFriday;
                case 3:
                    return WorkoutSchedule.RestOnTuesdayAndSaturday;
                default:
                    return WorkoutSchedule.Unknown;
            }
        }
    }
    
    public enum CalorieLevel {
        Unknown, Level1,Level2,Level3;

        /**
         * Same pattern as WorkoutSchedule: Level1 to Level3 return their ordinals 1 to 3, and
         * Unknown returns 0.
         */
        public int getValue() {
            int value = 0;
            switch (this) {
                case Level1:
                    value = CalorieLevel.Level1.ordinal();
                    break;
                case Level2:
                	value = CalorieLevel.Level2.ordinal();
                    break;
                case Level3:
                	value = CalorieLevel.Level3.ordinal();
                    break;
                default:
                    break;
            }
            return value;
        }

        public static CalorieLevel fromValue(int level) {
            switch (level) {
                case 1:
                    return CalorieLevel.Level1;
                case 2:
                    return CalorieLevel.Level2;
                case 3:
                    return CalorieLevel.Level3;
                default:
                    return CalorieLevel.Unknown;
            }
        }
    }
    
    public enum ActivityLevel {
        Unknown, Sedentary,Light,Moderate,Heavy,Extreme;

        /**
         * Returns a factor from 1.2f to 1.6f in steps of 0.1; Unknown returns 1.0f rather than 0.
         */
        public float getValue() {
            float value = 0;
            switch (this) {
                case Sedentary:
                    value = 1.2f;
                    break;
                case Light:
                	value = 1.3f;
                    break;
                case Moderate:
                	value = 1.4f;
                    break;
                case Heavy:
                	value = 1.5f;
                    break;
                case Extreme:
                    	value = 1.6f;
                        break;
                default:
                    value = 1.0f;
                    break;
            }
            return value;
        }

        /**
         * Compares with exact float equality, so only the literals getValue returns match; 1.25f
         * or 1.0f, for example, both give Unknown.
         */
        public static ActivityLevel fromValue(float level) {
        	return level == 1.2f ? ActivityLevel.Sedentary : 
        		   level == 1.3f ? ActivityLevel.Light : 
        		   level == 1.4f ? ActivityLevel.Moderate : 
        		   level == 1.5f ? ActivityLevel.Heavy : 
        		   level == 1.6f ? ActivityLevel.Extreme : ActivityLevel.Unknown;  
        }
    }

    public enum IsTryingToGetPregnant {
		NO, YES
	}
}
