package com.pspdfkit.framework;

import android.app.Application;

import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.framework.jni.NativeAnnotation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Without an annotation editing licence a changed annotation is not written, and its change stays pending. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnnotationEditLicenceTest {

    @Test
    public void anEditIsRefusedWithoutAnEditingLicence() {
        AnnotationPropertyMap properties = new AnnotationPropertyMap();
        properties.setProperty(2, "Agenda note");
        AnnotationRectResolver engine = (AnnotationRectResolver) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AnnotationRectResolver.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        throw new AssertionError("the edit reached the engine: " + method.getName());
                    }
                });

        try {
            properties.applyToAnnotation(engine, new NativeAnnotation(1L, 0));
            fail("the edit was written without a licence");
        } catch (InvalidPSPDFKitLicenseException expected) {
            assertTrue(properties.hasDirtyKeys());
        }
    }
}
