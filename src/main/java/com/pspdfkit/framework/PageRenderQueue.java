/*
 * Limits how many render items are prepared at once and tracks page renderers. The constructor
 * takes the limit from the media codecs on API 23+ when multiple instances are enabled, and uses 1
 * otherwise. Renderers report additions, releases and removals through the listener callbacks. An
 * added item joins the end of the pending list, and when the active count goes over the limit, the
 * oldest pending item is removed from its page's renderer. assignItemsToRenderers separately hands
 * page items to renderers with a matching page index.
 */
package com.pspdfkit.framework;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.PdfConfiguration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class PageRenderQueue implements RenderItemHost.Listener {
   @NonNull
   public final LinkedList<RenderItem> pendingRenders = new LinkedList();
   @NonNull
   public final Set<RenderItemHost> pageRenderers = new HashSet();
   private final int maxInstances;
   private int activeCount = 0;
   @Nullable
   public List<PageItem> pageItems = null;

   public PageRenderQueue(@NonNull PdfConfiguration configuration) {
      // MediaCodecList.getCodecInfos and getMaxSupportedInstances need API 23.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && configuration.isPlayingMultipleMediaInstancesEnabled()) {
         // The limit is the smallest instance count supported by any codec and type.
         int minInstances = Integer.MAX_VALUE;
         MediaCodecInfo[] codecInfos = (new MediaCodecList(MediaCodecList.REGULAR_CODECS)).getCodecInfos();
         int codecCount = codecInfos.length;

         for(int codecIndex = 0; codecIndex < codecCount; ++codecIndex) {
            String[] supportedTypes = codecInfos[codecIndex].getSupportedTypes();
            int typeCount = supportedTypes.length;

            for(int typeIndex = 0; typeIndex < typeCount; ++typeIndex) {
               // For example, codecs reporting 16, 4 and 32 instances give a limit of 4. If no
               // codec lists any type, the limit stays Integer.MAX_VALUE.
               minInstances = Math.min(minInstances, codecInfos[codecIndex].getCapabilitiesForType(supportedTypes[typeIndex]).getMaxSupportedInstances());
            }
         }

         this.maxInstances = minInstances;
      } else {
         this.maxInstances = 1;
      }

   }

   public static void assignItemsToRenderers(@Nullable List<PageItem> items, @NonNull Set<RenderItemHost> renderers) {
      List<PageItem> remaining;
      if(items != null) {
         // A null list counts as empty. A non-null list is changed in place: matched items are
         // removed, so each item goes to at most the first renderer with its page index in the
         // set's iteration order.
         remaining = items;
      } else {
         remaining = new ArrayList();
      }

      Iterator rendererIterator = renderers.iterator();

      while(rendererIterator.hasNext()) {
         RenderItemHost renderer = (RenderItemHost)rendererIterator.next();
         ArrayList matching = new ArrayList();
         Iterator itemIterator = remaining.iterator();

         while(itemIterator.hasNext()) {
            PageItem item = (PageItem)itemIterator.next();
            if(item.pageIndex == renderer.getPageIndex()) {
               matching.add(item);
            }
         }

         remaining.removeAll(matching);
         // Every renderer is marked assigned, even with no match. With no match, its earlier
         // assignedItems is left as it was.
         renderer.itemsAssigned = true;
         if(!matching.isEmpty()) {
            renderer.assignedItems = matching;
         }
      }

   }

   @Override
   public final void onItemAdded(@NonNull RenderItem item) {
      // Duplicate adds are ignored, so the count is not raised twice for one item.
      if(!this.pendingRenders.contains(item)) {
         this.pendingRenders.addLast(item);
         ++this.activeCount;
         // For example, with a limit of 2, the third add raises the count to 3, and the first
         // pending item is taken off the list and removed from its page's renderer. The new item
         // is marked prepared in both branches.
         if(this.activeCount > this.maxInstances) {
            // Over the limit: the oldest item is handed back to its page renderer.
            RenderItem oldest = this.pendingRenders.removeFirst();
            RenderItemHost renderer = this.findRendererForPage(oldest.annotation.getPageIndex());
            if(renderer != null) {
               renderer.removeItem(oldest);
            }
            item.prepared = true;
         } else {
            item.prepared = true;
         }
      }

   }

   @Override
   public final void onItemReleased(@NonNull RenderItem item) {
      // Release only clears the flag; the item stays in the pending list and in the count.
      item.prepared = false;
   }

   @Override
   public final void onItemRemoved(@NonNull RenderItem item) {
      // The count drops whether or not the item was in the pending list.
      this.pendingRenders.remove(item);
      --this.activeCount;
   }

   @Nullable
   public final RenderItemHost findRendererForPage(int pageIndex) {
      Iterator iterator = this.pageRenderers.iterator();

      RenderItemHost renderer;
      do {
         if(!iterator.hasNext()) {
            renderer = null;
            break;
         }

         renderer = (RenderItemHost)iterator.next();
      } while(renderer == null || renderer.getPageIndex() != pageIndex);

      return renderer;
   }
}
