/*
 * Loads named data sources into activated-person extension values and reloads them later. For each
 * map entry, loadSource fetches the source once and publishes the items to both RenderValues and
 * AsActPax under the entry's name. A receiver registered with the local broadcast manager repeats
 * the same load when a matching reload broadcast arrives. Receivers are kept in a static list so
 * that clearListeners can unregister them.
 */
package com.prirero.android.helpers;

import android.content.BroadcastReceiver;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.delayed.SimpleDelayedAppReloadReceiver;
import com.prirero.android.appscripts.core.context.AsActPax;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivatedPersonExtensionsHelper {
    protected static final ServiceManager mSmgr = ServiceManager.getInstance();
    protected final ObjectMapper mMapper;
    /**
     * Shared by all calls; holds every receiver registered by the update method until
     * clearListeners empties it.
     */
    protected static List<BroadcastReceiver> singleDsUpdateReceivers = new ArrayList<>();


    public ActivatedPersonExtensionsHelper(){
        mMapper = ObjectMapperFactory.getObjectMapper();
    }

    public static void updateActivatedPersonExtensionsAndRegisterListeners( final Map<String, DataSource> dsValues ) {

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(PrireRoApplication.getInstance());

        for (final Map.Entry<String, DataSource> dsValueEntry : dsValues.entrySet()) {
            final String name = dsValueEntry.getKey();
            DataSource dataSource = dsValueEntry.getValue();

            // Load
            final SourceLoader sourceLoader = SourceLoader.forDataSource(dataSource, "activatedPersonExtension/" + name);
            // Initial load; the receiver below reuses the same loader, name and raw flag, so
            // reloads write under the same name.
            loadSource(name, sourceLoader, dataSource.isRawResponse());

            // And listen for future updates
            BaseAppReloadReceiver singleDsUpdateReceiver = new SimpleDelayedAppReloadReceiver()
            {
                // Captures name, sourceLoader and dataSource from this loop pass, so each receiver
                // reloads only its own entry.
                @Override protected void onReloadTriggered()
                {
                    loadSource( name, sourceLoader, dataSource.isRawResponse() );
                }
            };
            singleDsUpdateReceivers.add(singleDsUpdateReceiver);
            broadcastManager.registerReceiver( singleDsUpdateReceiver,
                new AppReloadFilter(dataSource.getReloadTriggers()) );
        }
    }

    /**
     * Results arrive through the SourceConsumer callback; a null or empty item list leaves any
     * earlier values for this name unchanged.
     */
    protected static void loadSource( final String name, final SourceLoader sourceLoader, final boolean isRaw ) {
        sourceLoader.loadSource(new SourceConsumer()
        {
            @Override public void onSourceLoaded( List<Map<String, Object>> items )
            {
                if ( items != null && !items.isEmpty() ) {
                    // In raw mode only each item's rows value is published, and items lacking a
                    // rows key are skipped; if several items carry rows, both add calls run for
                    // each one in list order under the same name.
                    if( isRaw ) {
                        for( Map<String, Object> item : items ) {
                            if ( item.containsKey( "rows" ) ) {
                                RenderValues.addActivatedPersonExtensionMapping(name, item.get( "rows" ) );
                                AsActPax.addActivatedPersonExtensionProperty(name, item.get( "rows" ) );
                            }
                        }
                    }
                    else {
                        RenderValues.addActivatedPersonExtensionMapping(name, items);
                        AsActPax.addActivatedPersonExtensionProperty(name, items);
                    }
                }
            }
        });
    }

    /**
     * Unregisters every receiver in the static list and empties it.
     */
    public static void clearListeners() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(PrireRoApplication.getInstance());
        for (BroadcastReceiver singleDsUpdateReceiver : singleDsUpdateReceivers) {
            broadcastManager.unregisterReceiver(singleDsUpdateReceiver);
        }
        singleDsUpdateReceivers.clear();
    }
}
