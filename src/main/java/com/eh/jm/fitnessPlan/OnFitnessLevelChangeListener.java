/*
 * Callback that receives the previous and the new fitness level when the level changes.
 */
package com.eh.jm.fitnessPlan;

import com.eh.shared.appmanager.user.FitnessLevel;

public interface OnFitnessLevelChangeListener {

    public abstract void onFitnessLevelChange(FitnessLevel oldLevel, FitnessLevel newLevel);

}
