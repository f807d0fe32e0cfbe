// Stand-in for the PDF SDK's flatbuffers struct base (not served under this name): called members only.
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public class FlatStruct {
    protected ByteBuffer byteBuffer;
    protected int position;
}
