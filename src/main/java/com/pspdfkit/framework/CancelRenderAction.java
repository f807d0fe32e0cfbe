/*
 * Runs when a pending render is disposed: each shape of that render that is not SYNCED, NONE
 * included, becomes DIRTY, a state that RenderCallable draws and RenderSuccessConsumer later turns
 * into SYNCED.
 */
package com.pspdfkit.framework;

import io.reactivex.functions.Action;

import java.util.List;

final class CancelRenderAction implements Action {
    final ShapeRenderer renderer;
    final List shapes;

    CancelRenderAction(ShapeRenderer renderer, List shapes) {
        this.renderer = renderer;
        this.shapes = shapes;
    }

    @Override
    public final void run() throws Exception {
        for (BaseShape baseShape : (List<BaseShape>) this.shapes) {
            if (baseShape.state != BaseShape.ShapeState.SYNCED) {
                baseShape.state = BaseShape.ShapeState.DIRTY;
            }
        }
    }
}
