/*
 * Receives the response whose code was saved, or null when none was.
 */
package com.eh.shared.appmanager.promotions;

public interface OnActivePromoCodeServiceListener
{
	public void OnActivePromoCodeServiceComplete(ActivePromoCodeResponse response);
}
