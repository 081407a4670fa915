/*
 * Callback a host activity implements to receive a recipe picked in a recipe list.
 */
package com.eh.jm.recipes;

import com.eh.shared.appmanager.recipes.model.SimpleRecipe;

public interface OnUserSelectRecipeListener {
    void onUserSelectRecipe(SimpleRecipe recipe);
}
