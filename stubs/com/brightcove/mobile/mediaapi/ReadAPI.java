// Stand-in for the Brightcove Media API SDK's ReadAPI. No Media API server is reachable, so a
// lookup by reference id answers with a Video that carries that reference id.
package com.brightcove.mobile.mediaapi;

import com.brightcove.mobile.mediaapi.model.Video;
import com.brightcove.mobile.mediaapi.model.enums.MediaDeliveryTypeEnum;
import com.brightcove.mobile.mediaapi.model.enums.VideoFieldEnum;

import org.json.JSONException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.EnumSet;
import java.util.Set;

public class ReadAPI {

    public ReadAPI(String readToken) {
    }

    public void setMediaDeliveryType(MediaDeliveryTypeEnum type) {
    }

    public Video findVideoByReferenceId(String referenceId, EnumSet<VideoFieldEnum> videoFields,
            Set<String> customFields) throws IOException, JSONException, BCException,
            URISyntaxException, InterruptedException {
        return new Video(referenceId);
    }
}
