// Stand-in for ExoPlayer (not served; a renderer): called members only.
// A plain frame that holds the player and the controller settings; nothing is drawn.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {

    private Player player;
    private boolean useController = true;
    private boolean controllerAutoShow = true;
    private boolean controllerHideOnTouch = true;
    private boolean controllerVisible;
    private int controllerShowTimeoutMs = 5000;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (!useController) {
            controllerVisible = false;
        }
    }

    public boolean getUseController() {
        return useController;
    }

    public void setControllerAutoShow(boolean controllerAutoShow) {
        this.controllerAutoShow = controllerAutoShow;
    }

    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
    }

    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
        this.controllerHideOnTouch = controllerHideOnTouch;
    }

    public void showController() {
        if (useController) {
            // Only a flag: no controls appear, and the timeout never hides them, unlike ExoPlayer.
            controllerVisible = true;
        }
    }

    public void hideController() {
        controllerVisible = false;
    }

    public boolean isControllerVisible() {
        return controllerVisible;
    }
}
