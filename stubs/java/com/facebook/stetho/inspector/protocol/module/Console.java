// Stand-in for stetho's Console protocol types (not served): called members only.
package com.facebook.stetho.inspector.protocol.module;

public class Console {

    public enum MessageLevel {
        LOG("log"),
        WARNING("warning"),
        ERROR("error"),
        DEBUG("debug");

        private final String protocolValue;

        MessageLevel(String protocolValue) {
            this.protocolValue = protocolValue;
        }

        public String getProtocolValue() {
            return protocolValue;
        }
    }

    public enum MessageSource {
        XML("xml"),
        JAVASCRIPT("javascript"),
        NETWORK("network"),
        CONSOLE_API("console-api"),
        STORAGE("storage"),
        APPCACHE("appcache"),
        RENDERING("rendering"),
        CSS("css"),
        SECURITY("security"),
        OTHER("other");

        private final String protocolValue;

        MessageSource(String protocolValue) {
            this.protocolValue = protocolValue;
        }

        public String getProtocolValue() {
            return protocolValue;
        }
    }
}
