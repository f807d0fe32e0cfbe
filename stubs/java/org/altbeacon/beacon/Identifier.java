// Stand-in for AltBeacon's Identifier (not served): called members only. An identifier is a
// UUID (id1 of an iBeacon) or a number (major, minor).
package org.altbeacon.beacon;

import java.util.UUID;

public class Identifier implements Comparable<Identifier> {

    private final String value;

    private Identifier(String value) {
        this.value = value;
    }

    public static Identifier parse(String stringValue) {
        if (stringValue == null) {
            throw new NullPointerException("Identifier may not be null");
        }
        String trimmed = stringValue.trim();
        // AltBeacon rejects decimal values above 65535 with IllegalArgumentException; this stub
        // keeps any int, so 70000 parses.
        if (trimmed.matches("[0-9]+")) {
            return new Identifier(String.valueOf(Integer.parseInt(trimmed)));
        }
        if (trimmed.matches("(?i)0x[0-9a-f]+") && trimmed.length() <= 10) {
            return new Identifier(String.valueOf(Integer.parseInt(trimmed.substring(2), 16)));
        }
        // Throws IllegalArgumentException for text that is neither a number nor a UUID.
        return new Identifier(UUID.fromString(trimmed).toString().toLowerCase());
    }

    public static Identifier fromInt(int intValue) {
        return new Identifier(String.valueOf(intValue));
    }

    public static Identifier fromUuid(UUID uuid) {
        return new Identifier(uuid.toString().toLowerCase());
    }

    public UUID toUuid() {
        return UUID.fromString(value);
    }

    public String toUuidString() {
        return toUuid().toString();
    }

    public int toInt() {
        return Integer.parseInt(value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier && value.equals(((Identifier) other).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public int compareTo(Identifier other) {
        // Text order here puts 9 after 10; AltBeacon compares the identifiers' bytes.
        return value.compareTo(other.value);
    }

    @Override
    public String toString() {
        return value;
    }
}
