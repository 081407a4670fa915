/*
 * Runs the login screen: it checks the email and password fields, sends a login request, and on
 * success signs the user in, syncs settings, fetches a promo code and opens the fitness planner.
 * Valid field values are copied into one shared LoginUserRequest when a field loses focus and
 * again when Login is tapped. The login task reports back to onBaseServiceRequestFinished, which
 * passes the result to handleLoginResponse. That method either shows an error dialog or updates
 * UserManager and starts a settings sync with this fragment as listener. When the sync ends,
 * onUserSettingsSyncFinished requests the promo code, and both of its outcomes end in
 * loginFinished.
 */
package com.eh.jm.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.eh.android.utils.NetworkUtils;
import com.eh.jm.R;
import com.eh.jm.app.JMApplication;
import com.eh.jm.base.JMActivity;
import com.eh.jm.base.JMAlertDialog;
import com.eh.jm.base.JMDialog;
import com.eh.jm.base.JMFragment;
import com.eh.jm.database.DBAdapter;
import com.eh.jm.fitnessPlan.FitnessPlannerActivity;
import com.eh.jm.usersettings.OnUserSettingsSyncListener;
import com.eh.jm.usersettings.UserSettingFacade;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.login.LoginServiceTask;
import com.eh.shared.appmanager.login.LoginUserRequest;
import com.eh.shared.appmanager.login.LoginUserResponse;
import com.eh.shared.appmanager.login.UserAccountStatus;
import com.eh.shared.appmanager.promotions.getpromo.GetUserPromoCodeServiceListener;
import com.eh.shared.appmanager.promotions.getpromo.GetUserPromoCodeServiceTask;
import com.eh.shared.appmanager.services.BaseServiceResponse;
import com.eh.shared.appmanager.services.OnBaseServiceListener;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.sync.settings.SyncUserSettingsResponse;

import java.util.regex.Pattern;

/**
 * One instance is the listener for focus changes, button clicks, the login service and the
 * settings sync, so every callback shares the fields below.
 */
public class LoginFragment extends JMFragment implements View.OnFocusChangeListener, View.OnClickListener, OnUserSettingsSyncListener, OnBaseServiceListener{
	public static final String TRACKING_GROUP = "Login";
	public static final String TRACKING_ID = "Login";
	
	public final String LOGTAG = LoginFragment.class.getName();
	/**
	 * Built in onCreateView together with the product id; the email and password are written only
	 * after they pass validation.
	 */
	private LoginUserRequest loginUserRequest;
	private View loginView;
	private EditText email;
	/**
	 * Stays null until the settings sync has finished, so loginFinished checks it before
	 * dismissing.
	 */
	private Dialog progressDialog;
	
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
		
		loginView = inflater.inflate(R.layout.login_fragment, container, false);
		
		email = (EditText) loginView.findViewById(R.id.LoginEmail);
		email.setOnFocusChangeListener(this);
		
		EditText password = (EditText) loginView.findViewById(R.id.LoginPassword);
		password.setOnFocusChangeListener(this);
		
		Button previous = (Button) loginView.findViewById(R.id.LoginBtnCancel);
		previous.setOnClickListener(this);
		
		Button done = (Button) loginView.findViewById(R.id.LoginBtnLogin);
		done.setOnClickListener(this);
		
		// A new request is made each time the view is created, so values entered into an earlier
		// view are not kept.
		loginUserRequest = new LoginUserRequest();
		AppManager app = (AppManager) getActivity().getApplication();
		loginUserRequest.productId = app.getProductId();
		
		return loginView;
	}
	
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Validation runs only when a field loses focus; a failed check marks the field with an
		// error and leaves the request field unchanged.
		if (!hasFocus) {
			validateAndSetRequestData(view);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.LoginBtnCancel:
			cancelClickEvent();
			break;

		case R.id.LoginBtnLogin:
			loginUser();
			break;
		}
	}
	
	private void cancelClickEvent() {
		// Make sure focus is moved before we call fragment pop back
		email.requestFocus();
		((JMActivity) getActivity()).hideKeyboardForce();

		// Pops this fragment off the back stack at once, returning to the screen below it.
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		fragmentManager.popBackStackImmediate();
	}
	
	private void loginUser() {
		// With no network only the alert is shown, and no validation or request takes place.
		if (!NetworkUtils.hasNetworkConnection(getActivity())) {
			JMAlertDialog.showNoConnectionAlertDialog(getActivity());
		} else {
			LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.RegistrationContainer);
			if (validateAllFields(layout)) {

				// Get the endpoint url from the app properties.
				String loginUrl = ((AppManager) getActivity().getApplication()).getAppProperties().getEnvProperty("authentication.login_service_url");

				// Make the request to the login user service
				LoginServiceTask loginUserTask = new LoginServiceTask(getActivity(), this, loginUrl);
				// The task is given this fragment as its listener, so the reply arrives in
				// onBaseServiceRequestFinished.
				loginUserTask.setContext(getActivity()).execute(loginUserRequest);
			}
		}
	}
	
	/**
	 * The email is checked first and the password only if the email passes, so a tap shows at most
	 * one field error at a time.
	 */
	protected boolean validateAllFields(ViewGroup root) {
		EditText email = (EditText) loginView.findViewById(R.id.LoginEmail);
		boolean isValid = validateAndSetRequestData(email);

		if (isValid) {
			EditText password = (EditText) loginView.findViewById(R.id.LoginPassword);
			isValid = validateAndSetRequestData(password);
		}
		return isValid;
	}

	/**
	 * Returns false for any view that is neither login field.
	 */
	private boolean validateAndSetRequestData(View view) {
		boolean isValid = false;
		EditText editText = (EditText) view;

		if (editText.getId() == R.id.LoginEmail) {
			isValid = validateText(editText);
			// Only set on success
			if (isValid) {
				loginUserRequest.emailAddress = editText.getText().toString();
			}
		}

		if (editText.getId() == R.id.LoginPassword) {
			isValid = validateText(editText);
			// Only set on success
			if (isValid) {
				loginUserRequest.password = editText.getText().toString();
			}
		}

		return isValid;
	}

	private boolean validateText(View view) {
		boolean isValid = false;

		EditText editText = (EditText) view;
		String stringToValidate = editText.getText().toString();

		if (stringToValidate.length() == 0) {
			editText.setError(getString(R.string.LoginErrorMessageMissingField));
		}

		else if (view.getId() == R.id.LoginEmail) {
			Pattern pattern = Patterns.EMAIL_ADDRESS;
			if (pattern.matcher(stringToValidate).matches()) {
				isValid = true;
			} else {
				editText.setError(getString(R.string.LoginErrorMessageInValidEmail));
			}
		}

		else if (view.getId() == R.id.LoginPassword) {
			if (stringToValidate.length() > 0) {
				isValid = true;
			} else {
				editText.setError(getString(R.string.LoginErrorMessageMissingField));
			}
		}

		return isValid;
	}
	
	/**
	 * Runs whether or not the sync succeeded. It shows a progress dialog whose last argument false
	 * turns off the indeterminate style, then requests the promo code. Success, failure and no
	 * connection all lead to loginFinished, so a failed promo lookup does not stop navigation.
	 */
	@Override
	public void onUserSettingsSyncFinished(SyncUserSettingsResponse response, boolean success) {
		// get promo code
		String privateKey = JMApplication.getPrivateKey();
		GetUserPromoCodeServiceListener listener = new GetUserPromoCodeServiceListener() {
			@Override
			public void onBaseServiceRequestFinished(BaseServiceResponse response, boolean success, Class<?> serviceClass) {
				loginFinished();
			}

			@Override
			public void onNoInternetConnection() {
				loginFinished();
			}
		};
		
		String title = getString(R.string.sync_dialog_title);
		String message = getString(R.string.sync_dialog_message);
		progressDialog = ProgressDialog.show(getActivity(), title, message, false);
		
		GetUserPromoCodeServiceTask getPromocodeTaks = new GetUserPromoCodeServiceTask(getActivity(), privateKey, listener);
		getPromocodeTaks.execute();
	}
	
	/**
	 * Opens the planner through the inherited navigationController and then finishes this
	 * activity, so Back does not return to the login screen.
	 */
	private void loginFinished() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		navigationController.onInitWithActivity(getActivity(), FitnessPlannerActivity.class);
		getActivity().finish();
	}

	/**
	 * Checks run in this order: a null response or a status other than 1 means the login failed;
	 * status 0 with the message "CONNECTION" means a connection error; status 1 with userId 0
	 * means wrong credentials. Any other response, for example status 1 with userId 42, counts as
	 * success.
	 */
	private void handleLoginResponse(LoginUserResponse loginResponse) {
		String message = null;
		if (loginResponse == null) {
			message = getString(R.string.LoginErrorLoginFailed);
		} else if (loginResponse.responseStatus == 0 && !TextUtils.isEmpty(loginResponse.message) && loginResponse.message.equalsIgnoreCase("CONNECTION")) {
			message = getString(R.string.LoginErrorConnection);
		// responseStatus == 1 and userId == 0 when a valid username/password is not entered.
		} else if (loginResponse.responseStatus != 1) {
			message = getString(R.string.LoginErrorLoginFailed);
		} else if (loginResponse.userId == 0) {
			message = getString(R.string.LoginErrorMessageIncorrectLogin);
		}
		
		// A message is set only on an error path, so an empty message means the login succeeded.
		if (!TextUtils.isEmpty(message)) {
			JMDialog.JMTextDialog.display(getFragmentManager(), null, message);
		} else {
			// Loads the user manager from the database first when no user object exists yet, so
			// the writes below have a target.
			if (UserManager.user == null) {
				UserManager.initWithDatabaseAdapter(DBAdapter.getDBAdapter(getActivity().getApplicationContext()));
			}

			// set user account service response
			UserManager.user.sUserId = loginResponse.userId;
			// The email comes from the validated request, because the response fields used here do
			// not include one.
			UserManager.user.email = loginUserRequest.emailAddress;
			UserAccountStatus accountStatus = UserAccountStatus.getUserAccountStatus(loginResponse.accountStatus);
			
			Log.i(LOGTAG, loginResponse.accountProviderType + " user logged in. setting account status: " + accountStatus.toString());
			
			// Status and account type are set before save, so the saved user record includes them
			// before sign-in.
			UserManager.setSubscriptionStatus(accountStatus);
			UserManager.setUserAccountType(loginResponse.accountProviderType);
			UserManager.save();
			UserManager.signIn();
			
			UserSettingFacade settings = new UserSettingFacade();
			// Passing this fragment as listener means onUserSettingsSyncFinished carries on the
			// login flow.
			settings.syncUserSettings(UserManager.user, getActivity(), true, this);	
			Log.i(LOGTAG, "user sync completed");
		}
	}
	
	@Override
	public void onBaseServiceRequestFinished(BaseServiceResponse response, boolean success, Class<?> serviceClass) {
		if (success) {
			LoginUserResponse loginResponse = (LoginUserResponse) response;
			handleLoginResponse(loginResponse);
		} else if (response != null && !TextUtils.isEmpty(response.message) && response.message.equalsIgnoreCase("CONNECTION")) {
			String message = getString(R.string.LoginErrorConnection);
			JMDialog.JMTextDialog.display(getFragmentManager(), null, message);
		}
	}
}
