// Stand-in for AltBeacon's Beacon (not served): called members only.
package org.altbeacon.beacon;

public class Beacon {

    private Identifier id1;
    private Identifier id2;
    private Identifier id3;
    private int rssi;
    private int txPower;
    private int manufacturer;
    private String bluetoothName;
    private double distance = -1;

    protected Beacon() {
    }

    public Identifier getId1() {
        return id1;
    }

    public Identifier getId2() {
        return id2;
    }

    public Identifier getId3() {
        return id3;
    }

    public int getRssi() {
        return rssi;
    }

    public int getTxPower() {
        return txPower;
    }

    public int getManufacturer() {
        return manufacturer;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    /**
     * Distance in metres estimated from the calibrated power at one metre (txPower) and the
     * received strength; -1 while nothing was received.
     */
    public double getDistance() {
        // AltBeacon passes txPower and the RSSI (averaged when available) to its configured
        // distance calculator, giving -1 without one; this stub uses 10^((txPower - rssi)/20), so
        // txPower -59 and rssi -79 give 10 metres.
        if (distance < 0 && rssi != 0 && txPower != 0) {
            distance = Math.pow(10d, (txPower - rssi) / 20d);
        }
        return distance;
    }

    @Override
    public String toString() {
        return "id1: " + id1 + " id2: " + id2 + " id3: " + id3;
    }

    public static class Builder {
        private final Beacon beacon = new Beacon();

        public Builder setId1(String id1String) {
            beacon.id1 = Identifier.parse(id1String);
            return this;
        }

        public Builder setId2(String id2String) {
            beacon.id2 = Identifier.parse(id2String);
            return this;
        }

        public Builder setId3(String id3String) {
            beacon.id3 = Identifier.parse(id3String);
            return this;
        }

        public Builder setRssi(int rssi) {
            beacon.rssi = rssi;
            return this;
        }

        public Builder setTxPower(int txPower) {
            beacon.txPower = txPower;
            return this;
        }

        public Builder setManufacturer(int manufacturer) {
            beacon.manufacturer = manufacturer;
            return this;
        }

        public Builder setBluetoothName(String name) {
            beacon.bluetoothName = name;
            return this;
        }

        public Beacon build() {
            return beacon;
        }
    }
}
