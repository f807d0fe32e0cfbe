/*
 * An Rx function that ignores its input and returns the registered drawable providers that apply
 * to one page. The result is a new list in the order the registry iterates.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public final class PageFilteredProviders implements Function {
   final DrawableProviderManager manager;
   final int pageIndex;

   public PageFilteredProviders(DrawableProviderManager manager, int pageIndex) {
      this.manager = manager;
      this.pageIndex = pageIndex;
   }

   @Override
   public final Object apply(@NonNull Object value) throws Exception {
      ArrayList result = new ArrayList();
      Iterator iterator = this.manager.providerRegistry.listeners.iterator();

      while(iterator.hasNext()) {
         PdfDrawableProvider provider = (PdfDrawableProvider)iterator.next();
         Set filteredPages = provider.getFilteredPages();
         // The no-filter case is tested by identity with the shared constant, so an equal but
         // distinct set counts only through contains. For example, providers with {2, 5} pass for
         // page 5 and are skipped for page 3.
         if(filteredPages == PdfDrawableProvider.NO_FILTERED_PAGES || filteredPages.contains(Integer.valueOf(this.pageIndex))) {
            result.add(provider);
         }
      }

      return result;
   }
}
