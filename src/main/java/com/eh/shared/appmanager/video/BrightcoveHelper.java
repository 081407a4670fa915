/*
 * Looks up one video by its reference id through the Brightcove Media API read client and returns
 * it, or null when the lookup throws one of the caught exceptions. A new ReadAPI is built from the
 * given key on every call, so no client state is shared between calls. The call blocks on network
 * I/O, which is why BrightcoveVideoAsyncRequest runs it from doInBackground.
 */
package com.eh.shared.appmanager.video;

import android.util.Log;

import com.brightcove.mobile.mediaapi.BCException;
import com.brightcove.mobile.mediaapi.ReadAPI;
import com.brightcove.mobile.mediaapi.model.Video;
import com.brightcove.mobile.mediaapi.model.enums.MediaDeliveryTypeEnum;
import com.brightcove.mobile.mediaapi.model.enums.VideoFieldEnum;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.EnumSet;

import org.json.JSONException;

public class BrightcoveHelper {

    public static final String TAG = BrightcoveHelper.class.getName();

    /**
     * Blocking call; a null return means the lookup failed, because each listed checked exception
     * is logged at warn level and swallowed instead of rethrown. Unchecked exceptions are not
     * caught and reach the caller.
     */
    public static Video getVideo(String apiKey, String videoReferenceId) {
        Video video = null;
        ReadAPI mediaAPI = new ReadAPI(apiKey);
        // The delivery type is set on the client before the query runs, so it applies to this
        // lookup.
        mediaAPI.setMediaDeliveryType(MediaDeliveryTypeEnum.HTTP);
        // Only the fields added to this set, which starts empty, are requested; a Video property
        // not listed here is not asked for, so add its field before reading it elsewhere.
        EnumSet<VideoFieldEnum> fields = VideoFieldEnum.createEmptyEnumSet();
        fields.add(VideoFieldEnum.ID);
        fields.add(VideoFieldEnum.REFERENCEID);
        fields.add(VideoFieldEnum.NAME);
        fields.add(VideoFieldEnum.RENDITIONS);
        fields.add(VideoFieldEnum.FLVURL);
        fields.add(VideoFieldEnum.LINKURL);
        fields.add(VideoFieldEnum.THUMBNAILURL);
        fields.add(VideoFieldEnum.VIDEOSTILLURL);
        try {
            // The third argument is passed as null; video keeps its initial null unless this call
            // returns normally.
            video = mediaAPI.findVideoByReferenceId(videoReferenceId, fields, null);
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "Failed to get exercise video info." + e);
        } catch (MalformedURLException e) {
            Log.w(TAG, "Failed to get exercise video info." + e);
        } catch (IOException e) {
            Log.w(TAG, "Failed to get exercise video info." + e);
        } catch (JSONException e) {
            Log.w(TAG, "Failed to get exercise video info." + e);
        } catch (BCException e) {
            Log.w(TAG, "Failed to get exercise video info." + e);
        } catch (URISyntaxException e) {
            Log.w(TAG, "Failed to get exercise video info." + e);
        } catch (InterruptedException e) {
            Log.w(TAG, "Failed to get exercise video info." + e);

        }
        return video;
    }
}
