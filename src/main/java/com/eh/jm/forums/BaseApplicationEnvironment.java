/*
 * Build environments, with toString returning each constant's name and Debug as the switch's
 * default branch.
 */
package com.eh.jm.forums;

public enum BaseApplicationEnvironment {
	BuildServerDistribution,
	Debug,
	Distribution,
	Release;
	
	@Override
	public String toString() {
		switch(this) {
			case BuildServerDistribution:
				return "BuildServerDistribution";
			case Distribution:
				return "Distribution";
			case Release:
				return "Release";
			default:
				return "Debug";
		}
	}
}
