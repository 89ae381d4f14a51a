/*
 * Callback contract for code that reacts to a received Intent.
 */
package com.eltatec.meishi;

import android.content.Intent;

interface IntentListener {

    void handle(Intent intent);
}
