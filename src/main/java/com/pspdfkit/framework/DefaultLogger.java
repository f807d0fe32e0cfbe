package com.pspdfkit.framework;

/**
 * The default logger used by {@link Logger2}.
 */
public final class DefaultLogger extends Logger2.AssertOnlyLogger
{}
