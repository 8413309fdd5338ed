package ru.pelraro.mailbox.content;

import java.io.Serializable;

/**
 * What every kind of attachment tells about its file.
 */
public interface AttachInformation extends Serializable {

    String getFullName();

    String getContentType();

    long getFileSizeInBytes();
}
