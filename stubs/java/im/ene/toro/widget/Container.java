// Stand-in for toro (not served; a renderer): called members only.
package im.ene.toro.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;

/**
 * A RecyclerView that, whenever scrolling settles, plays the first row that wants to play and
 * pauses the others; rows are released when recycled.
 */
public class Container extends RecyclerView {

    private ToroPlayer current;

    public Container(Context context) {
        this(context, null);
    }

    public Container(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Container(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            dispatchPlayback();
        }
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer) {
            ToroPlayer player = (ToroPlayer) holder;
            player.pause();
            player.release();
            if (player == current) {
                current = null;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getScrollState() == SCROLL_STATE_IDLE) {
            dispatchPlayback();
        }
    }

    /**
     * Plays the lowest-ordered row that wants to play; pauses every other playing row.
     */
    public void dispatchPlayback() {
        ToroPlayer chosen = null;
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolder(getChildAt(i));
            if (holder instanceof ToroPlayer) {
                ToroPlayer player = (ToroPlayer) holder;
                if (player.wantsToPlay() && (chosen == null || player.getPlayerOrder() < chosen.getPlayerOrder())) {
                    chosen = player;
                }
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolder(getChildAt(i));
            if (holder instanceof ToroPlayer && holder != chosen && ((ToroPlayer) holder).isPlaying()) {
                ((ToroPlayer) holder).pause();
            }
        }
        // A row is started once when it becomes the chosen one, so a row that paused itself
        // (controls shown) is not restarted by every layout pass.
        if (chosen != null && chosen != current) {
            chosen.initialize(this, chosen.getCurrentPlaybackInfo());
            chosen.play();
        }
        current = chosen;
    }
}
