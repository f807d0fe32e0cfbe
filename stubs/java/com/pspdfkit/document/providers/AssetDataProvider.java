// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.document.providers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

/** Reads a document from the app's assets, through the context that the fragment opening it hands over. */
public class AssetDataProvider extends InputStreamDataProvider {
    @NonNull private final String assetName;
    @Nullable private Context context;

    public AssetDataProvider(@NonNull String assetName) {
        this.assetName = assetName;
    }

    public void setContext(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    protected InputStream openInputStream() throws IOException {
        if (context == null) {
            throw new IOException("No context to read the asset " + assetName);
        }
        return context.getAssets().open(assetName);
    }

    @Nullable
    @Override
    public String getTitle() {
        return assetName;
    }
}
