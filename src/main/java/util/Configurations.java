package util;

import com.typesafe.config.ConfigFactory;

/**
 * Reads the service's Typesafe config: its application.conf, overridden by system properties.
 */
public class Configurations {

    public static String getString(String path) {
        return ConfigFactory.load().getString(path);
    }
}
