package com.prirero.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.prirero.android.intents.ActivationIntent;
import com.prirero.android.intents.InvitationIntent;
import com.prirero.android.intents.PrireRoIntent;

/**
 * QR scanner of the login screen. A scanned activation link ("act") or a bare code gives
 * onActivationCodeScanned; an invitation link ("invite", with token and e-mail) gives
 * onInvitationEmailScanned. The scan page's web view and its scripts are not used here.
 */
public abstract class ActivateScanFragment extends ScanNavFragment {

    public abstract void onActivationCodeScanned(String actCode);

    public abstract void onInvitationEmailScanned(String token, String email);

    public abstract void onFragmentDestroy();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag already holds while the base class's onCreate
        // runs.
        isActivationScanFragment = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void runScanEvents(String scanResult) {
        // Blank or whitespace-only scans do nothing. A valid link of a type other than activation
        // or invitation is ignored as well.
        String result = scanResult.trim();
        if (result.isEmpty()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
        PrireRoIntent prireRoIntent = new PrireRoIntent(intent);
        if (!prireRoIntent.isValid()) {
            // Not a link of this app: the text itself is the code.
            onActivationCodeScanned(result);
        } else if (prireRoIntent.getPrireRoIntentType() == PrireRoIntent.PrireRoIntentType.ACTIVATION) {
            onActivationCodeScanned(new ActivationIntent(intent).getActivationCode());
        } else if (prireRoIntent.getPrireRoIntentType() == PrireRoIntent.PrireRoIntentType.INVITATION) {
            InvitationIntent invitationIntent = new InvitationIntent(intent);
            onInvitationEmailScanned(invitationIntent.getToken(), invitationIntent.getEmail());
        }
    }

    @Override
    public void onDestroy() {
        // The subclass callback runs before the fragment itself is torn down.
        onFragmentDestroy();
        super.onDestroy();
    }
}
