package com.eh.shared.appmanager.mealplanner;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.text.TextUtils;

import com.eh.android.utils.DateUtil;
import com.eh.android.utils.database.BaseDBAdapter;
import com.eh.android.utils.logger.Logger;
import com.eh.shared.appmanager.R;
import com.eh.shared.appmanager.mealplanner.model.MealPlan;
import com.eh.shared.appmanager.mealplanner.model.MealPlanEntry;
import com.eh.shared.appmanager.mealplanner.model.MealPlanEntryDTO;
import com.eh.shared.appmanager.mealplanner.service.GetMealPlanServiceTask;
import com.eh.shared.appmanager.mealplanner.service.MealPlanServiceListener;
import com.eh.shared.appmanager.user.UserManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class provides common routines for working with meal plan locally or remotely.
 */
public class MealPlanFacade {
    private static final Logger LOG = Logger.getLogger(MealPlanFacade.class.getSimpleName());

    /**
     * MEAL_PLAN_DAYS is the number of days a subscribed plan must cover. The zero-based value is
     * the offset from the first day to the last: a Monday plus 13 days is the Sunday of the
     * following week, and both ends are included.
     */
    public static final int MEAL_PLAN_DAYS = 14;
    public static final int MEAL_PLAN_DAYS_ZERO_BASED = 13;

    //-----------------------------------------------------------------
    // Fields
    //-----------------------------------------------------------------

    private MealPlanDBRepository repo;

    //-----------------------------------------------------------------
    // Initialization / Finalization
    //-----------------------------------------------------------------

    /**
     * Constructs a {@link MealPlanFacade} instance with the given {@link BaseDBAdapter}.
     *
     * @param db to be taken for initial values.
     */
    public MealPlanFacade(BaseDBAdapter db) {
        repo = new MealPlanDBRepository(db);
    }

    //-----------------------------------------------------------------
    // Methods
    //-----------------------------------------------------------------

    /**
     * Initiates getting meal plan from server.
     *
     * @param context  the current application's {@link Context}
     * @param listener a listener instance
     */
    public void initServerSync(Context context, MealPlanServiceListener listener) {
        GetMealPlanServiceTask task = new GetMealPlanServiceTask(context, listener, this);
        task.execute();
   }

    /**
     * Saves user meal plan.
     *
     * @param context  the current application's {@link Context}
     * @param mealPlan meal plan
     * @param sUserId  user's identifier
     */
    public void saveUserMealPlan(Context context, List<MealPlanEntryDTO> mealPlan, int sUserId) {
        // Returns before touching the database, so a null or empty list keeps the stored plan
        // instead of deleting it.
        if (mealPlan == null || mealPlan.isEmpty()) {
            LOG.d("saveUserMealPlan(): mealplan is NULL or EMPTY");
            return;
        }

        LOG.d("saveUserMealPlan(): need to save %d entries", mealPlan.size());

        List<ContentValues> values = new ArrayList<ContentValues>(mealPlan.size());
        for (MealPlanEntryDTO entry: mealPlan) {
            ContentValues cv = MealPlanDBRepositoryHelper.getMealPlanEntryAsContentValues(entry, sUserId);
            values.add(cv);
        }

        repo.saveUserMealPlan(values, sUserId);
    }

    /**
     * Returns user's meal plan from the database.
     *
     * @param context {@link Context} instance
     * @param sUserId user's identifier
     * @return a list of {@link MealPlan} entries
     */
    public List<MealPlan> getUserMealPlan(Context context, int sUserId) {
        LOG.d("getUserMealPlan(): sUserId - " + sUserId);

        // Subscribers get their stored rows. Everyone else gets the sample plan from the XML
        // resource, whatever sUserId is.
        return UserManager.isSubscribed() ? getMealPlanForSubscribedUser(context, sUserId) : getMealPlanForUnsubscribedUser(context, sUserId);
    }

    /**
     * Returns the MealPlan list for not Chefs+ users. It reads the meal plan from xml resource and fill the result meal plan with data from favourites.
     *
     * @param context {@link Context} instance
     * @param sUserId user's identifier, may be anything because we don't use meal plan from server
     * @return a list of {@link MealPlan} entries
     */
    private List<MealPlan> getMealPlanForUnsubscribedUser(Context context, int sUserId) {
        LOG.d("getMealPlanForUnsubscribedUser()");

        List<MealPlan> result;

        MealPlan mealplan = getSampleMealplanFromResources(context);

        // Null means the XML could not be parsed or read.
        if (mealplan == null || mealplan.getMealPlan().isEmpty()) {
            LOG.d("getMealPlanForUnsubscribedUser(): fail to read sample meal plan from XML, return empty list");
            result = new ArrayList<MealPlan>();
        } else {
            result = fillSampleMealplanWithDataFromDatabase(mealplan);
        }

        return result;
    }

    /**
     * Returns {@link MealPlan} instance read from xml resource.
     *
     * @param context {@link Context} instance
     * @return a {@link MealPlan} instance
     */
    private MealPlan getSampleMealplanFromResources(Context context) {
        // Only MealPlanEntry start tags become entries. A missing id or MealTypeId defaults to -1
        // and a missing IsFree defaults to false.
        final String START_TAG = "MealPlanEntry";
        MealPlan mealplan = new MealPlan();

        XmlResourceParser parser = context.getResources().getXml(R.xml.sample_meal_plan);
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && TextUtils.equals(parser.getName(), START_TAG)) {
                    MealPlanEntry entry = new MealPlanEntry();
                    entry.setsFoodHistoryId(parser.getAttributeIntValue(null, "id", -1));
                    entry.setMealTypeId(parser.getAttributeIntValue(null, "MealTypeId", -1));
                    entry.setFree(parser.getAttributeBooleanValue(null, "IsFree", false));
                    mealplan.addMealPlanEntry(entry);
                }
                parser.next();
                eventType = parser.getEventType();
            }
        } catch(XmlPullParserException e) {
            LOG.e(e, "getSampleMealplanFromResources():");
            // A parse or read error discards the entries gathered so far. The finally block still
            // closes the parser.
            return null;
        } catch(IOException e){
            LOG.e(e, "getSampleMealplanFromResources():");
            return null;
        } finally {
            if (parser != null) {
                parser.close();
            }
        }

        return mealplan;
    }

    /**
     * Fills sample meal plan with data from favourites.
     *
     * @param mealplan a sample meal plan for the user
     * @return a list of {@link MealPlan} entries
     */
    private List<MealPlan> fillSampleMealplanWithDataFromDatabase(MealPlan mealplan) {
        LOG.d("fillSampleMealplanWithDataFromDatabase()");

        List<MealPlan> result = new ArrayList<MealPlan>();

        for (MealPlanEntry entry: mealplan.getMealPlan()) {
            Cursor cursor = repo.getUserSampleMealPlan(entry.getsFoodHistoryId(), entry.getMealTypeId());

            // An entry whose food or meal type is not found keeps only its XML values.
            if (cursor.moveToFirst()) {
                MealPlanEntry dbEntry = MealPlanDBRepositoryHelper.getMealPlanEntryFromCursor(cursor);
                MealPlanDBRepositoryHelper.fillMealPlanEntry(dbEntry, entry);
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        // The whole sample goes into one MealPlan with no date set, so this list has a single
        // element. The subscribed path returns one element per day.
        result.add(mealplan);

        return result;
    }

    /**
     * Returns user's meal plan.
     * While reading a cursor it collects {@link MealPlanEntry} entries by days.
     *
     * @param context {@link Context} instance
     * @param sUserId user's identifier
     * @return a list of {@link MealPlan} entries
     */
    private List<MealPlan> getMealPlanForSubscribedUser(Context context, int sUserId) {
        LOG.d("getMealPlanForSubscribedUser() - start");

        List<MealPlan> mealplan = new ArrayList<MealPlan>();

        // The window starts on Monday of the current week and spans MEAL_PLAN_DAYS days.
        Calendar startDate = DateUtil.getMondayOfWeek(DateUtil.getToday());

        Calendar endDate = Calendar.getInstance();
        // Works on a copy of the start time so that adding days does not move startDate.
        endDate.setTimeInMillis(startDate.getTimeInMillis());
        endDate.add(Calendar.DAY_OF_YEAR, MEAL_PLAN_DAYS_ZERO_BASED);

        Cursor cursor = null;

        try {
            cursor = repo.getUserMealPlan(startDate, endDate, sUserId);
            // Rows arrive sorted by date, so days are appended in date order. Entries within a day
            // keep the query's meal type and name order.
            while (cursor.moveToNext()) {
                MealPlanEntry entry = MealPlanDBRepositoryHelper.getMealPlanEntryFromCursor(cursor);

                MealPlan mealPlanForDate = getMealplanFromList(mealplan, entry);
                mealPlanForDate.addMealPlanEntry(entry);
            }

            // Any day without an entry makes the count fall short, and the whole plan is
            // discarded. Callers get either every day of the window or an empty list.
            if (mealplan.size() != MEAL_PLAN_DAYS) {
                LOG.w("getMealPlanForSubscribedUser(): we have %d days, but we need %d days, return empty list", mealplan.size(),
                                                                                                                   MEAL_PLAN_DAYS,
                                                                                                                   sUserId);
                mealplan.clear();
            }

            LOG.d("getMealPlanForSubscribedUser() - end");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mealplan;
    }

    /**
     * Returns meal plan from the given list for the specified entry date.
     * If there are no meal plan for such date the new meal plan will be created.
     *
     * @param mealplan    a list of {@link MealPlan} entries
     * @param mealPlanEntry   a {@link MealPlanEntry} instance
     * @return {@link MealPlan} instance
     */
    private MealPlan getMealplanFromList(List<MealPlan> mealplan, MealPlanEntry mealPlanEntry) {
        MealPlan result;

        // Linear search per row; matching uses DateUtil.isSameDay on the entry date. An unseen
        // date appends a new MealPlan carrying that date.
        for (MealPlan plan: mealplan) {
            result = plan;

            if (DateUtil.isSameDay(result.getDate(), mealPlanEntry.getEntryDate())) {
                return result;
            }
        }

        result = new MealPlan();
        result.setDate(mealPlanEntry.getEntryDate());
        mealplan.add(result);

        return result;
    }
}
