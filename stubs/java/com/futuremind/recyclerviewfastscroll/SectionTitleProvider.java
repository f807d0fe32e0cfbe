// Stand-in for recyclerviewfastscroll's SectionTitleProvider (not served): called members only.
package com.futuremind.recyclerviewfastscroll;

/**
 * An adapter that names the section of a position, shown in the scroller's bubble.
 */
public interface SectionTitleProvider {

    String getSectionTitle(int position);
}
