/*
 * Shows a day-by-day workout planner in a ViewPager and decides whether to offer a move to the
 * next fitness level. onViewCreated finds the views and wires the buttons, and onStart (which
 * needs mPager from onViewCreated) builds the list of dates and a Bundle of plan arguments for
 * FitnessPlanDayFragmentPagerAdapter. Pager position i always stands for plannerDates.get(i), and
 * currentPagerIndex mirrors that position so the prev/next buttons can step from it. onResume
 * switches between the date header and the upsell view by subscription, and may show a
 * level-change dialog that saves the user and restarts the activity.
 */
package com.eh.jm.fitnessPlan;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.eh.android.utils.DateUtil;
import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.jm.app.AppRater;
import com.eh.jm.base.JMActivity;
import com.eh.jm.base.JMFragment;
import com.eh.jm.subscription.SubscriptionFacade;
import com.eh.jm.upsell.UpsellActivity;
import com.eh.jm.upsell.UpsellPromotionView;
import com.eh.jm.usersettings.UserSettingFacade;
import com.eh.shared.appmanager.Enums;
import com.eh.shared.appmanager.inapppurchases.LocationFrom;
import com.eh.shared.appmanager.user.FitnessLevel;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.UserSettingsSyncStatus;
import com.eh.shared.tracking.flurry.FlurryHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class FitnessPlanMainFragment extends JMFragment implements ViewPager.OnPageChangeListener {

	public static final String TRACKING_GROUP = "Planner";
	public static final String TRACKING_ID = "PlannerDay";

	private static final Logger LOG = Logger.getLogger(FitnessPlanMainFragment.class);

	/**
	 * Held in a field so both dialog buttons can dismiss it; it is assigned after the listeners
	 * are wired but before any click can happen.
	 */
	private AlertDialog alert = null;
	ViewPager mPager;
	FitnessPlanDayFragmentPagerAdapter adapter = null;
	/**
	 * Rebuilt on every onStart and read by onPageSelected, so it must stay the same list the
	 * adapter was given.
	 */
	ArrayList<Calendar> plannerDates = null;
	int currentPagerIndex = 0;
	
	/**
	 * Produces text like "Mar 05", which setPlannerDate then upper-cases.
	 */
	SimpleDateFormat dateformatter = new SimpleDateFormat("MMM dd");
	
	private View headerView;
	private UpsellPromotionView upsellView;
	public SubscriptionFacade subscriptionFacade;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fitness_plan_layout, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mPager = (ViewPager) view.findViewById(R.id.pager);
		mPager.setOnPageChangeListener(this);		// for changing text when user changes the pager
		
		// previous day
		Button prevButton = (Button) view.findViewById(R.id.plannerPrevDayButton);
		prevButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Non-subscribers have only today in plannerDates, so both buttons send them to
				// the upsell screen instead of paging.
				if (!UserManager.isSubscribed()) {
					UpsellActivity.startWithSubscriptionUpsell(getActivity(), LocationFrom.FPLAN);
				}
				else if (currentPagerIndex > 0) {
					// The index changes first, and onPageSelected later sets it to the same
					// position, so both stay in step.
					mPager.setCurrentItem(--currentPagerIndex);		// change the day
				}
			}
		});
		
		// next day
		Button nextButton = (Button) view.findViewById(R.id.plannerNextDayButton);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UserManager.isSubscribed()) {
					UpsellActivity.startWithSubscriptionUpsell(getActivity(), LocationFrom.FPLAN);
				}
				else if (currentPagerIndex < (adapter.getCount()-1)) {
					mPager.setCurrentItem(++currentPagerIndex);		// change the day
				}
			}
		});
		
		headerView = view.findViewById(R.id.fitness_plan_header);
		upsellView = (UpsellPromotionView) view.findViewById(R.id.fitness_plan_upsell_view);
		upsellView.setOnUpsellClickListener(new OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				LOG.d("upsellView.onClick()");
				String from = "Fitness-Plan";
				FlurryHelper.UpsellEventTracker.trackGetCoachedByMeButtonClick(from);
				UpsellActivity.startWithSubscriptionUpsell(getActivity(), LocationFrom.UPSELL);
			}
		});
		
		
		AppRater.app_launched(getActivity());
	}
	
	
			
	@Override
	public void onResume() {

		super.onResume();

		// Only subscribers see the date header; everyone else sees the upsell view in its place.
		if (UserManager.isSubscribed()) {
			headerView.setVisibility(View.VISIBLE);
			upsellView.setVisibility(View.GONE);
		}
		else {
			headerView.setVisibility(View.GONE);
			upsellView.setVisibility(View.VISIBLE);
		}
		
		FitnessPlanFacade facade = new FitnessPlanFacade();
		// This is true only for a subscribed user below Hardcore, with no dialog shown in the last
		// 56 days, and more than 56 days since the Monday of the plan start week. The show date is
		// saved right after the dialog opens, whatever the user picks, so it does not come back on
		// each resume.
		if (facade.showFitnessLevelChange()) {
	
			// Inflate the view and build up alert window
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.fitness_level_change, null);			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			Button changeLevel = (Button) v.findViewById(R.id.fitnessLevelChangeOKBtn);
			// The label shows the next level's number, for example a level 2 user sees "Level 3".
			FitnessLevel nextFitnessLevel = FitnessPlanFacade.getNextFitnessLevel(UserManager.user.fitnessLevel);
			changeLevel.setText("Level " + nextFitnessLevel.getIntValue());
			changeLevel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The level is read again at click time rather than captured when the dialog
					// was built.
					FitnessLevel level = FitnessPlanFacade.getNextFitnessLevel(UserManager.user.fitnessLevel);
					UserManager.user.fitnessLevel = level;
					// Resetting the start date begins a new 8-week plan from this week, so the
					// facade will not offer another change until that plan has run.
					UserManager.user.fitnessPlanStartDate = DateUtil.getToday().getTime();
					// Marked as a local update, so the sync pushes the new level instead of pulling the old one.
					UserManager.user.syncStatusId = UserSettingsSyncStatus.UserSettingsSyncUpdate.getValue();
					UserManager.save();
					// UserManager.save() has already stored the change locally, so a failed
					// dismiss or sync is only logged, and the activity still restarts.
					try {
						alert.dismiss();
						UserSettingFacade settings = new UserSettingFacade();
						settings.syncUserSettings(UserManager.user, getActivity(), true, null);
					} catch (Exception ex) {
						LOG.e(ex, "Failed to sync user.");
					}
					
					((JMActivity) getActivity()).restartActivity();
				}
			});

			Button stayLevel = (Button)v.findViewById(R.id.fitnessLevelChangeCancelBtn);
			stayLevel.setText("Level " + UserManager.user.fitnessLevel.getIntValue());
			stayLevel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			});

			builder.setView(v);
			alert = builder.create();
			alert.show();
			
			// remember when the level change was last shown
			UserManager.setFitnessLevelChangeDisplayDate(DateUtil.getToday());
		}
		
	}
	
	@Override
	public void onStart() {	
		
		super.onStart();
		
		// Created on each start and disposed in onStop, so onActivityResult relies on it being
		// made here.
		subscriptionFacade = new SubscriptionFacade(getActivity());
		plannerDates = getPlannerDates();	
		Bundle args = getPlannerArguments();
		adapter = new FitnessPlanDayFragmentPagerAdapter(getChildFragmentManager(), plannerDates, args);		
		mPager.setAdapter(adapter);
		// Both mPager.setCurrentItem() and currentPagerIndex need to be set
		int todayPostition = getIndexOfToday(plannerDates);
		// When today is not in the list, the pager keeps its default item and the date text is
		// left unchanged.
		if(todayPostition > -1){
			mPager.setCurrentItem(todayPostition);
			setPlannerDate(DateUtil.getToday());
			currentPagerIndex = todayPostition;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the upsell audio when the fragment leaves the foreground.
		upsellView.playAudio(false);
	}
	
	@Override
	public void onStop() {
		if(subscriptionFacade!= null){
			subscriptionFacade.dispose();
		}
		super.onStop();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The subscription flow gets the result first; only results it does not handle reach the
		// base class.
		if(!subscriptionFacade.handleActivityResult(requestCode, resultCode, data)){
		       super.onActivityResult(requestCode, resultCode, data);	
		}
    }	
	
	protected boolean getRetainState() {
		return false;
	}
	
	@Override
	public String getTrackingEventId() {
		return TRACKING_ID;
	}
	
	@Override
	public String getTrackingEventGroup() {
		return TRACKING_GROUP;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	@Override
	public void onPageSelected(int position) {
		// This runs for swipes and for button-driven changes alike, keeping the index and the
		// header text in step with the pager.
		currentPagerIndex = position;
		setPlannerDate(plannerDates.get(position));
	}
	
	private void setPlannerDate(Calendar date) {
		// Subscribers see, for example, "TODAY, MAR 05" for today and "MAR 06" for other days;
		// anyone else sees the fixed simple-plan title.
		TextView text = (TextView)getView().findViewById(R.id.textDate);

		if (!UserManager.isLoggedIn() || !UserManager.isSubscribed()) {
			text.setText(R.string.planner_simple_plan_title);
		} else {
			String dateStr = dateformatter.format(date.getTime());

			if (DateUtil.isToday(date)) {
				dateStr = "today, " + dateStr;
			}

			text.setText(dateStr.toUpperCase());
		}
	}
	
	/*
	 * getIndexOfToday returns the index of today in plannerDates. It returns -1 if today happens not to be in the plannerdates. 
	 * */
	private int getIndexOfToday(ArrayList<Calendar> plannerDates){
		// Stops at the first date that is today; -1 means none matched.
		int index = -1;
		int sizeOfDates = plannerDates.size();
		for(int i = 0; i< sizeOfDates; i++){
			Calendar date = plannerDates.get(i);
			if(DateUtil.isToday(date)){
				index = i;
				break;
			}
		}
		return index;
	}
	
	
	/** 
	 * Returns dates for the planner. 
	 * Subscribed users get the dates from Monday of the current week up to 14 days later,
	 * everyone else only gets today.
	 * @return
	 */
	private ArrayList<Calendar> getPlannerDates() {

		ArrayList<Calendar> days;

		if (!UserManager.isLoggedIn() || !UserManager.isSubscribed()) {
			days = new ArrayList<Calendar>();
			days.add(DateUtil.getToday());
		} else {
			Calendar today = DateUtil.getToday();
			Calendar startDate = DateUtil.getMondayOfWeek(today);
			Calendar endDate = (Calendar) startDate.clone();
			// For example, on Wednesday the 10th, the start is Monday the 8th and the end is the
			// 22nd; how many dates that gives depends on DateUtil.getDates.
			endDate.add(Calendar.DATE, 14);
			days = DateUtil.getDates(startDate, endDate);
		}

		return days;
	}
	
	
	/**
	 * Return arguments for the Planner. 
	 * 
	 * - User fitness level and workout schedules
	 * - The fitness plan start date for subscribed users
	 * @return
	 */
	private Bundle getPlannerArguments() {
		Bundle arguments;
		// Beginner and RestOnSundayAndWednesday are the defaults when no user is logged in or the
		// stored value is Unknown.
		int fitnessLevel = FitnessLevel.Beginner.getIntValue();
		
		if (UserManager.isLoggedIn() && UserManager.user!=null) {
			if ( UserManager.user.fitnessLevel != FitnessLevel.Unknown) {
				fitnessLevel = UserManager.user.fitnessLevel.getIntValue();
			}
		}
		
		int workoutSchedule = Enums.WorkoutSchedule.RestOnSundayAndWednesday.getValue();
		
		if (UserManager.isLoggedIn() && UserManager.user!=null) {
			if (UserManager.user.workoutSchedule != Enums.WorkoutSchedule.Unknown) {
				workoutSchedule = UserManager.user.workoutSchedule.getValue();
			}
		}
		
		if (!UserManager.isSubscribed()) {
			// Non-subscribers always get the fixed rest schedule, whatever schedule they chose,
			// plus the fixed values 0 and 1.
			arguments = FitnessPlanDayListFragement.getArguments(fitnessLevel, Enums.WorkoutSchedule.RestOnSundayAndWednesday.getValue(), 0, 1);
		} else {
			arguments = FitnessPlanDayListFragement.getArguments(fitnessLevel, workoutSchedule);
			
			// add in the fitness start date and return
			Calendar startDate = DateUtil.getToday();
			// Without a stored plan start date, today becomes the start, so the plan begins this
			// week.
			if (UserManager.user != null && UserManager.user.fitnessPlanStartDate!=null) {
				startDate.setTime(UserManager.getUser().fitnessPlanStartDate);
			}
			
			arguments = FitnessPlanDayListFragement.addFitnessStartDateArguments(startDate, arguments);
		}
		return arguments;
	}
}
