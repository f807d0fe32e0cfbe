/*
 * Holds a scanner document's QR value, embedded QR image reference and an actions block, all read
 * from JSON by Jackson property names and exposed only through getters.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.AppScriptInfo;

import java.io.Serializable;

public class ScannerNavDoc extends NavDoc {

    private static final long serialVersionUID = 499524139350696891L;

    @JsonProperty("qr")
    private String qr;

    /**
     * The JSON key "qr_image_embed" fills the field named qrImageUrl.
     */
    @JsonProperty("qr_image_embed")
    private String qrImageUrl;

    @JsonProperty("actions")
    private Actions actions;

    // Getter Methods

    public String getQr() {
        return qr;
    }

    public String getQrImageUrl() {
        return qrImageUrl;
    }

    public Actions getActions() {
        return actions;
    }

    @Override
    public String toString() {
        return "ScannerNavDoc{" +
                "qr='" + qr + '\'' +
                ", qrImageUrl='" + qrImageUrl + '\'' +
                ", actions=" + actions +
                '}';
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing ScannerNavDoc; it carries
     * the script info found under "scan".
     */
    public class Actions implements Serializable {
        private static final long serialVersionUID = 6845667321743707033L;

        @JsonProperty("scan")
        private AppScriptInfo scan;

        public AppScriptInfo getScan() {
            return scan;
        }
    }
}
