/*
 * Declares an empty class with no fields or methods.
 */
package com.eh.shared.appmanager.user.sync.settings;

public class MealTypeIDs {
}
