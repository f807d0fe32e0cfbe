// Stand-in for toro (not served; a renderer): called members only.
package im.ene.toro;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

public final class ToroUtil {

    private ToroUtil() {
    }

    /**
     * The share (0..1) of the player's view that is visible inside the given parent.
     */
    public static float visibleAreaOffset(ToroPlayer player, ViewParent parent) {
        View playerView = player.getPlayerView();
        if (playerView == null || parent == null || playerView.getWidth() <= 0 || playerView.getHeight() <= 0) {
            return 0f;
        }
        Rect drawRect = new Rect();
        playerView.getDrawingRect(drawRect);
        int drawArea = drawRect.width() * drawRect.height();
        Rect playerRect = new Rect();
        boolean visible = parent.getChildVisibleRect(playerView, playerRect, null);
        if (!visible || drawArea <= 0) {
            return 0f;
        }
        return (playerRect.width() * playerRect.height()) / (float) drawArea;
    }
}
