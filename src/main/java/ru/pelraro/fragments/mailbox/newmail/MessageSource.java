package ru.pelraro.fragments.mailbox.newmail;

/**
 * A message whose parts can be fetched: its sender and id.
 */
public interface MessageSource {

    String getFrom();

    String getId();
}
