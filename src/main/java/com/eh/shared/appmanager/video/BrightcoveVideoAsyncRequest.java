/*
 * Runs the Brightcove lookup off the UI thread as an AsyncTask and can show a progress dialog
 * while it runs. The caller builds a BrightcoveVideoRequest and passes it to execute. onPreExecute
 * shows the dialog, doInBackground fetches the video and posts it to the request's Handler if one
 * is set, and onPostExecute dismisses the dialog. The result reaches callers through that Handler
 * message or as the task result.
 */
package com.eh.shared.appmanager.video;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.brightcove.mobile.mediaapi.model.Video;

public class BrightcoveVideoAsyncRequest extends AsyncTask<BrightcoveVideoRequest, Integer, Video> {

    public static final String TAG = BrightcoveVideoAsyncRequest.class.getName();

    private ProgressDialog mProgressDialog = null;
    private Context mContext = null;

    /**
     * No dialog is created, so onPreExecute and onPostExecute change nothing on screen.
     */
    public BrightcoveVideoAsyncRequest(Context context){
        mContext = context;
    }

    public BrightcoveVideoAsyncRequest(Context context, boolean isShowProgressBar){
        mContext = context;
        if(isShowProgressBar) {
            mProgressDialog = new ProgressDialog(mContext);
        }
    }

    @Override
    protected void onPreExecute() {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage("Please wait buddy, I'm looking for the video of me ;)");
            mProgressDialog.show();
        }
    }

    @Override
    protected Video doInBackground(BrightcoveVideoRequest... requests) {
        Video video = null;
        // Only the first request is used and any extra arguments are ignored; a null or empty
        // array returns null and posts no message.
        if (requests != null && requests.length > 0) {
            BrightcoveVideoRequest request = requests[0];
            video = BrightcoveHelper.getVideo(requests[0].getAPIKey(), requests[0].getVideoReferenceId());
            if (request.getHandler() != null) {
                // The message has what 1 and the Video as obj, which is null when the lookup
                // failed, so the receiving Handler must check for null. It is sent from the
                // background thread before onPostExecute runs, so the Handler may get it while the
                // dialog is still showing.
                Message message = request.getHandler().obtainMessage(1, video);
                request.getHandler().sendMessage(message);
            }
        }
        return video;
    }

    @Override
    protected void onPostExecute(Video result) {
        super.onPostExecute(result);
        if (mProgressDialog != null) {
            // This check skips dismiss when the dialog is not on screen, for example when it was
            // already closed.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

    }
}
