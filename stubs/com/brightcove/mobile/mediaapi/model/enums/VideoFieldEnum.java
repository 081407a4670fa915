// Stand-in for the Brightcove Media API SDK's VideoFieldEnum: the video fields a lookup returns.
package com.brightcove.mobile.mediaapi.model.enums;

import java.util.EnumSet;

public enum VideoFieldEnum {
    ID, REFERENCEID, NAME, RENDITIONS, FLVURL, LINKURL, THUMBNAILURL, VIDEOSTILLURL;

    public static EnumSet<VideoFieldEnum> createEmptyEnumSet() {
        return EnumSet.noneOf(VideoFieldEnum.class);
    }
}
