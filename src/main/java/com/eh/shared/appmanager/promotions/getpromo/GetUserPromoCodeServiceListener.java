package com.eh.shared.appmanager.promotions.getpromo;

import com.eh.shared.appmanager.services.OnBaseServiceListener;

/**
 * Service listener to receive the result from the user promo code retrieve service.
 * The result is delivered as a <code>GetUserPromoCodeResponse</code> object.
 */
public interface GetUserPromoCodeServiceListener extends OnBaseServiceListener {

    /**
     * Fire this if they were no internet connection
     * when trying to execute the service call
     */
    void onNoInternetConnection();


}
