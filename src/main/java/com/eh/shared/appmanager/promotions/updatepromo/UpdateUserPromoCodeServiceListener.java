package com.eh.shared.appmanager.promotions.updatepromo;

import com.eh.shared.appmanager.services.OnBaseServiceListener;

 /**
  * Results arrive through onBaseServiceRequestFinished; this adds only the no-network callback.
  */
 public interface UpdateUserPromoCodeServiceListener extends OnBaseServiceListener {
	// handlers
	/**
	 * invoke when user done without internet connection. 
	 * The listener will have to decide what to do. 
	 */
	public void onNoInternetConnection();
	
 }
