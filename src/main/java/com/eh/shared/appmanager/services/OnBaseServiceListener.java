package com.eh.shared.appmanager.services;

/**
 * The interface of the BaseServiceListener
 */
public interface OnBaseServiceListener {

    /**
     * Called after the request is executed
     *
     * @param responseObject  The received response object. This will exactly match the response
     *                        classType param if the request was successful and will be null otherwise
     * @param success         Whether the request execution was successful or not
     * @param requestType     The type of the request
     */
    public void onBaseServiceRequestFinished(BaseServiceResponse responseObject, boolean success, Class<?> requestType);
}
