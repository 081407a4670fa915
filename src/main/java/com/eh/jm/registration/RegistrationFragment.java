/*
 * Runs the registration form of the on-ramp. Tapping Done hides the keyboard, checks the network
 * and the fields, builds a RegisterUserRequest from the form and the on-ramp profile, and runs
 * RegistrationServiceTask with this fragment as its listener. On a good answer, the new user id
 * and the names go into UserManager, and the user is saved, signed in and handed to a settings
 * sync. The sync's callback opens the fitness planner and closes the activity. The request stays
 * in a field so that the service callback can copy what was submitted.
 */
package com.eh.jm.registration;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.eh.android.utils.NetworkUtils;
import com.eh.jm.R;
import com.eh.jm.app.JMApplication;
import com.eh.jm.base.JMActivity;
import com.eh.jm.base.JMAlertDialog;
import com.eh.jm.base.JMDialog;
import com.eh.jm.fitnessPlan.FitnessPlannerActivity;
import com.eh.jm.onramp.OnRampBaseFragment;
import com.eh.jm.subscription.SubscriptionFacade;
import com.eh.jm.usersettings.OnUserSettingsSyncListener;
import com.eh.jm.usersettings.UserSettingFacade;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.promotions.PromotionCodeFacade;
import com.eh.shared.appmanager.properties.AppProperties;
import com.eh.shared.appmanager.registration.RegisterUserRequest;
import com.eh.shared.appmanager.registration.RegisterUserResponse;
import com.eh.shared.appmanager.registration.RegistrationServiceTask;
import com.eh.shared.appmanager.registration.User;
import com.eh.shared.appmanager.services.BaseServiceResponse;
import com.eh.shared.appmanager.services.OnBaseServiceListener;
import com.eh.shared.appmanager.user.SubscriptionStatus;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.UserSettingsSyncStatus;
import com.eh.shared.appmanager.user.sync.settings.SyncUserSettingsResponse;
import com.eh.shared.tracking.hasoffermat.HasOfferHelperMAT;

/**
 * Last on-ramp step. Registers the account with the profile collected in UserManager.user, signs
 * the new user in, pushes the profile to the server and opens the fitness planner.
 */
public class RegistrationFragment extends OnRampBaseFragment implements View.OnClickListener,
		OnBaseServiceListener, OnUserSettingsSyncListener {

	public static final String TRACKING_GROUP = "OnRamp";
	public static final String TRACKING_ID = "RegistrationOnRamp";
	private static final String LOGTAG = RegistrationFragment.class.getSimpleName();

	private View registrationView;
	private RegisterUserRequest request;

	@Override
	public String getTrackingEventId() {
		return TRACKING_ID;
	}

	@Override
	public String getTrackingEventGroup() {
		return TRACKING_GROUP;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		registrationView = inflater.inflate(R.layout.registration_fragment, container, false);

		EditText firstName = (EditText) registrationView.findViewById(R.id.RegistrationFirstName);
		EditText lastName = (EditText) registrationView.findViewById(R.id.RegistrationLastName);
		// Names entered earlier in the on-ramp are prefilled; a null name leaves its field empty.
		if (UserManager.user.firstName != null) firstName.setText(UserManager.user.firstName);
		if (UserManager.user.lastName != null) lastName.setText(UserManager.user.lastName);

		Button previous = (Button) registrationView.findViewById(R.id.RegistrationPrevious);
		previous.setOnClickListener(this);
		Button done = (Button) registrationView.findViewById(R.id.RegistrationDone);
		done.setOnClickListener(this);
		return registrationView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.RegistrationPrevious) {
			// Previous goes back one on-ramp step without checking any field.
			popFragment();
		} else if (v.getId() == R.id.RegistrationDone) {
			((JMActivity) getActivity()).hideKeyboardForce();
			// The connection is checked before validation, so a tap while offline shows only the
			// alert and no field errors.
			if (!NetworkUtils.hasNetworkConnection(getActivity())) {
				JMAlertDialog.showNoConnectionAlertDialog(getActivity());
			} else if (validateAllFields()) {
				register();
			}
		}
	}

	/**
	 * Names and password must be filled and the email must be an address. Each failing field gets
	 * its error marker.
	 */
	private boolean validateAllFields() {
		boolean valid = true;
		int[] ids = {R.id.RegistrationFirstName, R.id.RegistrationLastName, R.id.RegistrationEmail, R.id.RegistrationPassword};
		// The loop checks every field and does not stop at the first bad one, so all the error
		// markers appear at once.
		for (int id : ids) {
			EditText field = (EditText) registrationView.findViewById(id);
			String text = field.getText().toString();
			// The password is checked as typed. A password of only spaces is therefore not empty
			// and passes, while the names and the email need at least one non-space character.
			if (id != R.id.RegistrationPassword) text = text.trim();
			if (text.length() == 0) {
				field.setError(getString(R.string.LoginErrorMessageMissingField));
				valid = false;
			} else if (id == R.id.RegistrationEmail && !Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
				field.setError(getString(R.string.LoginErrorMessageInValidEmail));
				valid = false;
			} else {
				// Clearing the error removes a marker left over from an earlier failed tap.
				field.setError(null);
			}
		}
		return valid;
	}

	private String text(int id) {
		return ((EditText) registrationView.findViewById(id)).getText().toString().trim();
	}

	private void register() {
		AppManager app = (AppManager) getActivity().getApplication();
		AppProperties props = app.getAppProperties();

		User user = new User();
		user.emailAddress = text(R.id.RegistrationEmail);
		user.firstName = text(R.id.RegistrationFirstName);
		user.lastName = text(R.id.RegistrationLastName);
		// When no gender was chosen on the on-ramp, the request sends 0.
		user.gender = UserManager.user.gender == null ? 0 : UserManager.user.gender.getIntValue();
		user.age = UserManager.user.age;

		request = new RegisterUserRequest();
		request.user = user;
		// The password is sent untrimmed, just as it was validated; every other field goes through
		// text(), which trims.
		request.password = ((EditText) registrationView.findViewById(R.id.RegistrationPassword)).getText().toString();
		request.productId = app.getProductId();
		request.accountProviderType = SubscriptionFacade.getPaymentProviderType(getActivity()).toString();
		request.promoCode = PromotionCodeFacade.getUserPromoCode(getActivity());

		RegistrationServiceTask task = new RegistrationServiceTask(getActivity(), this,
				props.getEnvProperty("registration.token_url"), props.getEnvProperty("registration.service_url"));
		task.setPrivateKey(JMApplication.getPrivateKey());
		// The task's constructor sets no context, without which it sees no connection.
		task.setContext(getActivity());
		task.execute(request);
	}

	@Override
	public void onBaseServiceRequestFinished(BaseServiceResponse response, boolean success, Class<?> serviceClass) {
		RegisterUserResponse registerResponse = (RegisterUserResponse) response;
		// The task can answer after the fragment has been detached; with no activity there is
		// nothing to show a dialog on or navigate from.
		if (getActivity() == null) {
			return;
		}
		// A null response means the call itself failed.
		if (registerResponse == null) {
			// Without a connection the task has already shown its alert.
			if (NetworkUtils.hasNetworkConnection(getActivity())) {
				JMDialog.JMTextDialog.display(getFragmentManager(), null, getString(R.string.RegistrationErrorFailed));
			}
			return;
		}
		// A call reported as successful can still carry no account: any user id of zero or less
		// counts as a failure. In that case the server's message is shown if it sent one.
		if (!success || registerResponse.userId <= 0) {
			String message = TextUtils.isEmpty(registerResponse.message)
					? getString(R.string.RegistrationErrorFailed) : registerResponse.message;
			JMDialog.JMTextDialog.display(getFragmentManager(), null, message);
			return;
		}

		Log.i(LOGTAG, "registered user " + registerResponse.userId);
		HasOfferHelperMAT.trackRegistrationEvent();

		// Email and names are copied from the request kept at submit time, so they match what the
		// server registered.
		UserManager.user.sUserId = registerResponse.userId;
		UserManager.user.email = request.user.emailAddress;
		UserManager.user.firstName = request.user.firstName;
		UserManager.user.lastName = request.user.lastName;
		// The first sync pushes the profile collected on the on-ramp.
		UserManager.user.syncStatusId = UserSettingsSyncStatus.UserSettingsSyncUpdate.getValue();
		// A new account has not been billed yet.
		UserManager.setSubscriptionStatus(SubscriptionStatus.Unsubscribed);
		UserManager.setUserAccountType(request.accountProviderType);
		UserManager.save();
		UserManager.signIn();
		UserManager.saveCurrentWeight();

		// This fragment is the sync listener, so navigation waits until the profile push has
		// finished.
		new UserSettingFacade().syncUserSettings(UserManager.user, getActivity(), true, this);
	}

	/**
	 * The account exists whether or not the push succeeded; a failed push is retried by the next
	 * start's sync, as the user stays marked for update.
	 */
	@Override
	public void onUserSettingsSyncFinished(SyncUserSettingsResponse response, boolean success) {
		if (getActivity() == null) {
			return;
		}
		// The sync result is not checked: the planner opens either way, and finish closes the
		// on-ramp activity.
		navigationController.onInitWithActivity(getActivity(), FitnessPlannerActivity.class);
		getActivity().finish();
	}
}
