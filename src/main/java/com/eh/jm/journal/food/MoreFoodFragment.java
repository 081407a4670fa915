/*
 * Offers the More tab's options: recently added food, custom food lists, creating a custom food,
 * and barcode scanning. The list buttons push list fragments into the host activity, with the
 * activity as their selection listener. Scanning opens a capture activity. The returned barcode is
 * looked up with two SimpleUPC requests, product info and nutrition facts, while a progress dialog
 * is shown. The answer is then converted to a FoodHistory in a database task. If the user already
 * has a food with that name, a dialog lets them choose which one to use; otherwise the scanned
 * food goes straight to the activity's onUserSelectFood.
 */
package com.eh.jm.journal.food;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eh.android.utils.CameraUtils;
import com.eh.android.utils.database.DatabaseAsyncTask;
import com.eh.android.utils.logger.Logger;
import com.eh.android.utils.NetworkUtils;
import com.eh.jm.R;
import com.eh.jm.base.JMDialog;
import com.eh.jm.database.DBAdapter;
import com.eh.jm.journal.simpleupc.FetchUpcInfoTask;
import com.eh.jm.journal.simpleupc.SimpleUpcBaseResponse;
import com.eh.jm.journal.simpleupc.SimpleUpcRequest;
import com.eh.jm.journal.simpleupc.SimpleUpcResultListener;
import com.eh.jm.journal.simpleupc.SimpleUpcUtils;
import com.eh.shared.appmanager.AlertDialogs;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.journal.JournalFacade;
import com.eh.shared.appmanager.journal.model.FoodHistory;
import com.eh.shared.appmanager.user.UserManager;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.integration.android.IntentIntegratorSupportV4;
import com.google.zxing.integration.android.IntentResult;

public class MoreFoodFragment extends BaseAddFoodFragment implements
		View.OnClickListener, SimpleUpcResultListener {
	
	private final static String TAG = MoreFoodFragment.class.getSimpleName();
	private final static Logger LOG = Logger.getLogger(TAG);
	
	/**
	 * Keys into the environment properties, read in onViewCreated for the API key and base URL.
	 */
	private final static String SIMPLE_UPC_API_KEY = "simpeupc.apikey";
	private final static String SIMPLE_UPC_BASE_URL_KEY = "simpeupc.base_url";

	private View recentlyAddedBtn;
	private View customFoodBtn;
	private View scanBarCodeBtn;
	private View createCustomFooddBtn;

	private String simpleUpcBaseUrl;
	private String apiKey;
	private String barcode;

	/**
	 * Created on the background thread the first time a UPC result arrives, then reused.
	 */
	private JournalFacade journalFacade;
	/**
	 * Progress dialog shown while the UPC requests run; it is dismissed when the converted result
	 * is posted.
	 */
	private JMDialog.JMProgressDialog dialog;

	/**
	 * searchQuery is ignored; the fragment carries no arguments.
	 */
	public static MoreFoodFragment getInstance(String searchQuery) {

		MoreFoodFragment res = new MoreFoodFragment();
		return res;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		String mealType = getMealType();
		// The tracking label is the meal name followed by " More"; for example, a meal named X
		// logs "X More".
		AppManager.getInstance().logTrackingEvent("Journal", mealType + " More");
		return inflater.inflate(R.layout.journal_add_food_more_food_fragment,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// Casts the Application to AppManager, so the host app must use that class as its
		// Application.
		AppManager appManager = (AppManager) getActivity().getApplication();
		apiKey = appManager.getAppProperties().getEnvProperty(SIMPLE_UPC_API_KEY);
		simpleUpcBaseUrl = appManager.getAppProperties().getEnvProperty(SIMPLE_UPC_BASE_URL_KEY);

		initUI(view);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.custom_food_btn:

			onCustomFoodBtnClick();
			break;

		case R.id.recently_added_btn:

			onRecentlyAddedFoodBtnClick();
			break;

		case R.id.scan_bar_code_btn:

			onScanBarCodeBtnClick();
			break;

		case R.id.create_custom_food_btn:

			onCreateCustomFoodBtnClick();
			break;

		default:

			LOG.w("onClick(): unknown button - %x", view.getId());
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		LOG.d("onActivityResult()");

		switch (requestCode) {

		// The same request code that onScanBarCodeBtnClick passes to startActivityForResult, which
		// lets IntentIntegratorSupportV4 parse the scan.
		case 49374:

			LOG.d("onActivityResult(): result related to Barcode Scan");

			IntentResult barcodeResult = IntentIntegratorSupportV4
					.parseActivityResult(requestCode, resultCode, data);

			// A cancelled scan or empty contents is ignored silently; only non-empty text starts
			// the lookup.
			if (barcodeResult != null
					&& !TextUtils.isEmpty(barcodeResult.getContents())) {
				
				barcode = barcodeResult.getContents();
				fetchProductInfo(barcode);
			}

			break;

		default:

			LOG.d("onActivityResult(): unhabdled result");
			break;
		}
	}

	@Override
	public void onReceiveUpcResult(SimpleUpcBaseResponse response) {

		LOG.d("onReceiveResult(): response - " + response);
		
		// An answer that arrives after the fragment has left its activity has no screen to show on.
		if (getActivity() == null) {
			return;
		}
		final Context context = getActivity().getApplicationContext();

		// Database work runs off the main thread with the application context, which is captured
		// before the task starts.
		new DatabaseAsyncTask<SimpleUpcBaseResponse, Void, Void>() {

			private FoodHistory food;
			private FoodHistory foodFromDatabase;
			private boolean isSuccess;

			@Override
			protected Void doInBackground(SimpleUpcBaseResponse... params) {

				SimpleUpcBaseResponse response = params[0];

				// init journalFcade and UserManager if needed
				if (journalFacade == null) {

					journalFacade = new JournalFacade(
							DBAdapter.getDBAdapter(context));
				}

				// UserManager.user is a static field, loaded from the database when null because
				// its mUserId is needed for the duplicate check.
				if (UserManager.user == null) {

					UserManager.initWithDatabaseAdapter(DBAdapter
							.getDBAdapter(context));
				}
				
				// Success needs a non-null response that reports success and carries a product. On
				// any failure, conversion is skipped and both foods stay null.
				isSuccess = response != null && response.isSuccess()
						&& response.getProduct() != null;

				if (isSuccess) {
					
					food = SimpleUpcUtils
							.convertUpcProductToFoodHistoryEntity(context,
									response.getProduct());
					// Duplicates are found by food name, for the current user only.
					foodFromDatabase = journalFacade.getFoodByName(UserManager.user.mUserId, food.getFoodName());
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			
				// The fragment may have left its activity while the database step ran.
				if (getActivity() == null) {
					return;
				}

				if (dialog != null) 
				{
					// Dismissing with state loss allowed, because this can run after the activity
					// has saved its state.
					dialog.dismissAllowingStateLoss();
				}

				if (!isSuccess) {
					String title = getString(R.string.custom_food_scan_barcode_fail_title);
					String msg = getString(R.string.custom_food_scan_barcode_fail_message);
					JMDialog.JMTextDialog.display(getFragmentManager(),title, msg);
				} 
				else 
				{
					// With no stored food of that name, the scanned food is used directly;
					// otherwise the user chooses between the scanned and stored versions.
					if(foodFromDatabase == null) {
						useScannedFood(food);
					} else {
						displayProductAlreadyAddedDialog(food, foodFromDatabase);
					}
				}
			}
		}.executeTask(new SimpleUpcBaseResponse[]{response});
	}

	private void displayProductAlreadyAddedDialog(FoodHistory food, FoodHistory foodFromDatabase) {
		
		LOG.d("displayFoodAlreadyAddedDialog(): product - " + food);
		CustomFoodAlreadyAddedDialog.display(getFragmentManager(), food, foodFromDatabase, new CustomFoodAlreadyAddedDialog.OnUserSelectActionListener() {
			
			@Override
			public void onUserSelectAction(FoodHistory selectedFood) {
				// Whichever food the dialog returns is passed on the same way as a new scan.
				useScannedFood(selectedFood);
			}
		});
	}

	private void useScannedFood(FoodHistory food) {
		
		LOG.d("useScannedFood(): food -" + food);
		// The host must be JournalAddFoodActivity; the food then follows its id-0 or details
		// routing.
		JournalAddFoodActivity activity = (JournalAddFoodActivity) getActivity();
		activity.onUserSelectFood(food);
	}

	private void fetchProductInfo(String barcode) {

		LOG.d("fetchProductInfo(): barcode - " + barcode);

		// An empty barcode gets the same failure dialog as a failed lookup, and no request is
		// made.
		if (TextUtils.isEmpty(barcode)) {

			LOG.w("fetchProductInfo(): barcode is EMPTY");
			String title = getString(R.string.custom_food_scan_barcode_fail_title);
			String msg = getString(R.string.custom_food_scan_barcode_fail_message);
			JMDialog.JMTextDialog.display(getFragmentManager(),title, msg);

		} else {
			
			// Without a network connection, no progress dialog or request is created, so dialog
			// keeps its previous value.
			if(!NetworkUtils.hasNetworkConnection(getActivity())) {

				AlertDialogs.ShowNoConnectionAlert(getActivity());
				return;
			}

			dialog = JMDialog.JMProgressDialog
					.display(getFragmentManager());
			SimpleUpcRequest infoRequest = SimpleUpcRequest
					.newProductByUpcRequest(apiKey, barcode);
			SimpleUpcRequest nutritionRequest = SimpleUpcRequest
					.newNutritionFactsByUPCRequest(apiKey, barcode);
			
			// Both requests run in one FetchUpcInfoTask against the configured base URL, which
			// reports back through onReceiveUpcResult on this fragment.
			new FetchUpcInfoTask(simpleUpcBaseUrl, this).execute(infoRequest,
					nutritionRequest);

		}
	}

	private void onRecentlyAddedFoodBtnClick() {

		LOG.d("onRecentlyAddedFoodBtnClick()");

		JournalAddFoodActivity activity = (JournalAddFoodActivity) getActivity();
		// Recently added and custom food lists go into the tab container and report picks straight
		// to the activity, not to this fragment.
		BaseFoodListFragment addFragment = RecentlyAddedFoodFragment.getInstance();
		addFragment.setOnFoodSelectedListener(activity);
		activity.showFragment(addFragment);
	}

	private void onCustomFoodBtnClick() {

		LOG.d("onCustomFoodBtnClick()");

		JournalAddFoodActivity activity = (JournalAddFoodActivity) getActivity();
		BaseFoodListFragment fragment = CustomFoodFragment.getInstance();
		fragment.setOnFoodSelectedListener(activity);
		activity.showFragment(fragment);
	}

	private void onScanBarCodeBtnClick() {

		LOG.d("onScanBarCodeBtnClick()");

		// Scanning needs both a camera and barcode support; otherwise a dialog with no title shows
		// only a message.
		if (CameraUtils.isDeviceHasCamera(getActivity())
				&& CameraUtils.isDeviceBarcodeScanSupported(getActivity())) {

			LOG.d("onScanBarCodeBtnClick(): scan barcode supported");

			Intent intent = new Intent(getActivity(), CaptureActivity.class);
			// The capture activity is started explicitly with the scan action set, and its result
			// returns to this fragment's onActivityResult.
			intent.setAction("com.google.zxing.client.android.SCAN");
			AppManager.getInstance().logTrackingEvent("Journal", "Scan Bar Code");
			startActivityForResult(intent,
					49374);

		} else {

			LOG.w("onScanBarCodeBtnClick(): scan barcode NOT supported");
			String message = getString(R.string.scan_bar_code_not_supported);
			JMDialog.JMTextDialog.display(getFragmentManager(), null, message);
		}
	}

	private void onCreateCustomFoodBtnClick() {

		LOG.d("onCreateCustomFoodBtnClick()");

		JournalAddFoodActivity activity = (JournalAddFoodActivity) getActivity();
		// With no food argument, the create form opens empty over the tabs.
		activity.showFragmentOnTop(CreateCustomFoodFragment.getInstance());
	}

	private void initUI(View view) {

		LOG.d("initUI()");

		recentlyAddedBtn = view.findViewById(R.id.recently_added_btn);
		customFoodBtn = view.findViewById(R.id.custom_food_btn);
		scanBarCodeBtn = view.findViewById(R.id.scan_bar_code_btn);
		createCustomFooddBtn = view.findViewById(R.id.create_custom_food_btn);

		recentlyAddedBtn.setOnClickListener(this);
		customFoodBtn.setOnClickListener(this);
		scanBarCodeBtn.setOnClickListener(this);
		createCustomFooddBtn.setOnClickListener(this);
	}

}
