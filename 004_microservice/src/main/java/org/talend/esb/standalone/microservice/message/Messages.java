package org.talend.esb.standalone.microservice.message;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The plug-in's texts, read from messages.properties in this package.
 */
public class Messages {

    private static final String BUNDLE_NAME = "org.talend.esb.standalone.microservice.message.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * Returns the text for key, or the key between '!' marks when the bundle lacks it.
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
