package com.pspdfkit.framework;

/**
 * The default logger used by {@link PdfLog}.
 */
public final class DefaultLogger extends PdfLog.AssertOnlyLogger
{}
