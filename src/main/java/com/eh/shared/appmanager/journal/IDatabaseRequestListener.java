/*
 * Callback that receives a finished database request's results and success flag.
 */
package com.eh.shared.appmanager.journal;

import java.util.List;

public interface IDatabaseRequestListener {

	public void OnDatabaseRequestFinished(List<? extends Object> results, boolean status);
}
