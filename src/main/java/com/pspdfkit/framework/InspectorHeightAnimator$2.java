package com.pspdfkit.framework;

final class InspectorHeightAnimator$2 implements Runnable {
    final InspectorHeightAnimator heightAnimator;

    InspectorHeightAnimator$2(InspectorHeightAnimator heightAnimator) {
        this.heightAnimator = heightAnimator;
    }

    @Override
    public final void run() {
        // 1: showing
        this.heightAnimator.container.setState(1);
        this.heightAnimator.container.onShown();
    }
}
