/*
 * Calls GetAccountStatusTask.doInBackground directly on the test thread with a request for user 7
 * and the app's product id. It is called once against the backend that AppTestSupport starts, at
 * the URLs from the app's environment properties. It is called again against loopback port 9,
 * where this test starts no backend, and there a null response is expected rather than an
 * exception.
 */
package com.eh.shared.appmanager.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eh.jm.AppTestSupport;
import com.eh.jm.app.JMApplication;
import com.eh.shared.appmanager.properties.AppProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A secure-token service task: token first, then the guarded call with its validation key. */
@RunWith(RobolectricTestRunner.class)
public class GetAccountStatusTaskTest {

    private GetAccountStatusResponse accountStatus(String serviceUrl, String tokenUrl) {
        JMApplication app = (JMApplication) RuntimeEnvironment.getApplication();
        GetAccountStatusRequest request = new GetAccountStatusRequest();
        request.userId = 7;
        request.productId = app.getProductId();
        // Calling doInBackground instead of executing the task returns the response on this
        // thread, with no background scheduling. The second argument is null.
        return new GetAccountStatusTask(app, null, serviceUrl, tokenUrl, JMApplication.getPrivateKey())
                .doInBackground(request, null);
    }

    @Test
    public void obtainsTokenAndCallsService() {
        AppTestSupport.startBackend();
        AppProperties props = ((JMApplication) RuntimeEnvironment.getApplication()).getAppProperties();

        GetAccountStatusResponse response = accountStatus(props.getEnvProperty("authentication.account_status_url"),
                props.getEnvProperty("authentication.token_url"));

        assertEquals(1, response.responseStatus);
        assertEquals(1, response.accountStatus);
    }

    @Test
    public void failsCleanlyWhenServiceIsDown() {
        assertNull(accountStatus("http://127.0.0.1:9/auth/accountstatus", "http://127.0.0.1:9/auth/token"));
    }
}
