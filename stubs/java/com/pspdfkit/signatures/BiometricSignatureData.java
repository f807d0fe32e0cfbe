// Stand-in for the PDF SDK's biometric signature data (not served): called members only.
package com.pspdfkit.signatures;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class BiometricSignatureData {

    public enum InputMethod {
        FINGER, STYLUS, MOUSE, APPLE_PENCIL
    }

    @Nullable private final List<Float> pressurePoints;
    @Nullable private final List<Long> timePoints;
    @Nullable private final Float touchRadius;
    @Nullable private final InputMethod inputMethod;

    BiometricSignatureData(@Nullable List<Float> pressurePoints, @Nullable List<Long> timePoints, @Nullable Float touchRadius,
            @Nullable InputMethod inputMethod) {
        this.pressurePoints = pressurePoints != null ? new ArrayList<>(pressurePoints) : null;
        this.timePoints = timePoints != null ? new ArrayList<>(timePoints) : null;
        this.touchRadius = touchRadius;
        this.inputMethod = inputMethod;
    }

    @Nullable
    public List<Float> getPressurePoints() { return pressurePoints; }

    @Nullable
    public List<Long> getTimePoints() { return timePoints; }

    @Nullable
    public Float getTouchRadius() { return touchRadius; }

    @Nullable
    public InputMethod getInputMethod() { return inputMethod; }

    public static class Builder {

        private List<Float> pressurePoints;
        private List<Long> timePoints;
        private Float touchRadius;
        private InputMethod inputMethod;

        public Builder setPressurePoints(@Nullable List<Float> pressurePoints) { this.pressurePoints = pressurePoints; return this; }

        public Builder setTimePoints(@Nullable List<Long> timePoints) { this.timePoints = timePoints; return this; }

        public Builder setTouchRadius(@Nullable Float touchRadius) { this.touchRadius = touchRadius; return this; }

        public Builder setInputMethod(@Nullable InputMethod inputMethod) { this.inputMethod = inputMethod; return this; }

        public BiometricSignatureData build() {
            return new BiometricSignatureData(pressurePoints, timePoints, touchRadius, inputMethod);
        }
    }
}
