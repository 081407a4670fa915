/*
 * Runs in-app subscription purchase and restore for one host activity. It checks the network and
 * whether the user's account type fits the configured payment provider, shows a blocking progress
 * dialog, creates one Google billing provider on first use, and gets results back through the
 * billing listener callbacks. A purchase receipt that passes the receipt and product-id checks is
 * tracked, then stored and synced in a background task. After that the user's promo code is
 * updated and the app navigates according to the receipt's developer payload. Restore picks one
 * valid receipt and runs the same update path without navigation. The provider and the dialog live
 * in fields shared by every call, and dispose releases the provider.
 */
package com.eh.jm.subscription;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.eh.android.utils.NetworkUtils;
import com.eh.jm.R;
import com.eh.jm.app.JMApplication;
import com.eh.jm.base.JMAlertDialog;
import com.eh.jm.exercises.ExerciseTabsFragmentActivity;
import com.eh.jm.fitnessPlan.FitnessPlannerActivity;
import com.eh.jm.registration.RegistrationFacade;
import com.eh.shared.appmanager.AlertDialogs;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.inapppurchases.LocationFrom;
import com.eh.shared.appmanager.promotions.PromotionCodeFacade;
import com.eh.shared.appmanager.promotions.model.PromoCode;
import com.eh.shared.appmanager.promotions.updatepromo.UpdateUserPromoCodeServiceListener;
import com.eh.shared.appmanager.promotions.updatepromo.UpdateUserPromoCodeServiceTask;
import com.eh.shared.appmanager.properties.AppProperties;
import com.eh.shared.appmanager.services.BaseServiceResponse;
import com.eh.shared.appmanager.user.SubscriptionStatus;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.tracking.flurry.FlurryHelper;
import com.eh.shared.tracking.hasoffermat.HasOfferHelperMAT;
import com.prilaria.android.billing.BillingEnums;
import com.prilaria.android.billing.BillingProduct;
import com.prilaria.android.billing.BillingReceipt;
import com.prilaria.android.billing.IBillingProvider;
import com.prilaria.android.billing.OnBillingRequestListener;
import com.prilaria.android.billing.PaymentReceiptManager;
import com.prilaria.android.billing.google.GoogleBillingProvider;
import com.prilaria.android.billing.google.IabHelper;
import com.prilaria.android.billing.google.IabResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SubscriptionFacade implements OnBillingRequestListener {

	public final static String LOGTAG = SubscriptionFacade.class.getSimpleName();

	/**
	 * Built on demand by getBillingProvider and shared by purchase, restore and activity-result
	 * handling; after dispose sets it to null, the next call builds a new one.
	 */
	IBillingProvider billingProvider = null;

	/**
	 * Host activity, used for dialogs, strings, application access and as the billing context.
	 */
	private Activity activity = null;

	/**
	 * Created on the first show and afterwards only dismissed and shown again, so every flow
	 * reuses the same non-cancelable indeterminate dialog.
	 */
	private ProgressDialog progressDialog = null;

	public SubscriptionFacade(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Compares the configured property with each enum's string, ignoring case; any value that
	 * matches neither named type falls back to the Google type.
	 */
	public static BillingEnums.PaymentProviderType getPaymentProviderType(Context context){
		AppManager appManager = (AppManager) context.getApplicationContext();
		String provType = appManager.getAppProperties().getEnvProperty("subscription.payment_manager_type");
		if (provType.equalsIgnoreCase(BillingEnums.PaymentProviderType.PAYMENT_PROVIDER_TYPE_AMAZON.toString())){
			return BillingEnums.PaymentProviderType.PAYMENT_PROVIDER_TYPE_AMAZON;
		}else if (provType.equalsIgnoreCase(BillingEnums.PaymentProviderType.PAYMENT_PROVIDER_TYPE_APPLE.toString())){
			return BillingEnums.PaymentProviderType.PAYMENT_PROVIDER_TYPE_APPLE;
		}else{
			return BillingEnums.PaymentProviderType.PAYMENT_PROVIDER_TYPE_GOOGLE;
		}
	}

	/**
	 * Fails only when the user's stored account type is non-empty and differs from the configured
	 * provider type. An empty account type passes. On failure a dialog chosen by the account type
	 * is shown first, and any type other than the two named ones gets the third set of strings.
	 */
	public static boolean isUserEligibleForSubscription(Context context){

		boolean retVal = true; 

		AppManager appManager = (AppManager) context.getApplicationContext();
		String provType = appManager.getAppProperties().getEnvProperty("subscription.payment_manager_type");
		String accountType =  UserManager.getUserAccountType();
		if (!TextUtils.isEmpty(accountType) && !provType.equalsIgnoreCase(accountType)){
			String title, message;
			if (accountType.equalsIgnoreCase(BillingEnums.PaymentProviderType.PAYMENT_PROVIDER_TYPE_APPLE.toString())){
				title = context.getString(R.string.subscription_provider_dialog_title_apple);
				message = context.getString(R.string.subscription_provider_dialog_apple);
			}else if (accountType.equalsIgnoreCase(BillingEnums.PaymentProviderType.PAYMENT_PROVIDER_TYPE_AMAZON.toString())){
				title = context.getString(R.string.subscription_provider_dialog_title_amazon);
				message = context.getString(R.string.subscription_provider_dialog_amazon);
			}else{
				title = context.getString(R.string.subscription_provider_dialog_title_wfm);
				message = context.getString(R.string.subscription_provider_dialog_wfm);
			}
			JMAlertDialog.showAlertDialog(context, title, message);
			retVal = false;
		}
		return retVal;
	}

	/**
	 * A receipt is accepted only if it is a successful subscription receipt whose product id the
	 * user may buy. It is then tracked and stored with payload navigation turned on. Otherwise the
	 * dialog is hidden and an error is shown, except on a user cancel.
	 */
	@Override
	public void OnPurchaseRequestCompleted(BillingReceipt receipt) {
		String message = null;
		String title = activity.getString(R.string.subscription_progress_dialog_error_title);
		// isValidSubReceipt is checked first, so isProductIdValid never sees a null receipt or
		// product.
		if (isValidSubReceipt(receipt) && isProductIdValid(receipt)) {
			sendSubscriptionFlurryEvent(receipt);
			HasOfferHelperMAT.trackSubscribedEvent(receipt);
			updateReceiptForSubscription(receipt, true);
		}else{
			if (receipt != null){
				switch (receipt.getResponseCode()){
				case BILLING_RESPONSE_CODE_USER_CANCELED:
					title = null;
					message = null;
					break;

				case BILLING_RESPONSE_CODE_BILLING_UNAVAILABLE:
					title = activity.getString(R.string.subscription_progress_dialog_unsupported_title);
					message = activity.getString(R.string.subscription_progress_dialog_unsupported);
					break;

				// A successful receipt rejected only for its product id lands here through its
				// SUCCESSFUL code and gets the general message with no title.
				default:
					title = null;
					message = activity.getString(R.string.subscription_progress_dialog_general_error);
				}
			}else{
				title = null;
				message = activity.getString(R.string.subscription_progress_dialog_general_error);
			}

			hideProgressDialog();
			// A user cancel leaves the message null, so no dialog appears.
			if (!TextUtils.isEmpty(message)){
				new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setNeutralButton(activity.getString(R.string.subscription_progress_dialog_ok_button), null)
				.show();
			}
		}
	}


	/**
	 * Hides the dialog before anything else. A null or empty list returns without touching the
	 * provider.
	 */
	@Override
	public void OnRestoreRequestCompleted(ArrayList<BillingReceipt> receipts) {
		hideProgressDialog();
		if (receipts == null || receipts.isEmpty()) {
			return;
		}else{
			BillingReceipt activatePromoReceipt = null;
			BillingReceipt latestPurchasedReceipt = null;
			String activePromoMonth = PromotionCodeFacade.getUserPromoCode(activity);
			// The first valid receipt becomes the fallback, and a valid receipt whose product id
			// equals the user's promo code wins and ends the loop. Example: valid receipts A, then
			// B matching the promo, gives B; if none matches, A is used.
			for (BillingReceipt receipt : receipts) {
				if (!isValidSubReceipt(receipt)) {
					continue;
				}
				if (latestPurchasedReceipt == null) {
					latestPurchasedReceipt = receipt;
				}
				if (activePromoMonth.equalsIgnoreCase(receipt.getProduct().getProductId())) {
					activatePromoReceipt = receipt;
					break;
				}
			} //end for loop
			if (activatePromoReceipt != null) {
				// false here, so a restore never navigates by developer payload.
				updateReceiptForSubscription(activatePromoReceipt, false);
			} else if (latestPurchasedReceipt != null) {
				updateReceiptForSubscription(latestPurchasedReceipt, false);
			}
			//restore done
			getBillingProvider().dispose();
		}
	}

	/**
	 * Order matters. Network and eligibility are checked before the progress dialog appears, and
	 * the eligibility check shows its own dialog. The network is checked again inside the setup
	 * callback before the purchase starts. The IabResult passed to that callback is not examined.
	 */
	public void makePurchaseForProduct(final Activity activity, final BillingProduct product){
		if (!NetworkUtils.hasNetworkConnection(activity)) {
			hideProgressDialog();
			AlertDialogs.ShowNoConnectionAlert(activity);
			return;
		}else{
			if (!isUserEligibleForSubscription(activity)){
				return;
			}else{
				showProgressDialog();
				initBillingProvider(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (!NetworkUtils.hasNetworkConnection(activity)) {
							hideProgressDialog();
							AlertDialogs.ShowNoConnectionAlert(activity);
							return;
						}
						else{
							IBillingProvider billingProvider = getBillingProvider();
							if (billingProvider != null && product != null){
								billingProvider.makePurchase(product, SubscriptionFacade.this);
							}
						}
					}
				});

			}
		}
	}

	/**
	 * The dialog is shown before the support check, which hides it on each failing path. The
	 * provider is fetched without a setup listener, so the restore request follows straight after
	 * creation.
	 */
	public void restorePurchaseForProduct(Activity activity, BillingProduct product){		
		showProgressDialog();

		if(!isSubscriptionSupported(activity)){
			return;
		}else{
			IBillingProvider billingProvider = getBillingProvider();
			if (billingProvider != null && product != null){
				billingProvider.restorePurchases(product, this);
			}
		}
	}

	private IBillingProvider getBillingProvider(){
		return getBillingProvider(null);
	}

	/**
	 * On the first call, creates the Google provider and hands the app's public key, the host
	 * activity and the listener to initBillingManager. When a provider already exists, the
	 * listener is called at once with a null result, so listeners must accept a null IabResult.
	 */
	private IBillingProvider getBillingProvider(IabHelper.OnIabSetupFinishedListener listener){
		if (billingProvider == null){
			billingProvider = new GoogleBillingProvider();
			billingProvider.initBillingManager(JMApplication.getGooglePublicKey(), activity, listener);
		}else if (listener != null){
			listener.onIabSetupFinished(null);
		}
		return billingProvider;
	}

	private void initBillingProvider(final IabHelper.OnIabSetupFinishedListener listener){		
		getBillingProvider(listener);
	}	

	/**
	 * True only when there is a network connection and the provider reports subscription support.
	 * Each failing path hides the dialog and shows its own alert.
	 */
	private boolean isSubscriptionSupported(Activity activity){
		boolean retVal = false;
		if (!NetworkUtils.hasNetworkConnection(activity)) {
			hideProgressDialog();
			AlertDialogs.ShowNoConnectionAlert(activity);
			return retVal;
		}else{
			IBillingProvider billingProvider = getBillingProvider();
			if (!billingProvider.isSubscriptionsSupported()){
				hideProgressDialog();
				JMAlertDialog.showAlertDialog(activity,
				activity.getString(R.string.subscription_progress_dialog_serivce_unavailable_title),
				activity.getString(R.string.subscription_progress_dialog_serivce_unavailable));
			}else{
				retVal = true;
			}
		}
		return retVal;
	}


	/**
	 * True only for an existing, logged-in user with Expired status whose non-empty account type
	 * equals the configured provider type, ignoring case. Every other case returns false and shows
	 * nothing.
	 */
	public static boolean isUserEligibleForRenewal(Context activityContext){
		boolean result = false;

		if (UserManager.userExists() && UserManager.isLoggedIn()){
			result = UserManager.getSubscriptionStatus() == SubscriptionStatus.Expired;
			if(result){
				AppManager appManager = (AppManager) activityContext.getApplicationContext();
				String provType = appManager.getAppProperties().getEnvProperty("subscription.payment_manager_type");
				String accountType =  UserManager.getUserAccountType();
				if (!TextUtils.isEmpty(accountType) && provType.equalsIgnoreCase(accountType))
					result = true;
				else
					result = false;
			}
		}
		return result;
	}

	/**
	 * Creates a provider if none exists, then returns the provider's own answer unchanged.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
		IBillingProvider billingProvider = getBillingProvider();    	
		return billingProvider.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A second call does nothing, since the field is already null.
	 */
	public void dispose(){
		if (billingProvider != null){
			billingProvider.dispose();
			billingProvider = null;
		}
	}

	/**
	 * Shows the dialog only when it is not already visible, so repeated calls never stack dialogs.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle(activity.getString(R.string.subscription_progress_dialog_title));
			progressDialog.setMessage(activity.getString(R.string.subscription_progress_dialog_description));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Does nothing when the dialog was never created or is already hidden.
	 */
	protected void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

    /**
     * Expects a receipt with a non-null product, which isValidSubReceipt guarantees at the call
     * site. The id must equal, ignoring case, the user's subscription id or any promotion code
     * after conversion. Example: receipt "x", user id "y", promotions converting to "z" then "x"
     * gives true at the second promotion.
     */
    private boolean isProductIdValid(BillingReceipt receipt) {
        boolean isProductIdValid = false;
        String productIdFromGoogle = receipt.getProduct().getProductId();
        if (productIdFromGoogle != null) {
            String productIdfromUser = PromotionCodeFacade
                    .getUserPromocodeForSubscription(activity);
            if (productIdFromGoogle.equalsIgnoreCase(productIdfromUser)) {
                isProductIdValid = true;
            } else {
                // Possible that user has a promocode associated for discount
                List<PromoCode> lstPromos = PromotionCodeFacade.getAllPromotions(activity);

                Iterator<PromoCode> iter = lstPromos.iterator();
                while (iter.hasNext()) {
                    PromoCode promocode = iter.next();
                    String productId = PromotionCodeFacade.convertPromocodeForSubscribtion(promocode
                            .getPromoCode());
                    if (productIdFromGoogle.equalsIgnoreCase(productId)) {
                        isProductIdValid = true;
                        break;
                    }
                }
            }
        }
        return isProductIdValid;
    }

    /**
     * All five conditions must hold, and they are checked in order, so null parts are tested
     * before they are used.
     */
    private boolean isValidSubReceipt(BillingReceipt receipt) {
        return receipt != null && receipt.getProduct() != null
                && receipt.getProduct().getProductId() != null
                && receipt.getResponseCode() == BillingEnums.BillingResponseCode.BILLING_RESPONSE_CODE_SUCCESSFUL
                && receipt.getProduct().getProductType() == BillingEnums.ProductType.PRODUCT_TYPE_SUBSCRIPTION;
    }

	/**
	 * Only subscription products go on; anything else is dropped without notice. In the background
	 * the payment receipt is saved, the subscription receipt is updated, and the account status is
	 * synced synchronously so the new subscription is seen.
	 */
	private void updateReceiptForSubscription(final BillingReceipt receipt, final boolean parseDeveloperpayload) {
		BillingEnums.ProductType productType = receipt.getProduct().getProductType();
		if(productType== BillingEnums.ProductType.PRODUCT_TYPE_SUBSCRIPTION){

			(new AsyncTask<Boolean, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Boolean... parseDeveloperpayload) {

					PaymentReceiptManager mgr = new PaymentReceiptManager(activity);
					mgr.setPaymentReceipt(receipt.getPayment());

	                RegistrationFacade regFacade = new RegistrationFacade(activity.getApplicationContext());
	                regFacade.updateSubscriptionReceipt(activity);		

					// Make the account status call here in order to pick up on the subscription now active
					final JMApplication appManager = ((JMApplication)activity.getApplication());
					final AppProperties appProperties = appManager.getAppProperties();
					final String endPoint = appProperties.getEnvProperty("authentication.account_status_url");
					final String tokenUrl = appProperties.getEnvProperty("authentication.token_url");
					UserManager.syncUserAccountStatusOnConnectivityNotAsynk(activity, endPoint, tokenUrl, JMApplication.getPrivateKey());

					// The varargs parameter hides the outer flag. Its first element is the value
					// given to execute, passed on to onPostExecute.
					return parseDeveloperpayload[0];
				}

				@Override
				protected void onPostExecute(final Boolean parseDeveloperpayload) {					
					// Runs on the UI thread once the background work is done. Both listener
					// callbacks finalize the purchase, and the success flag is ignored, so a
					// failed promo update does not block navigation.
					UpdateUserPromoCodeServiceTask updatePromoCode = new UpdateUserPromoCodeServiceTask(activity,
							JMApplication.getPrivateKey(), receipt.getProduct().getProductId(), new UpdateUserPromoCodeServiceListener() {
						public void onBaseServiceRequestFinished(BaseServiceResponse response, boolean success, Class<?> serviceClass) {	
							finalizePurchase(parseDeveloperpayload, receipt);
						}

						public void onNoInternetConnection() {
							finalizePurchase(parseDeveloperpayload, receipt);
						}
					});
					updatePromoCode.execute();
				}

			}).execute(parseDeveloperpayload);
		}
	}


	/**
	 * Navigation happens only when the flag is true, which is the purchase path; restore just
	 * hides the dialog.
	 */
	private void finalizePurchase(Boolean parseDeveloperpayload, BillingReceipt receipt) {
		hideProgressDialog();
		if(parseDeveloperpayload){
			String developerPayload = receipt.getProduct().getDeveloperPayload();
			handleDeveloperPayload(developerPayload);
		}
	}

	/**
	 * An empty payload goes to the fitness planner with FPLAN. Otherwise the payload is parsed:
	 * MUSCLE and FLEVEL go to the exercise tabs, and UPSELL and everything else go to the planner.
	 * Any exception in the try block, including a null location failing the switch, falls back to
	 * the planner with FPLAN.
	 */
	private void handleDeveloperPayload(String developerPayload) {
		if (TextUtils.isEmpty(developerPayload)) {
			AppManager appMgr = (AppManager) activity.getApplication();
			appMgr.closeAllActivities(FitnessPlannerActivity.class, LocationFrom.FPLAN);
		} else {
			AppManager appMgr = (AppManager) activity.getApplication();
			try {
				FlurryHelper.FlurryEventInfo eventInfo = new FlurryHelper.FlurryEventInfo(developerPayload);
				LocationFrom locationFrom = eventInfo.getLocation();
				Class<?> activityToDisplay = FitnessPlannerActivity.class;
				switch (locationFrom) {
				case UPSELL:	// go back to fitness planner activity
					activityToDisplay = FitnessPlannerActivity.class;
					break;
				case MUSCLE:
				case FLEVEL:	// go back to exercise tabs
					activityToDisplay = ExerciseTabsFragmentActivity.class;
					break;
				default:
					activityToDisplay = FitnessPlannerActivity.class;
					break;
				}
				appMgr.closeAllActivities(activityToDisplay, locationFrom);
			} catch (Exception e) {
				appMgr.closeAllActivities(FitnessPlannerActivity.class, LocationFrom.FPLAN);
			}
		}
	}

	/**
	 * An empty payload records the generic event and still goes on to parse the payload; any
	 * exception while parsing or tracking records the generic event in the catch.
	 */
	private void sendSubscriptionFlurryEvent(BillingReceipt receipt) {
		if (receipt != null) {
			String developerPayload = receipt.getProduct().getDeveloperPayload();
			try {
				if(TextUtils.isEmpty(developerPayload))
						FlurryHelper.trackGenericSubscription();
					
				FlurryHelper.FlurryEventInfo eventInfo = new FlurryHelper.FlurryEventInfo(developerPayload);
				FlurryHelper.trackEvent(eventInfo);
			} catch (Exception e) {
				FlurryHelper.trackGenericSubscription();
			}
		}
	}
}
