package com.pspdfkit.forms;

import android.app.Application;
import android.net.Uri;

import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.framework.DocumentReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormProviderLicenseTest {

    @Test(expected = InvalidPSPDFKitLicenseException.class)
    public void formsAreRefusedWithoutAFormsLicense() {
        DocumentReference document = DocumentReference.fromSources(
                Collections.singletonList(new DocumentSource(Uri.parse("file:///sdcard/slides.pdf"))));
        FormProvider provider = new FormProvider(document);

        provider.getFormFieldWithFullyQualifiedName("signature");
    }
}
