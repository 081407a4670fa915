package com.eh.android.utils.token;

import android.accounts.NetworkErrorException;

import com.eh.android.utils.WebServiceHelper;
import com.eh.android.utils.asyncTask.ConnectivityAsyncTask;

/**
 * Base of the tasks that call a service guarded by a security token: the token is fetched
 * from the token service URL before each call.
 */
public abstract class SecureTokenAsyncTask<Params, Progress, Result> extends ConnectivityAsyncTask<Params, Progress, Result> {

    private String tokenServiceUrl;
    private boolean isHttpPost;
    private String privateToken;

    public SecureTokenAsyncTask() {
        super();
    }

    public void setTokenServiceUrl(String tokenServiceUrl) {
        this.tokenServiceUrl = tokenServiceUrl;
    }

    public void setIsHttpPost(boolean isHttpPost) {
        this.isHttpPost = isHttpPost;
    }

    public void setPrivateToken(String privateToken) {
        this.privateToken = privateToken;
    }

    public String getPrivateToken() {
        return privateToken;
    }

    /**
     * @param isJsonResponse whether the token service is asked for a JSON answer
     * @return the token service's answer as it came
     */
    protected String getServiceSecurityToken(boolean isJsonResponse) throws SecureTokenAsyncTaskException {
        try {
            return new WebServiceHelper().setUrl(tokenServiceUrl).setIsHttpPost(isHttpPost)
                    .setIsJsonResponse(isJsonResponse).execute();
        } catch (NetworkErrorException e) {
            throw new SecureTokenAsyncTaskException("Failed to get security token from " + tokenServiceUrl, e);
        }
    }
}
