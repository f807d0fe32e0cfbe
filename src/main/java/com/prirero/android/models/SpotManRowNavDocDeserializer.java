/*
 * Wraps another Jackson deserializer for SpotManRowNavDoc so that a row with bad data becomes null
 * instead of failing the whole document. SpotManNavDoc.getElements later drops those nulls. Setup
 * calls reach the wrapped deserializer through resolve.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.ResolvableDeserializer;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;

public class SpotManRowNavDocDeserializer extends StdDeserializer<SpotManRowNavDoc> implements ResolvableDeserializer {

    private static final long serialVersionUID = 7923585097068641765L;

    private final JsonDeserializer<?> wrappedDeserializer;

    protected static final String TAG = SpotManRowNavDocDeserializer.class.getSimpleName();

    public SpotManRowNavDocDeserializer(JsonDeserializer<?> wrappedDeserializer) {
        super(SpotManRowNavDoc.class);
        this.wrappedDeserializer = wrappedDeserializer;
    }

    @Override
    public SpotManRowNavDoc deserialize(JsonParser jp, DeserializationContext ctxt) {
        SpotManRowNavDoc deserializedNavDoc;
        try {
            deserializedNavDoc = (SpotManRowNavDoc) wrappedDeserializer.deserialize(jp, ctxt);
        } catch (IOException e) {
            PrireRoLog.e(TAG, "[1580] Error at deserializing NavDocument from `el` of SpotMan/EnumNav : ", e);
            if (PrireRoLog.isShowAppLogs()) {
                ErrorUiNotifier.toast(1580, "Wrong data in SpoMan/EnumNav row");
            }
            deserializedNavDoc = null;
        }
        return deserializedNavDoc;
    }

    @Override
    public void resolve(DeserializationContext ctxt) throws JsonMappingException {
        ((ResolvableDeserializer) wrappedDeserializer).resolve(ctxt);
    }
}
