// Stand-in for stetho's CLog (not served): called members only.
package com.facebook.stetho.inspector.console;

import com.facebook.stetho.inspector.protocol.module.Console;

public class CLog {

    /** Hands the message to the console peers, if any are connected. */
    public static void writeToConsole(Console.MessageLevel logLevel, Console.MessageSource messageSource, String messageText) {
        ConsolePeerManager peerManager = ConsolePeerManager.getInstanceOrNull();
        if (peerManager != null) {
            peerManager.sendMessage(logLevel, messageSource, messageText);
        }
    }
}
