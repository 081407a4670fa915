/*
 * Checks how the ingredients adapter renders a row. The amount becomes a whole part plus a
 * fraction, a unit of "none" is dropped, and a serving note follows the name after a comma.
 */
package com.eh.jm.recipes.details;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eh.jm.R;
import com.eh.shared.appmanager.recipes.model.Ingredient;
import com.eh.shared.appmanager.recipes.model.RecipeIngredient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecipeIngredientsListAdapterTest {

    @Test
    public void amountsShowAsMixedFractionsAndANoneUnitIsLeftOut() {
        RecipeIngredientsListAdapter adapter = new RecipeIngredientsListAdapter(RuntimeEnvironment.getApplication());
        // Three lines cover a mixed number, a "none" unit with a note, and a fraction below one.
        adapter.setIngredientls(Arrays.asList(line(2.5f, "cup", "rolled oats", null), line(4f, "none", "eggs", "large"),
                line(0.75f, "cup", "honey", null)));

        // 2.5 is split into whole part 2 and fraction 1/2, and the unit comes before the name.
        assertRow(adapter, 0, "2 1/2", "cup rolled oats");
        // Unit "none" is left out and note "large" is appended, giving "eggs, large".
        assertRow(adapter, 1, "4", "eggs, large");
        // For 0.75 the whole part is zero, and the expected text keeps the leading space: " 3/4".
        assertRow(adapter, 2, " 3/4", "cup honey");
    }

    private static void assertRow(RecipeIngredientsListAdapter adapter, int position, String amount, String text) {
        // A FrameLayout serves as the parent so the row can be inflated without an attached list.
        View row = adapter.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals(amount, ((TextView) row.findViewById(R.id.ingredient_serving_count)).getText().toString());
        assertEquals(text, ((TextView) row.findViewById(R.id.ingredient_description)).getText().toString());
    }

    /**
     * Builds one ingredient line; a null note means no comma suffix is expected.
     */
    private static RecipeIngredient line(float size, String unit, String name, String note) {
        Ingredient ingredient = new Ingredient();
        ingredient.setIngredientName(name);
        RecipeIngredient line = new RecipeIngredient();
        line.setServingSize(size);
        line.setUnit(unit);
        line.setServingNote(note);
        line.setIngredient(ingredient);
        return line;
    }
}
