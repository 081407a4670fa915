/*
 * Supplies the three upsell pages and picks their sequence from the Order given at construction.
 * FITNESS_PLAN yields fitness, meal, community; MEAL_PLAN yields meal, fitness, community;
 * COMMUNITY yields community, fitness, meal. Each page is a new fragment built with its own
 * position.
 */
package com.eh.jm.upsell;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class UpsellPagerAdapter extends FragmentStatePagerAdapter {
	private static final int FRAGMENTS_COUNT = 3;
	
	private Order order;
	
	
	public enum Order {
		MEAL_PLAN,
		FITNESS_PLAN,
		COMMUNITY
	};

	
	public UpsellPagerAdapter(FragmentManager fm, Order order) {
		super(fm);
		this.order = order;
	}

	@Override
	public int getCount() {
		return FRAGMENTS_COUNT;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = getFirstFragment(position);
			break;
		case 1:
			fragment = getSecondFragment(position);
			break;
		case 2:
			fragment = getThirdFragment(position);
			break;
		default:
			// Not reached while getCount returns 3.
			fragment = UpsellPageFragment.getCommunityInstance(position);
			break;
		}
		return fragment;
	}
	
	private Fragment getFirstFragment(int position) {
		return order == Order.COMMUNITY ? UpsellPageFragment.getCommunityInstance(position) : 
			   order == Order.MEAL_PLAN ? UpsellPageFragment.getMealPlanInstance(position) : 
				   										UpsellPageFragment.getFitnessPlanInstance(position);
	}
	
	private Fragment getSecondFragment(int position) {
		// Any order other than FITNESS_PLAN puts fitness second.
		return order == Order.FITNESS_PLAN ? UpsellPageFragment.getMealPlanInstance(position) : 
											 UpsellPageFragment.getFitnessPlanInstance(position);
	}
	
	private Fragment getThirdFragment(int position) {
		// COMMUNITY has already used community first, so meal closes that order.
		return order == Order.COMMUNITY ? UpsellPageFragment.getMealPlanInstance(position) : 
										  UpsellPageFragment.getCommunityInstance(position);
	}
	
	

}
