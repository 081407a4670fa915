/*
 * Sends named analytics events with string parameter maps to Flurry, grouping the event names and
 * parameter values by screen in static nested trackers. Every tracker builds a map and passes it
 * to one private trackEvent, which calls FlurryAgent and swallows any exception so that tracking
 * cannot break the caller. Some success events are not logged right away: the get...EventInfo
 * methods wrap them in a FlurryEventInfo, which can be turned into an encrypted JSON string,
 * rebuilt from it and then logged through the public trackEvent overload. Zero-based page numbers
 * are reported one-based.
 */
package com.eh.shared.tracking.flurry;

import android.text.TextUtils;

import com.eh.android.utils.security.SecurityUtils;
import com.eh.shared.appmanager.inapppurchases.LocationFrom;
import com.eh.shared.appmanager.user.UserManager;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class FlurryHelper {

    private static final String TAG = FlurryHelper.class.getSimpleName();

    /**
     * Logs Subscription-Offer-Click with the exercise name under the Exercise key; a null name is
     * stored as a null map value.
     */
    public static void trackClickFreeUnlockedExercises(final String exerciseName) {
        final String SUBS_OFFER_CLICK_EVENT_NAME = "Subscription-Offer-Click";
        final String FITNESS_PLAN_EXERCISE_PARAM_NAME = "Exercise";
        Map<String, String> eventParams = new HashMap<String, String>(1);
        eventParams.put(FITNESS_PLAN_EXERCISE_PARAM_NAME, exerciseName);
        // log the event
        trackEvent(SUBS_OFFER_CLICK_EVENT_NAME, eventParams);
    }

    /**
     * Logs Subscription-Offer-Success with Source fixed to generic, for success cases that carry
     * no screen-specific FlurryEventInfo.
     */
    public static void trackGenericSubscription() {
        final String SUBS_SOURCE_PARAM_NAME = "Source";
        final String SOURCE_GENERIC_VAL = "generic";
        final String SUBS_OFFER_SUCCESS_EVENT_NAME = "Subscription-Offer-Success";
        final Map<String, String> eventParams = new HashMap<String, String>(1);
        eventParams.put(SUBS_SOURCE_PARAM_NAME, SOURCE_GENERIC_VAL);
        trackEvent(SUBS_OFFER_SUCCESS_EVENT_NAME, eventParams);
    }

    /**
     * Entry point for deferred events. A null info or a null or empty event name logs nothing; a
     * null params map logs the bare event name.
     */
    public static void trackEvent(FlurryEventInfo eventInfo) {
        if (eventInfo != null && !TextUtils.isEmpty(eventInfo.eventName)) {
            trackEvent(eventInfo.eventName, eventInfo.eventParams);
        }
    }

    /**
     * Every event in this class goes through here. A null map selects the no-parameter logEvent
     * overload, and any exception from the agent is caught and dropped.
     */
    private static void trackEvent(String eventName, Map<String, String> eventParams) {
        try {
            if (eventParams == null) {
                FlurryAgent.logEvent(eventName);
            } else {
                FlurryAgent.logEvent(eventName, eventParams);
            }
        } catch (Exception e) {
            // non-critical
        }

    }

    /**
     * Offer events from the muscle group and fitness level screens. Click events are logged at
     * once, and success events come back as FlurryEventInfo tagged MUSCLE or FLEVEL. The event
     * names repeat those used by other trackers, so the screen is told apart only by the parameter
     * key.
     */
    public static class ExercisesEventTracker {
        /**
         * Public so callers can read the parameter key; the value is either Main for subscription
         * offers or the level name for in-app purchase offers.
         */
        public static final String FITNESS_LEVEL_PARAM_NAME = "FitnessLevelDetailSubButton";

        private static final String SUBS_OFFER_CLICK_EVENT_NAME = "Subscription-Offer-Click";
        private static final String SUBS_OFFER_SUCCESS_EVENT_NAME = "Subscription-Offer-Success";
        private static final String SUBS_OFFER_CLICK_TO_INTERSTITIAL_EVENT_NAME = "Subscription-Offer-Click-To-Interstitial";

        private static final String IAP_OFFER_CLICK_EVENT_NAME = "IAP-Offer-Click";
        private static final String IAP_OFFER_SUCCESS_EVENT_NAME = "IAP-Offer-Purchase";

        private static final String FITNESS_LEVEL_PARAM_VALUE = "Main";

        public static final String MUSCLE_GROUP_PARAM_NAME = "MuscleGroupDetailSubButton";
        private static final String MUSCLE_GROUP_PARAM_VALUE = "Main";

        /**
         * The subscription variant always sends Main as the value, whereas the in-app purchase
         * variants below send the caller's group name under the same key.
         */
        public static void trackSubsMuscleGroupClickEvent() {
            Map<String, String> eventParams = new HashMap<String, String>(1);
            eventParams.put(MUSCLE_GROUP_PARAM_NAME, MUSCLE_GROUP_PARAM_VALUE);
            trackEvent(SUBS_OFFER_CLICK_EVENT_NAME, eventParams);
        }

        /**
         * Builds the event without logging it, so it can be stored, for example with
         * asEncodedString, and logged later through trackEvent(FlurryEventInfo).
         */
        public static FlurryEventInfo getSubsMuscleGroupSuccessEventInfo() {
            Map<String, String> eventParams = new HashMap<String, String>(1);
            eventParams.put(MUSCLE_GROUP_PARAM_NAME, MUSCLE_GROUP_PARAM_VALUE);
            return new FlurryEventInfo(LocationFrom.MUSCLE, SUBS_OFFER_SUCCESS_EVENT_NAME, eventParams);
        }

        public static void trackIAPMuscleGroupClickEvent(final String muscleGroupName) {
            Map<String, String> eventParams = new HashMap<String, String>(1);
            eventParams.put(MUSCLE_GROUP_PARAM_NAME, muscleGroupName);
            trackEvent(IAP_OFFER_CLICK_EVENT_NAME, eventParams);
        }

        /**
         * Same as the subscription success info but with the IAP-Offer-Purchase event name and the
         * given group name as the value.
         */
        public static FlurryEventInfo getIAPMuscleGroupSuccessEventInfo(final String muscleGroupName) {
            Map<String, String> eventParams = new HashMap<String, String>(1);
            eventParams.put(MUSCLE_GROUP_PARAM_NAME, muscleGroupName);
            return new FlurryEventInfo(LocationFrom.MUSCLE, IAP_OFFER_SUCCESS_EVENT_NAME, eventParams);
        }

        /**
         * Logs the click that leads from a muscle group to the subscription interstitial, keyed by
         * group name.
         */
        public static void trackClickFromMuscleToInterstitial(final String muscleGroupName) {
            Map<String, String> eventParams = new HashMap<String, String>(1);
            eventParams.put(MUSCLE_GROUP_PARAM_NAME, muscleGroupName);
            trackEvent(SUBS_OFFER_CLICK_TO_INTERSTITIAL_EVENT_NAME, eventParams);
        }

        public static void trackSubsFitnessLevelClickEvent() {
            Map<String, String> eventParams = new HashMap<String, String>(1);
            eventParams.put(FITNESS_LEVEL_PARAM_NAME, FITNESS_LEVEL_PARAM_VALUE);
            trackEvent(SUBS_OFFER_CLICK_EVENT_NAME, eventParams);
        }

        /**
         * Tagged FLEVEL, so a later setLocation or getLocation sees where the offer started.
         */
        public static FlurryEventInfo getSubsFitnessLevelSuccessEventInfo() {
            Map<String, String> eventParams = new HashMap<String, String>(1);
            eventParams.put(FITNESS_LEVEL_PARAM_NAME, FITNESS_LEVEL_PARAM_VALUE);
            return new FlurryEventInfo(LocationFrom.FLEVEL, SUBS_OFFER_SUCCESS_EVENT_NAME, eventParams);
        }

        public static void trackIAPFitnessLevelClickEvent(final String fitnessLevelName) {
            Map<String, String> eventParams = new HashMap<String, String>(1);
            eventParams.put(FITNESS_LEVEL_PARAM_NAME, fitnessLevelName);
            trackEvent(IAP_OFFER_CLICK_EVENT_NAME, eventParams);
        }

        public static FlurryEventInfo getIAPFitnessLevelSuccessEventInfo(final String fitnessLevelName) {
            Map<String, String> eventParams = new HashMap<String, String>(1);
            eventParams.put(FITNESS_LEVEL_PARAM_NAME, fitnessLevelName);
            return new FlurryEventInfo(LocationFrom.FLEVEL, IAP_OFFER_SUCCESS_EVENT_NAME, eventParams);
        }

        /**
         * The fitness level counterpart of trackClickFromMuscleToInterstitial.
         */
        public static void trackClickFromFitnessToInterstitial(String fitnessLevel) {
            Map<String, String> eventParams = new HashMap<String, String>(1);
            eventParams.put(FITNESS_LEVEL_PARAM_NAME, fitnessLevel);
            trackEvent(SUBS_OFFER_CLICK_TO_INTERSTITIAL_EVENT_NAME, eventParams);
        }
    }

    /**
     * Events from the subscription interstitial pages and upsell entry points. Page numbers come
     * in zero-based and are sent as one-based strings under the Interstitial key, so page 0
     * becomes "1".
     */
    public static class UpsellEventTracker {
        private static final String SUBS_INTERSTITIAL_ARROW_EVENT_NAME = "Subscription-Offer-Arrow-Click";
        private static final String SUBS_OFFER_CLICK_EVENT_NAME = "Subscription-Offer-Click";
        private static final String SUBS_OFFER_SUCCESS_EVENT_NAME = "Subscription-Offer-Success";
        private static final String EVENT_BANNER_CLICK = "Upsell-Banner-Click";
        private static final String EVENT_PLAY_UPSELL_AUDIO = "Upsell-Play-Audio-Click";

        private static final String SUBS_INTERSTITIAL_PARAM_NAME = "Interstitial";

        /**
         * Public values for the From parameter, passed in by callers of the upsell banner and
         * audio methods.
         */
        public static final String FROM_FITNESS_PLAN = "Fitness-Plan";
        public static final String FROM_MEAL_PLAN = "Meal-Plan";
        public static final String FROM_UPSELL = "Upsell";

        private static final String PARAM_FROM = "From";

        /**
         * For example pageNumber 2 sends Interstitial "3" with Subscription-Offer-Arrow-Click.
         */
        public static void trackSubsInterstitialArrowClick(int pageNumber) {
            Map<String, String> eventParams = new HashMap<String, String>(1);
            eventParams.put(SUBS_INTERSTITIAL_PARAM_NAME, Integer.toString(pageNumber + 1));
            trackEvent(SUBS_INTERSTITIAL_ARROW_EVENT_NAME, eventParams);
        }

        /**
         * Shares the Subscription-Offer-Click name with the exercise trackers; only the
         * Interstitial key marks it as coming from the interstitial.
         */
        public static void trackSubsInterstitialSubsButtonClick(int pageNumber) {
            Map<String, String> eventParams = new HashMap<String, String>(1);
            eventParams.put(SUBS_INTERSTITIAL_PARAM_NAME, Integer.toString(pageNumber + 1));
            trackEvent(SUBS_OFFER_CLICK_EVENT_NAME, eventParams);
        }

        /**
         * Logs Upsell-Banner-Click with only the From parameter.
         */
        public static void trackGetCoachedByMeButtonClick(String from) {
            Map<String, String> eventParams = new HashMap<>(1);
            eventParams.put(PARAM_FROM, from);
            trackEvent(EVENT_BANNER_CLICK, eventParams);
        }

        /**
         * Passes -1 as the marker for no page, so the event carries From only.
         */
        public static void trackUpsellAudioClick(String from) {
            trackUpsellAudioClick(from, -1);
        }

        public static void trackUpsellAudioClick(String from, int pageNumber) {
            Map<String, String> eventParams = new HashMap<>(2);
            eventParams.put(PARAM_FROM, from);
            // -1 leaves out the Interstitial key; any other value, including negative ones, is
            // shifted by one, so -2 would send "-1".
            if (pageNumber != -1) {
                eventParams.put(SUBS_INTERSTITIAL_PARAM_NAME, Integer.toString(pageNumber + 1));
            }
            trackEvent(EVENT_PLAY_UPSELL_AUDIO, eventParams);
        }

        /**
         * Builds the deferred success event for an interstitial page with the caller's location,
         * for example page 0 from MUSCLE gives params {Interstitial: "1"}.
         */
        public static FlurryEventInfo getSuccessEventInfo(LocationFrom locationFrom, int pageNumber) {
            Map<String, String> eventParams = new HashMap<String, String>(1);
            eventParams.put(SUBS_INTERSTITIAL_PARAM_NAME, Integer.toString(pageNumber + 1));
            return new FlurryEventInfo(locationFrom, SUBS_OFFER_SUCCESS_EVENT_NAME, eventParams);
        }
    }

    public static class WidgetEventTracker {
        private static final String EVENT_NAME = "LaunchAppFromFitnessWidget";
        private static final String SOURCE_PARAM_NAME = "Source";
        private static final String ACCOUNT_TYPE_PARAM_NAME = "AccountType";

        private static final String SOURCE_MORE_BTN_VALUE = "MoreButton";
        private static final String SOURCE_EXERCISE_VALUE = "Exercise";
        private static final String ACCOUNT_NOT_REGISTERED_VALUE = "NotRegistered";
        private static final String ACCOUNT_REGISTERED_VALUE = "Registered";
        private static final String ACCOUNT_SUBSCRIBED_VALUE = "Subscribed";

        /**
         * Account type is NotRegistered when logged out, Subscribed when logged in and subscribed,
         * and Registered when logged in and not subscribed. Source is Exercise when isExercise is
         * true and MoreButton otherwise. Both parameters are always sent.
         */
        public static void trackAppWidgetEvent(boolean isExercise) {
            String accountType = ACCOUNT_NOT_REGISTERED_VALUE;

            if (UserManager.isLoggedIn()) {
                if (UserManager.isSubscribed()) {
                    accountType = ACCOUNT_SUBSCRIBED_VALUE;
                } else {
                    accountType = ACCOUNT_REGISTERED_VALUE;
                }
            }
            final String source = (isExercise) ? SOURCE_EXERCISE_VALUE : SOURCE_MORE_BTN_VALUE;

            Map<String, String> eventParams = new HashMap<String, String>(2);
            eventParams.put(ACCOUNT_TYPE_PARAM_NAME, accountType);
            eventParams.put(SOURCE_PARAM_NAME, source);
            trackEvent(EVENT_NAME, eventParams);
        }
    }

    public static class FitnessPlanEventTracker {
        private static final String EVENT_FITNESS_PLAN_ITEM_CLICK = "Fintess-Plan";
        private static final String PARAM_ITEM_NAME = "Exercise";
        private static final String PARAM_ACCOUNT_STATUS = "State";

        /**
         * Sends the exercise name and the result of name() on UserManager.getSubscriptionStatus()
         * as State; the event name string is sent exactly as written in the constant above.
         */
        public static void trackItemClick(String exerciseName) {
            Map<String, String> eventParams = new HashMap<String, String>(2);
            eventParams.put(PARAM_ITEM_NAME, exerciseName);
            eventParams.put(PARAM_ACCOUNT_STATUS, UserManager.getSubscriptionStatus().name());
            trackEvent(EVENT_FITNESS_PLAN_ITEM_CLICK, eventParams);
        }
    }

    public static class MealPlanEventTracker {
        private static final String EVENT_MEAL_PLAN = "Meal Plan";
        private static final String PARAM_MEAL_TYPE = "Meal Type";
        private static final String PARAM_STATE = "State";

        public static final String PARAM_BREAKFAST = "Breakfast";
        public static final String PARAM_LUNCH = "Lunch";
        public static final String PARAM_DINNER = "Dinner";
        public static final String PARAM_SNACK = "Snack";

        public static final String PARAM_SUBSCRIBER = "Subscribed";
        public static final String PARAM_UNSUBSCRIBED = "Unsubscribed";

        /**
         * State is Subscribed or Unsubscribed from the flag; mealType is meant to be one of the
         * public PARAM constants but any string, including null, is passed through.
         */
        public static void trackMealPlanEvent(String mealType, boolean isSubscribed) {
            Map<String, String> eventParams = new HashMap<String, String>(2);
            eventParams.put(PARAM_MEAL_TYPE, mealType);
            eventParams.put(PARAM_STATE, isSubscribed ? PARAM_SUBSCRIBER : PARAM_UNSUBSCRIBED);
            trackEvent(EVENT_MEAL_PLAN, eventParams);
        }
    }

    /**
     * Recipe browsing and detail events. Callers pass the public constants as the type, time and
     * details values, and the subscription flag picks the State value.
     */
    public static class RecipesEventTracker {
        private static final String EVENT_RECIPES = "Recipes";
        private static final String EVENT_RECIPES_DETAILS = "Recipes Details";

        private static final String PARAM_TYPE = "Type";
        private static final String PARAM_TIME = "Time";
        private static final String PARAM_DETAILS = "Details";

        public static final String PARAM_BREAKFAST = "Breakfast";
        public static final String PARAM_LUNCH = "Lunch";
        public static final String PARAM_DINNER = "Dinner";
        public static final String PARAM_SNACK = "Snack";
        public static final String PARAM_DESSERT = "Dessert";

        /**
         * Values meant for the Type parameter of trackRecipesEvent.
         */
        public static final String PARAM_TYPE_MEAL_TIME = "Meal Time";
        public static final String PARAM_TYPE_POPULAR = "Popular";
        public static final String PARAM_TYPE_SEARCH = "Search";

        private static final String PARAM_STATE = "State";

        public static final String PARAM_SUBSCRIBER = "Subscribed";
        public static final String PARAM_UNSUBSCRIBED = "Unsubscribed";

        /**
         * Values meant for the details argument of trackRecipeDetailsEvent.
         */
        public static final String PARAM_INGREDIENTS = "Ingredients";
        public static final String PARAM_DIRECTIONS = "Directions";
        public static final String PARAM_OVERVIEW = "Overview";

        /**
         * Sends Type, Time and State. For example Popular, Dinner and true give {Type: Popular,
         * Time: Dinner, State: Subscribed}.
         */
        public static void trackRecipesEvent(String type, String time, boolean isSubscribed) {
            Map<String, String> eventParams = new HashMap<String, String>(3);
            eventParams.put(PARAM_TYPE, type);
            eventParams.put(PARAM_TIME, time);
            eventParams.put(PARAM_STATE, isSubscribed ? PARAM_SUBSCRIBER : PARAM_UNSUBSCRIBED);
            trackEvent(EVENT_RECIPES, eventParams);
        }

        /**
         * Sends only Details and State under the separate Recipes Details event name.
         */
        public static void trackRecipeDetailsEvent(String details, boolean isSubscribed) {
            Map<String, String> eventParams = new HashMap<String, String>(3);
            eventParams.put(PARAM_DETAILS, details);
            eventParams.put(PARAM_STATE, isSubscribed ? PARAM_SUBSCRIBER : PARAM_UNSUBSCRIBED);
            trackEvent(EVENT_RECIPES_DETAILS, eventParams);
        }
    }

    public static class WelcomeEventTracker {
        private static final String EVENT_WELCOME_INTERSTITIAL = "Welcome";
        private static final String PARAM_WELCOME_INTERSTITIAL = "Interstitial";

        /**
         * Logs the welcome interstitial page one-based, so page 0 sends Interstitial "1".
         */
        public static void trackInterstitialEvent(int pageNumber) {
            Map<String, String> eventParams = new HashMap<String, String>(2);
            eventParams.put(PARAM_WELCOME_INTERSTITIAL, Integer.toString(pageNumber + 1));
            trackEvent(EVENT_WELCOME_INTERSTITIAL, eventParams);
        }
    }

    /**
     * Pending event: the source location, the Flurry event name and its parameters. The
     * SerializedName keys from, name and param set the JSON layout used by asEncodedString and the
     * decoding constructor, so renaming them breaks strings that were already encoded.
     */
    public static class FlurryEventInfo {
        @SerializedName("from")
        private LocationFrom from;
        @SerializedName("name")
        private String eventName;
        @SerializedName("param")
        private Map<String, String> eventParams;

        /**
         * Stores the given map without copying it, so later changes to that map change the logged
         * parameters.
         */
        public FlurryEventInfo(LocationFrom location, String name, Map<String, String> params) {
            this.from = location;
            this.eventName = name;
            this.eventParams = params;
        }

        /**
         * Reverses asEncodedString: decrypts with SecurityUtils, parses the JSON with Gson into a
         * temporary instance and copies its fields. The params map is copied into a new HashMap,
         * so a string without a param entry throws NullPointerException here.
         */
        public FlurryEventInfo(String encodedString) {
            final String decodedString = SecurityUtils.decrypt(encodedString);
            final Gson gson = new Gson();
            final FlurryEventInfo eventInfo = gson.fromJson(decodedString, getClass());

            from = eventInfo.from;
            eventName = eventInfo.eventName;
            eventParams = new HashMap<String, String>(eventInfo.eventParams);
        }

        /**
         * Serializes all three fields to JSON with Gson and encrypts the result, ready to be
         * passed to the String constructor.
         */
        public String asEncodedString() {
            final Gson gson = new Gson();
            final String jsonString = gson.toJson(this);
            return SecurityUtils.encrypt(jsonString);
        }

        /**
         * Lets the caller replace the source location after the info is built.
         */
        public void setLocation(LocationFrom location) {
            this.from = location;
        }

        public LocationFrom getLocation() {
            return from;
        }

        /**
         * Returns the live map, so a caller's changes affect what trackEvent later logs.
         */
        public Map<String, String> getParams() {
            return eventParams;
        }
    }
}
