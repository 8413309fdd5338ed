package ru.pelraro.config;

/**
 * A configuration source gave no configuration.
 */
public class LoadConfigurationException extends Exception {
}
