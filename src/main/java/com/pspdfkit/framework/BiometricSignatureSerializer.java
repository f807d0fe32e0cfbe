/*
 * Converts BiometricSignatureData to and from a JSONObject with the keys pressurePoints,
 * timePoints, inputMethod and touchRadius, so fromJson reads back what toJson writes. Both methods
 * return null for null input. Any JSONException is logged and rethrown as an unchecked exception,
 * so callers handle no checked exception.
 */
package com.pspdfkit.framework;

import android.support.annotation.Nullable;

import com.pspdfkit.signatures.BiometricSignatureData;

import io.reactivex.exceptions.Exceptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BiometricSignatureSerializer {

    @Nullable
    public static JSONObject toJson(@Nullable BiometricSignatureData biometricSignatureData) {
        JSONObject jsonObject = null;
        if (biometricSignatureData != null) {
            jsonObject = new JSONObject();

            try {
                jsonObject.put("pressurePoints", JsonArrayUtils.toJsonArray(biometricSignatureData.getPressurePoints()));
                jsonObject.put("timePoints", JsonArrayUtils.toJsonArray(biometricSignatureData.getTimePoints()));
                // org.json removes a key when put is given null, so a missing input method writes
                // no inputMethod key, and fromJson then skips setInputMethod.
                jsonObject.put("inputMethod", biometricSignatureData.getInputMethod() != null ? biometricSignatureData.getInputMethod().name() : null);
                // The float is widened to double; org.json throws JSONException for NaN or
                // infinite values, which lands in the catch below.
                jsonObject.put("touchRadius", biometricSignatureData.getTouchRadius());
            } catch (JSONException exception) {
                PdfLog.errorWithException(-1, "PSPDFKit.Signatures", exception, "Error while serializing biometric signature data.", new Object[0]);
                // Exceptions.propagate wraps the checked exception in a RuntimeException, so no
                // throws clause is needed.
                throw Exceptions.propagate(exception);
            }
        }
        return jsonObject;
    }

    @Nullable
    public static BiometricSignatureData fromJson(@Nullable JSONObject jsonObject) {
        BiometricSignatureData biometricSignatureData = null;
        if (jsonObject != null) {
            try {
                BiometricSignatureData.Builder builder = new BiometricSignatureData.Builder();
                // Each key is optional: when absent, its setter is not called and the builder
                // keeps its own default.
                if (jsonObject.has("pressurePoints")) {
                    JSONArray pressurePoints = jsonObject.getJSONArray("pressurePoints");
                    List<Float> points = null;
                    if (pressurePoints != null) {
                        points = new ArrayList<>(pressurePoints.length());
                        for (int i = 0; i < pressurePoints.length(); i++) {
                            // JSON numbers are read as double and narrowed to float, so a stored
                            // 0.1 comes back as the nearest float.
                            points.add((float) pressurePoints.getDouble(i));
                        }
                    }

                    builder.setPressurePoints(points);
                }
                if (jsonObject.has("timePoints")) {
                    builder.setTimePoints(JsonArrayUtils.toLongList(jsonObject.getJSONArray("timePoints")));
                }
                if (jsonObject.has("inputMethod")) {
                    // valueOf needs the exact constant name that toJson wrote; any other string
                    // throws IllegalArgumentException, which the JSONException catch does not
                    // intercept.
                    builder.setInputMethod(BiometricSignatureData.InputMethod.valueOf(jsonObject.getString("inputMethod")));
                }
                if (jsonObject.has("touchRadius")) {
                    builder.setTouchRadius((float) jsonObject.getDouble("touchRadius"));
                }

                biometricSignatureData = builder.build();
            } catch (JSONException exception) {
                PdfLog.errorWithException(-1, "PSPDFKit.Signatures", exception, "Error while deserializing biometric signature data.", new Object[0]);
                throw Exceptions.propagate(exception);
            }
        }

        return biometricSignatureData;
    }
}
