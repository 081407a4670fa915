/*
 * Contract for hosts of a module screen: it exposes title-bar state and the activity and module
 * property sets.
 */
package com.eh.jm.forums;

public interface ActivityModuleHost {

    public abstract void setHasTitleBar(boolean hasTitlebar);

    public abstract boolean hasTitleBar();

    public abstract EHPropertiesList getActivityPrefSet();

    public abstract String getModulePrefSetName();

    public abstract EHPropertiesList getModulePrefSet();

}
