// Stand-in for the PDF SDK's annotation model (not served): called members only.
package com.pspdfkit.annotations;

import android.support.annotation.Nullable;

import com.pspdfkit.document.files.EmbeddedFile;

public class FileAnnotation extends Annotation {

    private EmbeddedFile file;
    private String iconName;

    public FileAnnotation(int pageIndex, @Nullable EmbeddedFile file) {
        super(AnnotationType.FILE, pageIndex);
        this.file = file;
    }

    @Nullable
    public EmbeddedFile getFile() { return file; }

    /**
     * Always null here, unlike the SDK, which gives the set icon.
     */
    @Nullable
    public String getIconName() { return iconName; }

    @Override
    Annotation copyProperties() { return new FileAnnotation(pageIndex, file); }
}
