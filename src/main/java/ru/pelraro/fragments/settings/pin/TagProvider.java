/*
 * Contract for objects that report a string tag through getTag.
 */
package ru.pelraro.fragments.settings.pin;

public interface TagProvider {
    public String getTag();
}
