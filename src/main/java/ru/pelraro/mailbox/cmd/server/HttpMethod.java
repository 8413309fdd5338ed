/*
 * Where a @Param field goes: GET in the URL query, POST in the form body.
 */
package ru.pelraro.mailbox.cmd.server;

public enum HttpMethod {
    GET,
    POST
}
