// Stand-in for AltBeacon's BeaconParser (not served): called members only. The layout is kept for
// the transmitter; no radio packets are parsed here.
package org.altbeacon.beacon;

public class BeaconParser {

    private String beaconLayout;

    public BeaconParser setBeaconLayout(String beaconLayout) {
        if (beaconLayout == null || !beaconLayout.contains("i:")) {
            throw new IllegalArgumentException("Beacon layout without identifier: " + beaconLayout);
        }
        this.beaconLayout = beaconLayout;
        return this;
    }

    public String getLayout() {
        return beaconLayout;
    }
}
