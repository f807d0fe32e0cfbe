package com.pspdfkit.framework;

/**
 * Classes implementing this interface can be resized by the property inspector container.
 */
public interface Resizable {

    /**
     * @return <code>true</code> if the property inspector is resizable.
     */
    boolean isResizable();

    /**
     * @return The height the view would like to have as the initial height.
     */
    int getSuggestedHeight();

    /**
     * @return The minimum height the view supports.
     */
    int getMinimumHeight();

    /**
     * @return The maximum height the view supports.
     */
    int getMaximumHeight();
}
