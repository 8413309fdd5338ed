/*
 * True only for an OK status or its subclass; false for null.
 */
package ru.pelraro.mailbox.cmd.server;

public class CommandStatusHelper {
    public static boolean statusOK(Object status) {
        return status instanceof CommandStatus.OK;
    }
}
