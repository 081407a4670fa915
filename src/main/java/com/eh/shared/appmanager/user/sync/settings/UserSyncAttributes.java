package com.eh.shared.appmanager.user.sync.settings;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the entries of the settings sync's "UserProfileAttributes" list.
 */
public class UserSyncAttributes {

    /** @return the entry {"Key": key, "Value": value} */
    public static Map<String, Object> createUserProfileAttributeObject(String key, Object value) {
        Map<String, Object> attribute = new HashMap<String, Object>();
        attribute.put("Key", key);
        attribute.put("Value", value);
        return attribute;
    }
}
