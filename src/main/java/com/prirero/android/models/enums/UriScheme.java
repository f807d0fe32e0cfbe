/*
 * Names URI schemes with their default ports, -1 for FILE and UNDEFINED; fromSchemeString needs an
 * exact, case-sensitive match.
 */
package com.prirero.android.models.enums;

public enum UriScheme {
  HTTP("http", 80),
  HTTPS("https", 443),
  FILE("file", -1),
  UNDEFINED("", -1),
  ;

  final String value;
  final int defaultPort;

  UriScheme(String string, Integer defaultPort) {
    this.value = string;
    this.defaultPort = defaultPort;
  }

  public String value() {
    return value;
  }

  public int getDefaultPort() {
    return defaultPort;
  }

  public static UriScheme fromSchemeString(String protocolScheme) {
    for (UriScheme scheme : UriScheme.values()) {
      if(scheme.value().equals(protocolScheme)) return scheme;
    }
    return UNDEFINED;
  }

  public static UriScheme fromUriString(String uriString){
    if(uriString == null) {
      return UNDEFINED;
    }

    UriScheme match = UNDEFINED;
    for (UriScheme uriScheme : values()) {
      if (uriString.trim().startsWith(uriScheme.value())
          && uriScheme.value().length() > match.value().length()) {
        match = uriScheme;
      }
    }

    return match;
  }
}
