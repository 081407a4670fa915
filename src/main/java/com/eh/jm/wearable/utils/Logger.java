package com.eh.jm.wearable.utils;

/**
 * The watch code's shared log, written through the app's {@link com.eh.android.utils.logger.Logger}.
 */
public class Logger {

    public static final com.eh.android.utils.logger.Logger LOG =
            com.eh.android.utils.logger.Logger.getLogger("JMWear");
}
