/*
 * Robolectric tests of barcode scanning from the add screen's "More" tab. The scan helper starts
 * the scanner, types a code into its form, and hands the scanner's result back to the add screen;
 * the product lookup then either fills the custom food form or shows a failure dialog. The second
 * test destroys the screen while a lookup is still pending. It then drains the background queues
 * that carry the answer, to show that the late answer leaves the held fragment detached.
 */
package com.eh.jm.journal.food;

import static com.eh.jm.journal.JournalTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.eh.android.utils.database.DatabaseAsyncTask;
import com.eh.jm.AppTestSupport;
import com.eh.jm.R;
import com.eh.jm.journal.JournalTabActivity;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Scanning a barcode: the product lookup prefills a custom food; unknown products show the failure dialog; an answer after the screen has closed is dropped. */
@RunWith(RobolectricTestRunner.class)
public class ScanBarcodeTest {

    /** Taps "Scan barcode", types the code into the scanner and hands its answer back. */
    private static void scan(JournalAddFoodActivity addFood, String code) {
        addFood.findViewById(R.id.scan_bar_code_btn).performClick();
        // The scanner must be launched for a result. Its intent is taken here so the same request
        // can be answered later with the scanner's result code and intent.
        ShadowActivity.IntentForResult started = shadowOf(addFood).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity scanner = AppTestSupport.show(started.intent);
        // The scanner's form is the first LinearLayout in its content view. Child 0 is the code
        // field and child 1 the button that finishes with the result.
        LinearLayout form = (LinearLayout) find(scanner.findViewById(android.R.id.content), v -> v instanceof LinearLayout);
        ((EditText) form.getChildAt(0)).setText(code);
        form.getChildAt(1).performClick();
        // Robolectric doesn't route a result back by itself; this delivers the scanner's answer to
        // the add screen under the original request.
        shadowOf(addFood).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    private static void awaitFailureDialog(JournalAddFoodActivity addFood) {
        DialogFragment dialog = AppTestSupport.waitFor(() ->
                (DialogFragment) addFood.getSupportFragmentManager().findFragmentByTag("JMTextDialog"));
        assertNotNull(findText(dialog.getDialog().getWindow().getDecorView(), addFood.getString(R.string.custom_food_scan_barcode_fail_title)));
        // Dismissing and then idling removes the dialog fragment, so the next failure wait can't
        // pass on this stale one.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scannedProductBecomesAPrefilledCustomFood() {
        // The package manager is made to report a camera before the screen is built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        signIn();
        JournalAddFoodActivity addFood = (JournalAddFoodActivity) openAddScreen(openJournalDirectly(), "Breakfast");
        CustomFoodTest.showMoreTab(addFood);

        scan(addFood, "099999999990");  // not held by the product lookup
        awaitFailureDialog(addFood);
        // Both failure cases end in the same dialog, so each is dismissed before the next scan.
        scan(addFood, "085678901238");  // water, without nutrition facts
        awaitFailureDialog(addFood);

        scan(addFood, "012345678905");
        awaitText(addFood, "Sunny Farms Old Fashioned Rolled Oats");
        View form = addFood.getWindow().getDecorView();
        // The form shows the calories as a decimal ("150.0"), while the serving size keeps its
        // unit text.
        assertEquals("150.0", text(form, R.id.edi_text_calories));
        assertEquals("40 g", text(form, R.id.serving_size_tv));
        assertEquals("0.5", text(form, R.id.edi_text_saturated_fat));

        // A second successful scan on the same screen refills the form with the new product's
        // serving size.
        scan(addFood, "094567890129");
        awaitText(addFood, "Hillside Apiary Wildflower Honey");
        assertEquals("1 tsp", text(addFood.getWindow().getDecorView(), R.id.serving_size_tv));
    }

    @Test
    public void answerArrivingAfterTheScreenIsClosedIsDropped() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        signIn();
        JournalTabActivity journal = openJournalDirectly();
        // Built through a controller so the test can later drive the screen through pause, stop
        // and destroy itself.
        ActivityController<JournalAddFoodActivity> screen = buildAddScreen(journal, "Breakfast", JournalAddFoodActivity.class);
        JournalAddFoodActivity addFood = screen.get();
        // held here, as the lookup holds its listener weakly
        Fragment more = addFood.getSupportFragmentManager().findFragmentById(R.id.journal_tab_more_food);
        CustomFoodTest.showMoreTab(addFood);
        scan(addFood, "099999999990");
        // A first full round trip shows the lookup answers while the screen is alive, so the later
        // silence comes from the closing and not from a broken lookup.
        awaitFailureDialog(addFood);

        scan(addFood, "099999999990");
        // The second scan's lookup is still pending when the screen is torn down.
        screen.pause().stop().destroy();
        // the lookup's answer, then the database step that it hands on to, each waited for behind it
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) { return null; }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR).get();
        shadowOf(Looper.getMainLooper()).idle();
        new DatabaseAsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) { return null; }
        }.executeTask().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The test passes only if handling the late answer threw nothing and left the fragment
        // without an activity.
        assertNull(more.getActivity());
    }
}
