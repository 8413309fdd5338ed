package ru.pelraro.mailbox.content;

import java.io.Serializable;

import ru.pelraro.fragments.adapter.AttachItem;

/**
 * What every kind of attachment tells about its file.
 */
public interface AttachInformation extends Serializable, AttachItem {

    String getFullName();

    String getContentType();

    long getFileSizeInBytes();
}
