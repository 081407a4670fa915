/*
 * Shows the settings screen: a list of options built from a string array, plus sign-out and
 * restore-purchases buttons. Tapping a row opens, depending on its text, an onboarding fragment, a
 * weight picker, a notification time picker, a rating dialog or an external page. Choosing a new
 * weight saves it to the database in a background task and then starts a settings sync through
 * UserSettingFacade, with this activity as the listener. An IapFacade is created in onStart and
 * disposed in onStop, and activity results go to it first.
 */
package com.eh.jm.usersettings;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.eh.android.utils.database.DatabaseAsyncTask;
import com.eh.jm.R;
import com.eh.jm.app.AppRater;
import com.eh.jm.app.MainActivity;
import com.eh.jm.appwidget.JMFitnessPlanWidgetProvider;
import com.eh.jm.base.JMActivity;
import com.eh.jm.base.SherlockActionBarHelper;
import com.eh.jm.database.DBAdapter;
import com.eh.jm.iap.IapFacade;
import com.eh.jm.notifications.JMNotificationsManager;
import com.eh.jm.onramp.CalorieLevelFragment;
import com.eh.jm.onramp.FitnessLevelFragment;
import com.eh.jm.onramp.MetabolicTypeFragment;
import com.eh.jm.onramp.WorkoutScheduleFragment;
import com.eh.jm.onramp.YourProfileFragment;
import com.eh.jm.weighttracker.WeightPickerDialog;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.properties.AppProperties;
import com.eh.shared.appmanager.sharedpreferences.JMSharedPreferencesManager;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.UserSettingsSyncStatus;
import com.eh.shared.appmanager.user.sync.settings.SyncUserSettingsResponse;
import com.eh.shared.weighttracker.WeightTrackerFacade;

import java.util.Calendar;

public class UserSettingsActivity extends JMActivity implements ListView.OnItemClickListener, OnUserSettingsSyncListener
{
	/**
	 * Recreated on every onStart and disposed in onStop; onActivityResult dereferences it without
	 * a null check.
	 */
	public IapFacade iapFacade;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings);
		showActionBar(true);
		
		ListView settings = (ListView)findViewById(R.id.SettingsSettingsList);
		settings.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
		String [] settingsArray = getResources().getStringArray(R.array.Settings);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
            this, 
            R.layout.table_row_title, 
            R.id.RowTitleTitleView, 
            settingsArray);

		settings.setAdapter(adapter);
        settings.setOnItemClickListener(this);
        
        
	    final Button btnSignOut = (Button) findViewById(R.id.SettingSignInSignOutButton);  
	    btnSignOut.setOnClickListener(new View.OnClickListener() {
		    @Override
			public void onClick(View v) { 
			    SignOut();
		    }
	    });

        final Button btnRestore = (Button) findViewById(R.id.SettingRestoreButton);
        btnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restorePurchases();
            }
        });
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Navigation callbacks are installed on every resume, and the Settings entry is selected
		// only when the helper finds it (-1 means not found).
		getSupportActionBar().setListNavigationCallbacks(SherlockActionBarHelper.getMenuNavigationAdapter(this), this); 
		int index = SherlockActionBarHelper.getMenuIndex(this, "Settings");
		if (index != -1) getSupportActionBar().setSelectedNavigationItem(index);
		
		// The email is shown only when a user is logged in and an email is stored; otherwise the
		// label is set to empty text, so no earlier value stays on screen.
		TextView emailAddress=(TextView) findViewById(R.id.SettingsUserName);
		//get user sign in/out status
		String email = UserManager.getPreferencesEmail();
					
		// Set text depending on sign-in status
		if(UserManager.isLoggedIn() && email!=null){
			emailAddress.setText(email);
		}
		else{
			emailAddress.setText("");
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();

		iapFacade = new IapFacade(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		if (iapFacade != null) iapFacade.dispose();
		
		// The navigation listener is removed only when isUserLeaveHint is false.
		if (!isUserLeaveHint)
			getSupportActionBar().setListNavigationCallbacks(SherlockActionBarHelper.getMenuNavigationAdapter(this), null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// IapFacade sees the result first; the default handling runs only when it returns false.
		if(!iapFacade.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		AppProperties props = ((AppManager)this.getApplication()).getAppProperties();
		
		TextView textView = (TextView) view.findViewById(R.id.RowTitleTitleView);

		// Rows are identified by a case-insensitive substring match on their displayed text,
		// tested in this order, so the first matching branch wins: a title containing both
		// "fitness" and "calorie" opens FitnessLevelFragment. Changing the strings in
		// R.array.Settings changes the routing, and a row that matches no pattern does nothing.
		if (textView.getText().toString().matches("(?i).*profile.*"))
		{
			initWithFragment(this, new YourProfileFragment());
		}
		else if (textView.getText().toString().matches("(?i).*current.*"))
		{
			// The picker starts at the user's current weight and is labelled "lbs"; the units
			// passed back are ignored, and the weight is narrowed to float.
			WeightPickerDialog.displayAsDialog(getSupportFragmentManager(), UserManager.user.currentWeight, "lbs", new WeightPickerDialog.OnWeightSelectedListener() {
				@Override
				public void onWeightSelected(double weight, String units) {
					saveUserWeightAndSync((float)weight);
				}
			});
		}
		else if (textView.getText().toString().matches("(?i).*fitness.*"))
		{
			initWithFragment(this, new FitnessLevelFragment());
		}
		else if (textView.getText().toString().matches("(?i).*workout.*"))
		{
			initWithFragment(this, new WorkoutScheduleFragment());
		}
		else if (textView.getText().toString().matches("(?i).*metabolic.*"))
		{
			initWithFragment(this, new MetabolicTypeFragment());
		}
		else if (textView.getText().toString().matches("(?i).*calorie.*"))
		{
			initWithFragment(this, new CalorieLevelFragment());
		}
		else if (textView.getText().toString().matches("(?i).*notification.*"))
		{
           onNotificationOptionClick();
		}
		else if (textView.getText().toString().matches("(?i).*feedback.*"))
		{
			initDefaultBrowserWithUrl(props.getEnvProperty("application.feedback_url"));
		}
		else if (textView.getText().toString().matches("(?i).*rate.*"))
		{
			AppRater.showGooglePlayRateDialog(this);
		}
		else if (textView.getText().toString().matches("(?i).*about.*"))
		{
			initDefaultBrowserWithUrl(props.getEnvProperty("application.about_url"));
		}
	}

    private void onNotificationOptionClick() {
        // Index 0 is the stored hour and index 1 the minute; the final false argument shows the
        // picker in 12-hour mode.
        int[] hoursAndMins = JMSharedPreferencesManager.getNotificationsTime(this);
        TimePickerDialog timePicker = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Log.d("Settings", "user selected new notification time " + hourOfDay + ":" + minute);

                        // The notifications manager is initialised again after saving so that it
                        // picks up the new time.
                        JMSharedPreferencesManager.saveNotificationTime(hourOfDay, minute);
                        JMNotificationsManager.init(UserSettingsActivity.this);
                    }
                }, hoursAndMins[0], hoursAndMins[1], false);
        timePicker.show();
    }

    public void SignOut()
	{
		// Sign out
        try {
            // If sign-out throws, UserManager is rebuilt from the database and sign-out is tried
            // once more; a second failure is only logged. In every case the widget is refreshed
            // and MainActivity is opened afterwards.
            UserManager.signOut(this);
        } catch(Exception e) {
            try {
                //If any exception occurs then reinitialize the user manager from the db and sign out again
                UserManager.initWithDatabaseAdapter(DBAdapter.getDBAdapter(this));
                UserManager.signOut(this);
            } catch(Exception ex) {
               Log.d("UserSettingsActivity", "Still receive exception: ", ex);
            }
        }
        JMFitnessPlanWidgetProvider.update(getApplicationContext());

		initActivity(this, MainActivity.class);
	}
	
	
	
	public void restorePurchases(){
		
		iapFacade.restorePurchasedItemsAsynk(null, true);
		
	}


	private void syncUserWeightHistory() {
		UserSettingFacade userFacade = new UserSettingFacade();
		// Setting the status to UserSettingsSyncUpdate and saving before the call makes the facade
		// build its request with pullSettings false. saveUser true means a successful response is
		// then written back to the local user.
		UserManager.user.syncStatusId = UserSettingsSyncStatus.UserSettingsSyncUpdate.getValue();
		UserManager.save();
		userFacade.syncUserSettings(UserManager.user, this, true, this);
	}

	private void saveUserWeightAndSync(final float weight) {
		// The weight is written in the background and the sync starts only in onPostExecute, so
		// the request is built after the new weight has been stored.
		new DatabaseAsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				WeightTrackerFacade weightTrackerFacade = new WeightTrackerFacade(DBAdapter.getDBAdapter(UserSettingsActivity.this));
				weightTrackerFacade.UpdateUserWeight(UserManager.user.mUserId, weight, Calendar.getInstance());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				syncUserWeightHistory();
			}

		}.executeTask();
	}


	@Override
	public void onUserSettingsSyncFinished(SyncUserSettingsResponse response, boolean upadteUser) {
		
	}
}
