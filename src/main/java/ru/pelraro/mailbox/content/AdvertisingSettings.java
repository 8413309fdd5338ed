package ru.pelraro.mailbox.content;

/**
 * Where banners go among the messages of a list: the first at firstPosition, then one every
 * interval rows, and none in a list of fewer than letterInjectionMin messages.
 */
public interface AdvertisingSettings {

    int getFirstPosition();

    int getInterval();

    int getLetterInjectionMin();
}
