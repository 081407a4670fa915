/*
 * Fills a header view with the price of the active monthly billing product, shown in two text
 * styles. The constructor inflates the header layout into this frame and formats the price into a
 * string resource. It then styles the price and the rest of the text with two separate text
 * appearance spans before setting the result on the price view.
 */
package com.eh.jm.exercises;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eh.jm.R;
import com.eh.shared.appmanager.promotions.PromotionCodeFacade;
import com.eh.shared.appmanager.promotions.model.BillingType;
import com.prilaria.android.billing.BillingProduct;

public class GetAllOfMyExercisesButton extends FrameLayout {

    public GetAllOfMyExercisesButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.get_all_of_my_exercises_header_view, this);

        TextView priceView = (TextView) findViewById(R.id.best_deal_price_view);
        BillingProduct product = PromotionCodeFacade.getActiveBillingProduct(context, BillingType.MONTHLY);
        String price = product.getPrice();
        String strPrice = context.getString(R.string.ExerciseBestDealPriceText, price);

        SpannableString priceSpannable = new SpannableString(strPrice);
        // The spans assume the formatted text begins with the price: for a price of length 5,
        // characters 0 to 4 get the normal style and everything after them gets the small style.
        priceSpannable.setSpan(new TextAppearanceSpan(context, R.style.BestDealTextNormal), 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceSpannable.setSpan(new TextAppearanceSpan(context, R.style.BestDealTextSmall), price.length(), strPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        priceView.setText(priceSpannable, TextView.BufferType.SPANNABLE);
    }

}
