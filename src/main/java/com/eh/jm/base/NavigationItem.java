/*
 * One navigation menu row: display name, target activity class name, icon name and selection flag.
 * Each setter returns this, so SherlockActionBarHelper builds an item in one chained expression.
 */
package com.eh.jm.base;

public class NavigationItem {
	public String name;
	public String activityClassName;
	public String iconName;
	public boolean isSelected = false;

	
	public String getName() {
		return name;
	}
	public NavigationItem setName(String name) {
		this.name = name;
		return this;
	}
	
	public String getActivityClassName() {
		return activityClassName;
	}
	public NavigationItem setActivityClassName(String className) {
		this.activityClassName = className;
		return this;
	}
	
	public String getIconName() {
		return iconName;
	}
	public NavigationItem setIconName(String iconName) {
		this.iconName = iconName;
		return this;
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	public NavigationItem setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		return this;
	}

}
