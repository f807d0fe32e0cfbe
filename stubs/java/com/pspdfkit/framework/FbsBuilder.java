// Stand-in for the PDF SDK's annotation property builder (not served): a flatbuffers builder that hands out its bytes.
package com.pspdfkit.framework;

public class FbsBuilder extends FlatBufferBuilder {

    public FbsBuilder(byte initialSize) {
        super(initialSize);
    }

    /** The finished buffer's bytes. */
    public byte[] toByteArray() {
        return sizedByteArray();
    }
}
