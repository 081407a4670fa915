package com.eh.jm.journal.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.eh.jm.AppTestSupport;
import com.eh.jm.R;
import com.eh.jm.journal.JournalTabActivity;
import com.eh.jm.journal.JournalTestSupport;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

/** Scanning a barcode: the product lookup prefills a custom food; unknown products show the failure dialog. */
@RunWith(RobolectricTestRunner.class)
public class ScanBarcodeTest {

    /** Taps "Scan barcode", types the code into the scanner and hands its answer back. */
    private static void scan(JournalAddFoodActivity addFood, String code) {
        addFood.findViewById(R.id.scan_bar_code_btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(addFood).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity scanner = AppTestSupport.show(started.intent);
        LinearLayout form = (LinearLayout) ((android.view.ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(code);
        form.getChildAt(1).performClick();
        shadowOf(addFood).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    private static void awaitFailureDialog(final JournalAddFoodActivity addFood) {
        DialogFragment dialog = AppTestSupport.waitFor(new Callable<DialogFragment>() {
            @Override
            public DialogFragment call() {
                return (DialogFragment) addFood.getSupportFragmentManager().findFragmentByTag("JMTextDialog");
            }
        });
        assertNotNull(JournalTestSupport.findText(dialog.getDialog().getWindow().getDecorView(),
                addFood.getString(R.string.custom_food_scan_barcode_fail_title)));
        dialog.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void scannedProductBecomesAPrefilledCustomFood() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        JournalTestSupport.signIn();
        JournalTabActivity journal = JournalTestSupport.openJournalDirectly();
        final JournalAddFoodActivity addFood = (JournalAddFoodActivity) JournalTestSupport.openAddScreen(journal, "Breakfast");
        CustomFoodTest.showMoreTab(addFood);

        scan(addFood, "099999999990");  // not held by the product lookup
        awaitFailureDialog(addFood);
        scan(addFood, "085678901238");  // water, without nutrition facts
        awaitFailureDialog(addFood);

        scan(addFood, "012345678905");
        JournalTestSupport.awaitText(addFood, "Sunny Farms Old Fashioned Rolled Oats");
        assertEquals("150.0", JournalTestSupport.text(addFood.getWindow().getDecorView(), R.id.edi_text_calories));
        assertEquals("40 g", JournalTestSupport.text(addFood.getWindow().getDecorView(), R.id.serving_size_tv));
        assertEquals("0.5", JournalTestSupport.text(addFood.getWindow().getDecorView(), R.id.edi_text_saturated_fat));
    }
}
