/*
 * Callback that receives an Intent and returns nothing.
 */
package ru.pelraro.auth;

import android.content.Intent;

interface IntentHandler {
    void handleIntent(Intent intent);
}
