package com.eh.shared.appmanager.properties;

/**
 * Enum representing application runtime environment. Allows to differentiate behavior 
 * between different application environments.
 */
public enum AppPropertiesEnvironment {
    // none: not defined yet, used as a reference position
    NONE(-1), 
    DEV(0), 
    QA(1),
    PROD(2);
    
    /**
     * Numeric index: NONE is -1, the real environments run 0 to 2.
     */
    private final int index;

    private AppPropertiesEnvironment(int value) {
        this.index = value;
    }

    public int index(){
        return this.index;
    }
    
}
