package com.eh.jm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.eh.android.utils.encryption.md5.MD5Util;
import com.eh.jm.database.DBAdapter;
import com.eh.shared.appmanager.user.SubscriptionStatus;
import com.eh.shared.appmanager.user.UserManager;
import com.google.gson.JsonObject;
import com.prilaria.android.billing.BillingEnums.BillingResponseCode;
import com.prilaria.android.billing.BillingProduct;
import com.prilaria.android.billing.BillingReceipt;
import com.prilaria.android.billing.OnBillingRequestListener;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Accounts on the backend stand-in, and a signed-in user on the device, for the account tests. */
public final class AccountTestSupport {

    public static final String PASSWORD = "secret1";

    public static String newEmail() {
        return "user" + System.nanoTime() + "@example.com";
    }

    /** Registers the account at the backend as the registration service is called; returns its id. */
    public static int register(String email) throws Exception {
        AppTestSupport.startBackend();
        String token = post("/registration/token", "{}").get("Message").getAsString();
        JsonObject r = post("/registration/register", "{\"Token\":\"" + token + "\",\"ValidationKey\":\""
                + MD5Util.getHash(token, "YOUR_PRIVATE_KEY") + "\",\"ProductId\":32,\"Password\":\"" + PASSWORD
                + "\",\"AccountProviderType\":\"GooglePlay\",\"User\":{\"EmailAddress\":\"" + email + "\"}}");
        return r.get("UserId").getAsInt();
    }

    /** Stores settings for the user at the backend, as another device's push would; returns all it holds. */
    public static JsonObject storeSettings(int userId, String userSettingsJson) throws Exception {
        String token = post("/usersync/token", "{}").getAsJsonObject("Token").get("Token").getAsString();
        return post("/usersync/sync", "{\"Token\":\"" + token + "\",\"TokenValidationKey\":\""
                + MD5Util.getHash(token, "YOUR_PRIVATE_KEY") + "\",\"UserID\":" + userId
                + ",\"UserSettings\":" + userSettingsJson + "}").getAsJsonObject("UserSettings");
    }

    /** Signs the account in on the device the way the login screen stores it. */
    public static void signIn(Activity activity, int userId, String email) {
        UserManager.initWithDatabaseAdapter(DBAdapter.getDBAdapter(activity));
        UserManager.user.sUserId = userId;
        UserManager.user.email = email;
        UserManager.setUserAccountType("GooglePlay");
        UserManager.setSubscriptionStatus(SubscriptionStatus.Unsubscribed);
        UserManager.save();
        UserManager.signIn();
    }

    /** A newly registered user, signed in on the device after the app's first start; returns the start's screen. */
    public static Activity signedInApp() throws Exception {
        String email = newEmail();
        int id = register(email);
        Activity welcome = AppTestSupport.launchApp();
        signIn(welcome, id, email);
        return welcome;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppTestSupport.waitFor(() -> true);
    }

    /** The class name of the activity the given one starts next. */
    public static String next(Activity from) {
        return AppTestSupport.nextStartedActivity(from).getComponent().getClassName();
    }

    /** Waits until an alert dialog with the given message is showing. */
    public static AlertDialog waitForAlert(final String message) {
        return AppTestSupport.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage())) ? d : null;
        });
    }

    /** A purchase that ends user-cancelled shows nothing; billing unavailable and a failure each show their dialog. */
    public static void assertPurchaseFailureDialogs(Activity a, OnBillingRequestListener facade) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        facade.OnPurchaseRequestCompleted(failed(BillingResponseCode.BILLING_RESPONSE_CODE_USER_CANCELED));
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        facade.OnPurchaseRequestCompleted(failed(BillingResponseCode.BILLING_RESPONSE_CODE_BILLING_UNAVAILABLE));
        AlertDialog unsupported = waitForAlert(a.getString(R.string.subscription_progress_dialog_unsupported));
        assertEquals(a.getString(R.string.subscription_progress_dialog_unsupported_title), shadowOf(unsupported).getTitle());

        facade.OnPurchaseRequestCompleted(failed(BillingResponseCode.BILLING_RESPONSE_CODE_FAILED));
        waitForAlert(a.getString(R.string.subscription_progress_dialog_general_error));
    }

    private static BillingReceipt failed(BillingResponseCode code) {
        BillingReceipt r = new BillingReceipt();
        r.setProduct(new BillingProduct());
        r.setResponseCode(code);
        return r;
    }

    static JsonObject post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
    }
}
