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

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static JournalEntry entry(FoodHistory food, float servings) {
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
        FoodHistory stew = new FoodHistory();
        stew.setServingSize(2);
        stew.setCalories(200);
        stew.setTotalFat(10);
        stew.setCholesterol(30);
        FoodHistory pear = new FoodHistory();
        pear.setServingSize(1);
        pear.setCalories(55.5f);
        pear.setTotalFat(0.4f);

        JournalNutritionalView view = new JournalNutritionalView(RuntimeEnvironment.getApplication());
        view.displayInfo(Arrays.asList(entry(stew, 3), entry(pear, 1), entry(null, 2)));

        assertEquals("Calories: 356", item(view, R.id.nutritional_view_item_calories, R.id.nutrition_item_title));
        assertEquals("18%", item(view, R.id.nutritional_view_item_calories, R.id.nutrition_item_subtitle));
        assertEquals("Total Fat: 15g", item(view, R.id.nutritional_view_item_total_fat, R.id.nutrition_item_title));
        assertEquals("26%", item(view, R.id.nutritional_view_item_total_fat, R.id.nutrition_item_subtitle));
        assertEquals("Cholesterol: 45mg", item(view, R.id.nutritional_view_item_chol, R.id.nutrition_item_title));
        assertEquals("0%", item(view, R.id.nutritional_view_item_chol, R.id.nutrition_item_subtitle));  // no target

        view.displayInfo(Arrays.asList(entry(pear, 2)));  // totals start again on each display
        assertEquals("Calories: 111", item(view, R.id.nutritional_view_item_calories, R.id.nutrition_item_title));
    }

    /** Sets the default zone so that the local clock now shows the given hour. */
    private static void setLocalHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = ((hour - utcHour) % 24 + 24 + 11) % 24 - 11;  // in -11..12
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        assertEquals(hour, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void mealFollowsTheTimeOfDay() {
        ArrayList<MealType> meals = new ArrayList<MealType>(Arrays.asList(meal("BREAKFAST"), meal("lunch"), meal("Snack"), meal("Dinner")));
        int[] hours = {0, 1, 10, 11, 13, 14, 15, 16, 23};
        String[] expected = {"Dinner", "BREAKFAST", "BREAKFAST", "lunch", "lunch", "Snack", "Snack", "Dinner", "Dinner"};
        for (int i = 0; i < hours.length; i++) {
            setLocalHour(hours[i]);
            assertEquals("hour " + hours[i], expected[i], FoodHelper.getMealtypeForTheTimeOfDay(meals).getMealType());
        }

        setLocalHour(12);
        assertEquals("Brunch", FoodHelper.getMealtypeForTheTimeOfDay(
                new ArrayList<MealType>(Arrays.asList(meal("Brunch"), meal("Supper")))).getMealType());  // no match: the first
    }

    private static MealType meal(String name) {
        MealType meal = new MealType();
        meal.setMealType(name);
        return meal;
    }
}
