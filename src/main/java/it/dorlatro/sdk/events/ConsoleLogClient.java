/*
 * Keeps the latest web view console text: each message's text overwrites the one shared field, and
 * returning true marks it handled.
 */
package it.dorlatro.sdk.events;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * ConsoleLogClient
 *
 * onConsoleMessage:ConsoleMessageから受け取ったメッセージを保持します。
 *
 */
final class ConsoleLogClient extends WebChromeClient {

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        SdkState.lastConsoleMessage = consoleMessage.message();
        return true;
    }
}
