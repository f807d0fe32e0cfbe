package com.pspdfkit.framework;

/**
 * Listener interface for enabling and disabling the user interface.
 */
public interface UserInterfaceListener {

    /**
     * Called when the user interface is enabled or disabled.
     *
     * @param newState false for disabling the interface, true for enabling it.
     */
    void onUserInterfaceEnabled(boolean newState);
}
