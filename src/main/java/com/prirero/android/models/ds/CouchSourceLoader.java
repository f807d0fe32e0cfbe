/*
 * Loads rows for a DataSource from a document database in the background and hands them to a
 * consumer. getPrireRoRepository picks either the active event's database or a remote one built
 * from a templated URL and name, then wraps it with any extra render mapping. loadSource and
 * loadTypedSource choose a show, a raw document or a raw query depending on the data source flags.
 * Results and errors reach the consumer through the AsyncTask's onSuccess and onError.
 */
package com.prirero.android.models.ds;

import android.net.Uri;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Strings;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.couchbase.PrireRoRepositorySupport;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.enums.UriScheme;
import com.prirero.android.utils.RenderValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CouchSourceLoader extends SourceLoader {

    protected CouchSourceLoader(final DataSource dataSource) {
        super(dataSource);
    }

    /**
     * A null data source fails at once with IllegalStateException instead of at load time.
     * idForDebug is stored through setNavDocId.
     */
    public static SourceLoader forDataSource(final DataSource dataSource, String idForDebug) throws IllegalStateException {
        if (dataSource != null) {
            CouchSourceLoader couchSourceLoader = new CouchSourceLoader(dataSource);
            couchSourceLoader.setNavDocId(idForDebug);
            return couchSourceLoader;
        } else {
            throw new IllegalStateException("Source loading error, no DataSource found");
        }
    }

    @Override
    public SourceLoader withAdditionalRenderMapping(Map<String, Object> additionalRenderMapping) {
        // The map is kept by reference and read only when a load runs. It must therefore be set
        // before loadSource or loadTypedSource to take effect.
        this.additionalRenderMapping = additionalRenderMapping;
        return this;
    }

    private PrireRoRepositorySupport getPrireRoRepository(PrireRoEvent activeEvent) throws DatabaseAccessException, IllegalArgumentException {
        final PrireRoDatabase db;
        // An empty remote name or URL selects the active event's own database. Both values must be
        // non-null, since isEmpty is called on them.
        if (dataSource.getRemoteDbName().isEmpty() || dataSource.getRemoteDbUrl().isEmpty()) {
            db = activeEvent.getEventDatabase();
        } else {
            final RenderValues rv = new RenderValues();
            // The URL and the database name are both rendered as Mustache templates with the same
            // fresh RenderValues.
            final String remoteDbUrl = MustacheHelper.execute(dataSource.getRemoteDbUrl(), rv);
            final Uri url = Uri.parse(remoteDbUrl);
            final String scheme = url.getScheme();
            final String host = url.getHost();
            int port = url.getPort();
            if (port == -1) {
                final UriScheme urlScheme = UriScheme.fromSchemeString(url.getScheme());
                if (urlScheme == UriScheme.HTTP || urlScheme == UriScheme.HTTPS) {
                    port = urlScheme.getDefaultPort();
                } else {
                    throw new IllegalArgumentException("Unpexted url's protocol : " + url);
                }
            }
            final PrireRoServer server = new PrireRoServer(scheme, host, port);
            db = server.openDatabase(MustacheHelper.execute(dataSource.getRemoteDbName(), rv));
        }
        PrireRoRepositorySupport repo = new PrireRoRepositorySupport(db, dataSource);
        // The extra mapping is added only when withAdditionalRenderMapping set one.
        if (additionalRenderMapping != null) {
            repo.addMapping(additionalRenderMapping);
        }

        return repo;
    }

    @Override
    public void loadSource(final SourceConsumer sourceConsumer) {
        new AsyncTask<Void, Void, List<Map<String, Object>>>() {
            @Override
            protected List<Map<String, Object>> doInBackground(final Void... params) throws Exception {
                List<Map<String, Object>> list;
                PrireRoEvent activeEvent = prireRoApplication.getActiveEvent();
                // With no active event the load succeeds with an empty list rather than failing.
                if (activeEvent == null) {
                    list = Collections.emptyList();
                } else {
                    final PrireRoRepositorySupport repo = getPrireRoRepository(activeEvent);

                    // Precedence: a non-empty show name wins, then a raw document becomes a
                    // one-row list, then a non-raw response is parsed from the raw query. Last, a
                    // raw response becomes a single row only if it is a Map; otherwise the list
                    // stays empty.
                    if (!Strings.isNullOrEmpty(dataSource.getShow())) {
                        list = CouchTyper.toListWithoutNulls(repo.show());
                    } else if (dataSource.isRawDocument()) {
                        list = Collections.singletonList(repo.getDocMap());
                    } else if (!dataSource.isRawResponse()) {
                        list = parseRawResponse(repo.queryRaw());
                    } else {
                        list = new ArrayList<>();
                        Object rawResponse = repo.queryRaw();
                        if (rawResponse instanceof Map) {
                            list.add((Map<String, Object>) rawResponse);
                        }
                    }
                }
                return list;
            }

            @Override
            protected void onError(final Throwable t) {
                // Errors are passed through fillDetails before reaching the consumer.
                sourceConsumer.handleError(fillDetails(t));
            }

            @Override
            protected void onSuccess(final List<Map<String, Object>> sourceRows) {
                sourceConsumer.handleSource(sourceRows);
            }
        }.executeForCbl();
    }

    @Override
    public <T> void loadTypedSource(final TypeReference<? extends T> typeReference, final TypedSourceConsumer<T> sourceConsumer) {
        new AsyncTask<Void, Void, T>() {
            @Override
            protected T doInBackground(final Void... params) throws Exception {
                T o = null;
                PrireRoEvent activeEvent = prireRoApplication.getActiveEvent();
                // No active event yields a null result, delivered as success, not as an error.
                if (activeEvent == null) {
                    o = null;
                } else {
                    final PrireRoRepositorySupport repo = getPrireRoRepository(activeEvent);
                    // A named show takes precedence over the raw query, as in loadSource; both
                    // results are typed through typeReference.
                    o = !Strings.isNullOrEmpty(dataSource.getShow()) ?
                            repo.show(typeReference) : repo.queryRaw(typeReference);
                }
                return o;
            }

            @Override
            protected void onError(final Throwable t) {
                sourceConsumer.handleError(fillDetails(t));
            }

            @Override
            protected void onSuccess(final T sourceRows) {
                sourceConsumer.handleTypedSource(sourceRows);
            }
        }.executeForCbl();
    }
}
