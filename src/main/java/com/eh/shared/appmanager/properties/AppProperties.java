package com.eh.shared.appmanager.properties;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Class handles application properties including global and environment specific properties. To configure
 * environment specific properties, properties name must end with '.' followed by the environment name:
 *  .DEV		Development Environment
 *  .QA			QA Environment
 *  .PROD 		Production Environment
 *  
 */
public class AppProperties extends Properties {
    private static final long serialVersionUID = -8803102538464356794L;
    public static final String ENVIRONMENT_KEY = "ENV";

    /**
     * Environment key format name.ENV, e.g. "registration.token_url" under PROD becomes
     * "registration.token_url.PROD".
     */
    private final String APP_PROPERTIES_FORMAT = "%s.%s";
    private AppPropertiesEnvironment mEnv = AppPropertiesEnvironment.NONE;
    /**
     * Loads the asset file at construction; a missing or unreadable file leaves the properties
     * empty instead of failing.
     */
    public AppProperties(Context context, String propertyAssetPath){
        super();
        if (context == null){
            throw new NullPointerException("Context cannot be null");
        }

        AssetManager asset = context.getAssets();
        if (asset == null){
            throw new IllegalArgumentException("AssetManager is null");
        }

        loadProperties(asset, propertyAssetPath);
    }

    /*
     * retrieve application environment. Override this method to have your own logic. 
     * 
     */
    protected AppPropertiesEnvironment loadEnvironment(){
        // Defaults to PROD when unset; a value that is not an exact constant name throws
        // IllegalArgumentException.
        String envVal = this.getProperty("application.environment", AppPropertiesEnvironment.PROD.toString());
        return AppPropertiesEnvironment.valueOf(envVal);
    }

    /*
     * @see java.util.Properties
     */
    @Override
    public String getProperty(String propertyName, String defaultValue){
        return super.getProperty(propertyName, defaultValue);
    }

    @Override
    public String getProperty(String propertyName){
        return super.getProperty(propertyName);
    }
    
    /*
     * get environment specific property. 
     */
    public String getEnvProperty(String propertyName){
        return getProperty(propertyName, getEnvironment());
    }

    /*
     * get environment specific property. 
     */
    public String getEnvProperty(String propertyName, String defaultValue){
        // Lookup order: name.ENV, then the plain name, then defaultValue.
        return getProperty(propertyName, defaultValue, getEnvironment());
    }

    /*
     * get property for given application environment. 
     * 
     */
    public String getProperty(String propertyName, String defaultValue, AppPropertiesEnvironment env) {
        // try to get environment specific property.
        // if not available, use default (global)
        return super.getProperty(getPropertyName(propertyName, env), super.getProperty(propertyName, defaultValue));
    }

    /*
     * get property for given application environment. 
     */
    public String getProperty(String propertyName, AppPropertiesEnvironment env){
        // Falls back to the plain key when name.ENV is absent; null if neither exists.
        return super.getProperty(getPropertyName(propertyName, env), super.getProperty(propertyName));
    }

    
    public String getPropertyName(String propertyName, AppPropertiesEnvironment env){
    	return String.format(APP_PROPERTIES_FORMAT, propertyName, env.toString());
    }
    
    /**
     * Loads properties from properties file
     *
     * @param assetsMgr asset manager to open the file with
     * @param filePath properties file path
     */
    public void loadProperties(AssetManager assetsMgr, String filePath) {
        // A null manager loads nothing, silently.
        if (assetsMgr != null) {
            InputStream inputStream = null;
            try {
                // The stream is closed in finally even when load fails; errors on close are
                // ignored.
                inputStream = assetsMgr.open(filePath);
                load(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
    /*
     * property to retrieve/store application environment. 
     * The method return AppPropertiesEnvironment object. 
     */
    public AppPropertiesEnvironment getEnvironment(){
        // NONE means not yet read, so the environment is loaded once and cached; if
        // loadEnvironment returns NONE it is reloaded on every call.
        if (mEnv == AppPropertiesEnvironment.NONE){
            mEnv = loadEnvironment();
        }
        return mEnv;
    }
}
