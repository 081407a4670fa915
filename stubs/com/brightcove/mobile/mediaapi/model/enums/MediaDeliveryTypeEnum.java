// Stand-in for the Brightcove Media API SDK's MediaDeliveryTypeEnum (how video URLs are served).
package com.brightcove.mobile.mediaapi.model.enums;

public enum MediaDeliveryTypeEnum {
    HTTP
}
