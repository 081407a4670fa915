/*
 * Checks two pieces of journal arithmetic, both without a running screen. The first builds a
 * nutrition panel from hand-made entries and reads back the totals and the share of each target.
 * The second shifts the JVM's default time zone until the local clock shows a chosen hour, then
 * asks for the meal that fits that hour. The default zone is JVM-wide, so it is saved once per
 * test instance and restored after each test.
 */
package com.eh.jm.journal;

import static org.junit.Assert.assertEquals;

import com.eh.jm.R;
import com.eh.jm.journal.food.FoodHelper;
import com.eh.shared.appmanager.journal.model.FoodHistory;
import com.eh.shared.appmanager.journal.model.JournalEntry;
import com.eh.shared.appmanager.journal.model.MealType;
import com.eh.shared.appmanager.user.User;
import com.eh.shared.appmanager.user.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/** The nutrient totals against the targets, and the meal picked for the time of day. */
@RunWith(RobolectricTestRunner.class)
public class JournalArithmeticTest {

    /**
     * Captured when the instance is created, before any test changes the zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * The food's values are for serving size `size`, so the entry counts servings/size times them.
     */
    private static JournalEntry entry(float size, float calories, float fat, float cholesterol, float servings) {
        FoodHistory food = new FoodHistory();
        food.setServingSize(size);
        food.setCalories(calories);
        food.setTotalFat(fat);
        food.setCholesterol(cholesterol);
        JournalEntry entry = new JournalEntry();
        entry.setmFoodHistory(food);
        entry.setServings(servings);
        return entry;
    }

    private static String item(JournalNutritionalView view, int id, int textId) {
        return JournalTestSupport.text(view.findViewById(id), textId);
    }

    @Test
    public void nutrientsAreScaledByServingsAndComparedWithTargets() {
        UserManager.user = new User();
        UserManager.user.calorieTarget = 2000;
        UserManager.user.fatTarget = 60;
        // An entry with no food; the assertions below show it adds nothing to any total.
        JournalEntry noFood = new JournalEntry();
        JournalNutritionalView view = new JournalNutritionalView(RuntimeEnvironment.getApplication());
        // 3 servings of a 2-serving food count 1.5 times its values
        view.displayInfo(Arrays.asList(entry(2, 200, 10, 30, 3), entry(1, 55.5f, 0.4f, 0, 1), noFood));

        // 200 calories times 3/2 gives 300, plus 55.5 gives 355.5, shown rounded as 356. 356 of
        // the 2000 target is 17.8%, shown as 18%.
        assertEquals("Calories: 356", item(view, R.id.nutritional_view_item_calories, R.id.nutrition_item_title));
        assertEquals("18%", item(view, R.id.nutritional_view_item_calories, R.id.nutrition_item_subtitle));
        // 10 × 1.5 + 0.4 = 15.4 g, shown as 15g. 15.4 of the 60 g target is about 25.7%, shown as
        // 26%.
        assertEquals("Total Fat: 15g", item(view, R.id.nutritional_view_item_total_fat, R.id.nutrition_item_title));
        assertEquals("26%", item(view, R.id.nutritional_view_item_total_fat, R.id.nutrition_item_subtitle));
        assertEquals("Cholesterol: 45mg", item(view, R.id.nutritional_view_item_chol, R.id.nutrition_item_title));
        assertEquals("0%", item(view, R.id.nutritional_view_item_chol, R.id.nutrition_item_subtitle));  // no target

        view.displayInfo(Arrays.asList(entry(1, 55.5f, 0.4f, 0, 2)));  // totals start again on each display
        assertEquals("Calories: 111", item(view, R.id.nutritional_view_item_calories, R.id.nutrition_item_title));
    }

    private static MealType meal(String name) {
        MealType meal = new MealType();
        meal.setMealType(name);
        return meal;
    }

    /** Sets the default zone so that the local clock now shows the hour. */
    private static void setLocalHour(int hour) {
        // The hour in UTC now; the offset below is chosen relative to it.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The difference is folded into -11..+12: d % 24 lies in -23..23, adding 35 gives 12..58,
        // % 24 gives 0..23, and subtracting 11 gives the range. For hour 0 at 14 UTC: -14 + 35 =
        // 21, 21 - 11 = +10, so "GMT+10:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", ((hour - utcHour) % 24 + 35) % 24 - 11)));
        // Fails if the UTC hour rolled over between reading it and setting the zone.
        assertEquals(hour, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void mealFollowsTheTimeOfDay() {
        // The names are in mixed case; the matches below succeed whatever the case.
        ArrayList<MealType> meals = new ArrayList<MealType>(Arrays.asList(meal("BREAKFAST"), meal("lunch"), meal("Snack"), meal("Dinner")));
        int[] hours = {0, 1, 10, 11, 13, 14, 15, 16, 23};
        // By these pairs, midnight counts as dinner, 1 to 10 as breakfast, 11 to 13 as lunch, 14
        // and 15 as snack, and 16 onward as dinner.
        String[] expected = {"Dinner", "BREAKFAST", "BREAKFAST", "lunch", "lunch", "Snack", "Snack", "Dinner", "Dinner"};
        for (int i = 0; i < hours.length; i++) {
            setLocalHour(hours[i]);
            assertEquals("hour " + hours[i], expected[i], FoodHelper.getMealtypeForTheTimeOfDay(meals).getMealType());
        }
        setLocalHour(12);  // no name matches: the first meal
        assertEquals("Brunch", FoodHelper.getMealtypeForTheTimeOfDay(new ArrayList<MealType>(Arrays.asList(meal("Brunch"), meal("Supper")))).getMealType());
    }
}
