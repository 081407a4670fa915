/*
 * Buys and restores Google in-app items, keeping each item's state in shared preferences. A
 * restore collects SKUs, sets up the provider lazily and queries the inventory. It then saves
 * subscription products, refreshes prices and ownership in the background, registers any owned
 * subscription and may update the user's promo code before calling the caller back. A purchase
 * sends a Flurry event as developer payload; a valid receipt marks the item purchased, is tracked
 * and is forwarded. Provider, dialog and caller listeners are instance fields shared across flows,
 * so dispose ends the instance's use.
 */
package com.eh.jm.iap;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.eh.android.utils.NetworkUtils;
import com.eh.jm.R;
import com.eh.jm.app.JMApplication;
import com.eh.jm.registration.RegistrationFacade;
import com.eh.shared.appmanager.AlertDialogs;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.inapppurchases.IapItemInfo;
import com.eh.shared.appmanager.inapppurchases.IapSharedPreferencesFacade;
import com.eh.shared.appmanager.promotions.PromotionCodeFacade;
import com.eh.shared.appmanager.promotions.model.PromoCode;
import com.eh.shared.appmanager.promotions.updatepromo.UpdateUserPromoCodeServiceListener;
import com.eh.shared.appmanager.promotions.updatepromo.UpdateUserPromoCodeServiceTask;
import com.eh.shared.appmanager.properties.AppProperties;
import com.eh.shared.appmanager.services.BaseServiceResponse;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.tracking.flurry.FlurryHelper;
import com.eh.shared.tracking.flurry.FlurryHelper.FlurryEventInfo;
import com.eh.shared.tracking.hasoffermat.HasOfferHelperMAT;
import com.prilaria.android.billing.BillingEnums;
import com.prilaria.android.billing.BillingEnums.ProductType;
import com.prilaria.android.billing.BillingProduct;
import com.prilaria.android.billing.BillingReceipt;
import com.prilaria.android.billing.IBillingProvider;
import com.prilaria.android.billing.OnBillingRequestListener;
import com.prilaria.android.billing.PaymentReceiptManager;
import com.prilaria.android.billing.google.GoogleBillingProvider;
import com.prilaria.android.billing.google.IabHelper.OnIabSetupFinishedListener;
import com.prilaria.android.billing.google.IabHelper.QueryInventoryFinishedListener;
import com.prilaria.android.billing.google.IabResult;
import com.prilaria.android.billing.google.Inventory;
import com.prilaria.android.billing.google.Purchase;
import com.prilaria.android.billing.google.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IapFacade implements OnBillingRequestListener, QueryInventoryFinishedListener {
	
	public static final String LOGTAG = IapFacade.class.getSimpleName();
	
	/**
	 * The application context is cast to AppManager in the constructor and to JMApplication when a
	 * subscription is registered; the alert and progress dialogs are built from this context too.
	 */
	private Context context = null;
	private IapSharedPreferencesFacade sharedPrefsFacade = null;
	/**
	 * Created lazily by getBillingProvider and shared by queries, purchases and activity results;
	 * it is set back to null on setup failure and in dispose, so the next call sets it up again.
	 */
	private IBillingProvider provider = null; 
	/**
	 * Set by each purchase call and reached only for valid purchase receipts and for restore
	 * results.
	 */
	private OnBillingRequestListener onBillingSuccessListener;
	/**
	 * Set by each restore call and called only after the inventory has been saved, or at once on
	 * failure.
	 */
	private QueryInventoryFinishedListener queryInventoryListener;
	/**
	 * A single dialog is reused; its title and message are set only when it is first created.
	 */
	private ProgressDialog progressDialog;
	
	public IapFacade(Context context) {
		this.context = context;
		sharedPrefsFacade = new IapSharedPreferencesFacade((AppManager) context.getApplicationContext());
	}
	
	/**
	 * Builds a fresh facade that reads saved preferences and returns false at the first key not
	 * purchased; an empty key list gives true.
	 */
	public static boolean isPurchasedAllExercisesByMuscleGroup(Context context) {
		IapFacade facade = new IapFacade(context);
		for (String key : IapSharedPreferencesFacade.MUSCLE_GROUP_ITEMS_KEYS){
			if (facade.getIapItemInfo(key).isPurchased() == false) {
				return false;
			}
		}
		return true;
	}
	
	public static boolean isPurchasedAllExercisesByFitnessLevel(Context context) {
		IapFacade facade = new IapFacade(context);
		for (String key : IapSharedPreferencesFacade.FITNESS_LEVEL_ITEMS_KEYS){
			if (facade.getIapItemInfo(key).isPurchased() == false) {
				return false;
			}
		}
		return true;
	}
	
	
	public static IapItemInfo getItemInfo(Context context, String key) {
		IapFacade facade = new IapFacade(context);
		return facade.getIapItemInfo(key);
	}
		
	/**
	 * Matches by substring on the lowercased name, so "Legs" becomes "legs" and the first key
	 * containing it decides the result; if no key matches, the result is false.
	 */
	public static boolean getIsIapItemPurchasedByName(Context context, String sectioName) {
		for(String key : IapSharedPreferencesFacade.ALL_ITEMS_KEYS) {
			if (key.contains(sectioName.toLowerCase())) {
				return getItemInfo(context, key).isPurchased();
			}
		}	
		return false;
	}
	
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		// Success needs both a non-null inventory and a non-failed result. Subscriptions are saved
		// on this thread before the background refresh, and the caller hears only after that
		// refresh finishes.
		if (inv != null && !result.isFailure()) {
			saveSubscription(inv);
			saveLatestIapAndSubscriptionItemsInfo(inv, new SaveInventoryCompleteListener() {
				@Override
				public void onSaveInventoryComplete() {
					if (queryInventoryListener != null) {
						queryInventoryListener.onQueryInventoryFinished(result, inv);
					}
				}
			});
		} else {
			// On failure the caller is told at once with the raw result, and the dialog is hidden
			// here because finalizeRestore will not run.
			if (queryInventoryListener != null) {
				queryInventoryListener.onQueryInventoryFinished(result, inv);
			}	
			
			hideProgressDialog();
		}
	}
	
	/**
	 * Releasing the provider makes the next query or purchase set up a new one; errors from
	 * dismissing the dialog are ignored.
	 */
	public void dispose() {
		if (provider != null) {
			provider.dispose();
			provider = null;
		}
		
		try {
			hideProgressDialog();
		} catch (Exception e) {}
	}
	
	public void restorePurchasedItemsAsynk(final QueryInventoryFinishedListener listener, boolean showDialog){
		// With no connection, no query starts and the listener gets result code 6 with a null
		// inventory.
		if (NetworkUtils.hasNetworkConnection(context) == false) {
			if (showDialog) {
				AlertDialogs.ShowNoConnectionAlert(context);
			}
			
			if (listener != null) {
				listener.onQueryInventoryFinished(new IabResult(6, "No internet connection"), null);
			}
		} else {
			if (showDialog) {
				showRestoreProgressDialog();
			}
			
			// This facade, not the caller, is passed as the query listener, so the inventory is
			// saved before the caller's listener is called.
			queryInventoryListener = listener;
			List<String> skus = getAllSkus();
			queryIapItemsInfoAsynk(skus, this, showDialog);
		}
	}
	
	/**
	 * With no connection only an alert is shown: iapListener is neither stored nor called.
	 */
	public void purchaseItemAsynk(String sku, FlurryEventInfo eventInfo, OnBillingRequestListener iapListener){
		if (NetworkUtils.hasNetworkConnection(context) == false) {
			AlertDialogs.ShowNoConnectionAlert(context);
		} else {
			showPurchaseProgressDialog(); 
			
			onBillingSuccessListener = iapListener;
			// The event travels as developer payload so it comes back on the receipt, where
			// trackSuccessEvents rebuilds it.
			String developerPayload = eventInfo.asEncodedString();	
			purchaseItemAsynk(sku, developerPayload);
		}
	}
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
		// Creates a provider without a setup listener if none exists yet; the return value says
		// whether the provider handled the result.
		IBillingProvider billingProvider = getBillingProvider(context, null);
		return billingProvider.handleActivityResult(requestCode, resultCode, data);
	}
	
	public IapItemInfo getIapItemInfo(String key) {
		return sharedPrefsFacade.getIapItem(key);
	}
	
	public List<IapItemInfo> getSavedIapItemsInfo() {
		return sharedPrefsFacade.getAllIapItems();
	}
	
	/**
	 * Runs two stages: the background part updates preferences and may register a subscription,
	 * and onPostExecute on the main thread may update the promo code. Each branch ends in
	 * finalizeRestore.
	 */
	private void saveLatestIapAndSubscriptionItemsInfo(final Inventory inv, final SaveInventoryCompleteListener listener) {		
		AsyncTask<Void, Void, BillingReceipt> iapUpdateTask = new AsyncTask<Void, Void, BillingReceipt>(){
			
			@Override
			protected BillingReceipt doInBackground(Void... params) {
				List<IapItemInfo> items = getSavedIapItemsInfo();
				for (IapItemInfo item : items) {
					SkuDetails details = inv.getSkuDetails(item.getSku());
					if (details != null) {
						String latestPrice = details.getPrice();
						// Commas become dots, so a price of "1,99" is saved as "1.99"; an empty or
						// null price is saved unchanged.
						if (!TextUtils.isEmpty(latestPrice)){
							latestPrice = latestPrice.replace(',', '.'); // use a dot as decimal separator
						}
						item.setPrice(latestPrice);
					} else { 
						Log.e(LOGTAG, "Failed to get latest price for: " + item.getSku());
					}
					// Ownership is refreshed even when details are missing, in which case the old
					// price stays.
					item.setAvailable(inv.hasPurchase(item.getSku()));
				}
				
				sharedPrefsFacade.save(items);
				
				// Runs here, off the main thread, because updateAppSubscription syncs the account
				// without going async.
				return updateAppSubscription(inv); 
			}

			
			@Override
			protected void onPostExecute(BillingReceipt result) {
				// The promo code is updated only when a subscription receipt was made and a user
				// exists; the service's no-connection and finished callbacks both still finish the
				// restore.
				if (result != null && result.getProduct() != null && UserManager.userExists()) {
					UpdateUserPromoCodeServiceTask updateTask =
							new UpdateUserPromoCodeServiceTask(context, JMApplication.getPrivateKey(), result.getProduct().getProductId(),
									new UpdateUserPromoCodeServiceListener() {
									
										@Override
										public void onNoInternetConnection() {
											finalizeRestore(listener);
										}
								
										@Override
										public void onBaseServiceRequestFinished(BaseServiceResponse response, boolean isSynk,
												Class<?> receiverHandlerClass) {
											finalizeRestore(listener);
										}
									});
					updateTask.execute();
				} else {
					finalizeRestore(listener);
				}
			}
		};
		iapUpdateTask.execute();
	}
	
	private void finalizeRestore(SaveInventoryCompleteListener listener){
		hideProgressDialog();
		if (listener != null) {
			listener.onSaveInventoryComplete();
		}
	}
	
	/**
	 * The order of the promotions decides which subscription wins: the first promo-derived id
	 * owned in the inventory is used. When there is one, a receipt is built, the payment stored,
	 * the registration updated and the account status synced; otherwise the result is null.
	 */
	private BillingReceipt updateAppSubscription(Inventory inv){
		Purchase subscription = null;
		List<PromoCode> promotions = PromotionCodeFacade.getAllPromotions(context);
		for (PromoCode promocode : promotions) {
			String promo = promocode.getPromoCode();
			String productId = PromotionCodeFacade.convertPromocodeForSubscribtion(promo);
			if (inv.hasPurchase(productId)) {
				subscription = inv.getPurchase(productId);
				break;
			}
		}
		
		BillingReceipt receipt = null;
		if (subscription != null) {
			// The cast holds because getBillingProvider only creates GoogleBillingProvider
			// instances.
			GoogleBillingProvider provider = (GoogleBillingProvider)getBillingProvider(context, null);
			receipt = provider.createBillingReceipt(subscription);
			PaymentReceiptManager mgr = new PaymentReceiptManager(context); 
			mgr.setPaymentReceipt(receipt.getPayment());
			
			RegistrationFacade facade = new RegistrationFacade(context.getApplicationContext());
			facade.updateSubscriptionReceipt(context);			
			
			JMApplication jmApp = (JMApplication)context.getApplicationContext();	
			AppProperties props = jmApp.getAppProperties();
			UserManager.syncUserAccountStatusOnConnectivityNotAsynk(context,
					                                       props.getEnvProperty("authentication.account_status_url"),
					                                       props.getEnvProperty("authentication.token_url"),
					                                       JMApplication.getPrivateKey());		
		}
		
		return receipt;
	}
	
	private void showRestoreProgressDialog() {
		String title = context.getString(R.string.subscription_progress_dialog_title);
		String msg = context.getString(R.string.restore_progress_dialog_description);
		
		showProgressDialog(title, msg);
	}
	
	private void showPurchaseProgressDialog() {
		String title = context.getString(R.string.subscription_progress_dialog_title);
		String msg = context.getString(R.string.iap_progress_dialog_description);
		
		showProgressDialog(title, msg);
	}
	
	private void showProgressDialog(String title, String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);		
			progressDialog.setTitle(title);
			progressDialog.setMessage(msg);
			progressDialog.setIndeterminate(true);
			// Not cancelable, so the dialog stays until the billing flow hides it.
			progressDialog.setCancelable(false);
		}
		
		if (progressDialog.isShowing() == false) {
			progressDialog.show();
		}
	}
	
	private void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {}
		}
	}
	
	private void queryIapItemsInfoAsynk(final List<String> skus, final QueryInventoryFinishedListener listener, final boolean showDialog) {
		// A copy is used because the list is read later, in the setup callback.
		final List<String> localSkus = new ArrayList<String>();
		localSkus.addAll(skus);
		
		if (provider == null) {
			OnIabSetupFinishedListener onSetupListener = new OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if (result.isSuccess()) {
						getProductDetailsAfterIabSetupFinished(localSkus, listener);
					} 
					else {
						Log.w(LOGTAG, "getProductDetailsAfterIabSetupFinished(): Fail to setup IAB helper: " + result);
						// Clearing the provider makes the next restore try setup again; the
						// listener then gets the failed result and a null inventory.
						provider = null;
						hideProgressDialog();
							
						if (showDialog) {
							String msg = context.getString(R.string.subscription_progress_dialog_general_error);

							new AlertDialog.Builder(context)
									.setMessage(msg)
									.setNeutralButton(
											context.getString(R.string.subscription_progress_dialog_ok_button),
											null).show();
						}

						if (listener != null) {
							listener.onQueryInventoryFinished(result, null);
						}
					}
				}
			};			
			
			getBillingProvider(context, onSetupListener);
		} else {
			// An existing provider is used directly and is assumed to be set up already.
			getProductDetailsAfterIabSetupFinished(localSkus, listener);
		}
	}
	
	private void getProductDetailsAfterIabSetupFinished(List<String> skus, QueryInventoryFinishedListener listener) {
		provider.getProductDetails(skus, listener);
	}
	
	private void purchaseItemAsynk(final String sku, final String developerPayload){
		// Only a missing provider triggers setup; the purchase then runs from the setup callback.
		if (provider == null) {
			OnIabSetupFinishedListener onSetupListener = new OnIabSetupFinishedListener() {					
				@Override
				public void onIabSetupFinished(IabResult result) {
					purchaseItemAfterIabSetupFinished(sku, developerPayload);
				}
			};
			
			getBillingProvider(context, onSetupListener);
		} else {
			purchaseItemAfterIabSetupFinished(sku, developerPayload);
		}
	}
	
	/**
	 * Only promo-derived ids that have details in the inventory become products; the whole list,
	 * possibly empty, is passed on to be saved.
	 */
	private void saveSubscription(Inventory inv) {
		List<BillingProduct> products = new ArrayList<BillingProduct>();
		List<PromoCode> promotions = PromotionCodeFacade.getAllPromotions(context);
		for (PromoCode promo : promotions) {
			String promocode = promo.getPromoCode();
			String productId = PromotionCodeFacade.convertPromocodeForSubscribtion(promocode);
			if (inv.hasDetails(productId)) {
				SkuDetails details = inv.getSkuDetails(productId);
				
				BillingProduct product = new BillingProduct();
				product.setPaymentProviderType(BillingEnums.PaymentProviderType.PAYMENT_PROVIDER_TYPE_GOOGLE);
				product.setProductType(BillingEnums.ProductType.PRODUCT_TYPE_SUBSCRIPTION);
				product.setProductId(productId);
				product.setPrice(details.getPrice());
				product.setTitle(details.getTitle());
				product.setDescription(details.getDescription());
				products.add(product);				
			}
		}
		PromotionCodeFacade.saveAllBillingProducts(context,products);
	}
	
	private void purchaseItemAfterIabSetupFinished(String sku, String developerPayload) {
		// Connectivity is checked again because setup may finish later; if the connection was
		// lost, the dialog is hidden and no listener is called.
		if (NetworkUtils.hasNetworkConnection(context) == false) {
			hideProgressDialog();
			AlertDialogs.ShowNoConnectionAlert(context);
		} else {
			BillingProduct product = new BillingProduct();
			product.setProductId(sku);
			product.setDeveloperPayload(developerPayload);
			product.setProductType(ProductType.PRODUCT_TYPE_IN_APP_PURCHASE);
			// The result comes back to this facade's OnPurchaseRequestCompleted, not straight to
			// the caller.
			provider.makePurchase(product, this);
		}
	}
	
	/**
	 * Needs a successful response, a product id and the in-app product type, so subscription
	 * receipts never count as purchases here.
	 */
	private boolean isValidSubReceipt(BillingReceipt receipt){
		return receipt != null && receipt.getProduct() != null && receipt.getProduct().getProductId() != null
			   && receipt.getResponseCode() == BillingEnums.BillingResponseCode.BILLING_RESPONSE_CODE_SUCCESSFUL
			   && receipt.getProduct().getProductType() == ProductType.PRODUCT_TYPE_IN_APP_PURCHASE;
	}

	@Override
	public void OnPurchaseRequestCompleted(BillingReceipt receipt) {
		// The dialog is hidden first on every path. A cancel shows nothing, billing unavailable
		// shows the unsupported title and text, and any other code or a null receipt shows the
		// general error without a title.
		hideProgressDialog();
		String msg = null;
		String title = context.getString(R.string.subscription_progress_dialog_error_title);
		
		if (isValidSubReceipt(receipt)) {
			updatePurchasedItem(receipt);
		} else {
			if (receipt != null) {
				switch (receipt.getResponseCode()) {
					case BILLING_RESPONSE_CODE_USER_CANCELED:
						msg = null;
						break;
					case BILLING_RESPONSE_CODE_BILLING_UNAVAILABLE:
						title = context.getString(R.string.subscription_progress_dialog_unsupported_title);
						msg = context.getString(R.string.subscription_progress_dialog_unsupported);
						break;
					default:
						title = null;
						msg = context.getString(R.string.subscription_progress_dialog_general_error);
						break;
				}
			} else {
				title = null;
				msg = context.getString(R.string.subscription_progress_dialog_general_error);
			}
		}
		
		// Only a non-empty message opens an alert, which is how a cancel stays silent.
		if (TextUtils.isEmpty(msg) == false) {				
			new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(msg)
			.setNeutralButton(context.getString(R.string.subscription_progress_dialog_ok_button), null)
			.show();
		}
	}
	
	private void updatePurchasedItem(BillingReceipt receipt) {
		// Saved before tracking and notifying, so the caller's listener already sees the item as
		// purchased.
		sharedPrefsFacade.updatePurchasedItem(receipt.getProduct().getProductId());
		
		trackSuccessEvents(receipt);
		
		if (onBillingSuccessListener != null) {
			onBillingSuccessListener.OnPurchaseRequestCompleted(receipt);
		}
	}
	
	private void trackSuccessEvents(BillingReceipt receipt) {		
		String devPayload = receipt.getProduct().getDeveloperPayload();
		FlurryEventInfo event = new FlurryEventInfo(devPayload);
		FlurryHelper.trackEvent(event);
		
		String exercisesGroup = null;
		Map<String, String> params = event.getParams();
		if (params != null) {
			// The fitness-level parameter is used first and the muscle-group one only when it is
			// empty; if neither is present the group stays null.
			exercisesGroup = params.get("FitnessLevelDetailSubButton");
			
			if (TextUtils.isEmpty(exercisesGroup)){
				exercisesGroup = params.get("MuscleGroupDetailSubButton");
			}
		}
		
		HasOfferHelperMAT.trackItemPurchasedEvent(receipt, exercisesGroup);
	}
	
	@Override
	public void OnRestoreRequestCompleted(ArrayList<BillingReceipt> receipts) {
		// Restore receipts are forwarded as they are, with no validity check.
		hideProgressDialog();
		if (onBillingSuccessListener != null) {
			onBillingSuccessListener.OnRestoreRequestCompleted(receipts);
		}
	}
	
	/**
	 * Lists saved item SKUs first, then promo-derived subscription ids, without removing
	 * duplicates.
	 */
	private List<String> getAllSkus() {
		List<String> skus = new ArrayList<String>();
		List<IapItemInfo> items = getSavedIapItemsInfo();
		for (IapItemInfo item : items) {
			skus.add(item.getSku());
		}
		
		List<PromoCode> promotions = PromotionCodeFacade.getAllPromotions(context);
		for (PromoCode promo : promotions) {
			String promocode = promo.getPromoCode();
			String productId = PromotionCodeFacade.convertPromocodeForSubscribtion(promocode);
			skus.add(productId);
		}
				
		return skus;
	}
	
	private IBillingProvider getBillingProvider(Context context, OnIabSetupFinishedListener onSetupListener) {
		// The setup listener is used only when a provider is created here; with an existing
		// provider it is ignored and never called.
		if (provider == null) {
			provider = new GoogleBillingProvider();	
			provider.initBillingManager(JMApplication.getGooglePublicKey(), context, onSetupListener);
		}
		
		return provider;
	}
	
	/**
	 * Called once the background save and any promo update have finished and the progress dialog
	 * is hidden.
	 */
	public interface SaveInventoryCompleteListener {
		void onSaveInventoryComplete();
	};
}
