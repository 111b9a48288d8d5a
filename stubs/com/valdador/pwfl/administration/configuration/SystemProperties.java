package com.valdador.pwfl.administration.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Stand-in for the host's settings: they are read from host.properties (stubs/).
 */
public class SystemProperties {
    private static final Properties SETTINGS = new Properties();

    static {
        try (InputStream in = SystemProperties.class.getResourceAsStream("/host.properties")) {
            SETTINGS.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The setting's value, or null when the host has no such setting. */
    public static String getString(String key) {
        return SETTINGS.getProperty(key);
    }
}
