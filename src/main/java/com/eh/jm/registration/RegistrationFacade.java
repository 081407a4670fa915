/*
 * Sends the signed-in user's saved store purchase receipt to the account validation service.
 * updateSubscriptionReceipt reads the receipt through the context held from construction. It packs
 * the package name, the receipt and the signature into an AccountValidationKey and serializes that
 * key to JSON. It then sends the key with the product id and the user id through
 * UpdateUserAccountValidationTask, using the validation and token URLs from the environment
 * properties.
 */
package com.eh.jm.registration;

import android.content.Context;

import com.eh.android.utils.gson.GsonHelper;
import com.eh.jm.app.JMApplication;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.properties.AppProperties;
import com.eh.shared.appmanager.registration.AccountValidationKey;
import com.eh.shared.appmanager.registration.UpdateUserAccountValidationRequest;
import com.eh.shared.appmanager.registration.UpdateUserAccountValidationTask;
import com.eh.shared.appmanager.user.UserManager;
import com.prilaria.android.billing.Payment;
import com.prilaria.android.billing.PaymentReceiptManager;

/**
 * Account registration work shared by the screens and the billing facades.
 */
public class RegistrationFacade {

    private final Context context;

    public RegistrationFacade(Context context) {
        this.context = context;
    }

    /**
     * Sends the stored store receipt of the signed-in user to the account validation service.
     * Runs synchronously: call it off the main thread.
     */
    public void updateSubscriptionReceipt(Context activityContext) {
        Payment payment = new PaymentReceiptManager(context).getPaymentReceipt();
        // Nothing is sent when no receipt has been saved or when no user is signed in.
        if (payment == null || !UserManager.isLoggedIn()) {
            return;
        }
        AppManager app = AppManager.getInstance();
        AppProperties props = app.getAppProperties();

        AccountValidationKey key = new AccountValidationKey();
        key.packageName = app.getPackageName(true);
        key.receipt = payment.getReceipt();
        key.signature = payment.getSignature();

        UpdateUserAccountValidationRequest request = new UpdateUserAccountValidationRequest();
        // The key goes into the request as one JSON string, not as separate request fields.
        request.accountValidationKey = GsonHelper.serialize(key);
        request.productId = app.getProductId();
        request.userId = UserManager.getPreferencesUserId();
        request.validationRequired = true;

        // doInBackground is called directly instead of execute, so the request blocks the calling
        // thread. The listener is null, so no result or error comes back to the caller.
        new UpdateUserAccountValidationTask(activityContext, null,
                props.getEnvProperty("registration.account_validation_url"),
                props.getEnvProperty("registration.token_url"), JMApplication.getPrivateKey())
                .doInBackground(request);
    }
}
