package com.prirero.android.appscripts.rhino;

import com.prirero.android.models.AppScripts;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.commonjs.module.provider.ModuleSource;
import org.mozilla.javascript.commonjs.module.provider.ModuleSourceProvider;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Module sources for require(): the scripts of the event's "appscripts" document, by path (e.g.
 * "lib/utils"). The document's revision validates cached modules, so a new revision reloads them.
 */
public class AppScriptsModuleProvider implements ModuleSourceProvider {

    /**
     * Modules have URIs under this base, so relative ids ("./x", "../x") resolve inside the document.
     */
    static final URI BASE_URI = URI.create("appscripts:///");

    private final AppScripts appScripts;

    public AppScriptsModuleProvider(AppScripts appScripts) {
        this.appScripts = appScripts;
    }

    @Override
    public ModuleSource loadSource(String moduleId, Scriptable paths, Object validator) throws IOException, URISyntaxException {
        return load(moduleId, validator);
    }

    @Override
    public ModuleSource loadSource(URI uri, URI baseUri, Object validator) throws IOException, URISyntaxException {
        return load(BASE_URI.relativize(uri).getPath(), validator);
    }

    private ModuleSource load(String moduleId, Object validator) throws IOException {
        String revision = appScripts.getCurrentRevision();
        // A validator equal to the current revision means the cached module is still current, and
        // NOT_MODIFIED lets Rhino keep it.
        if (validator != null && validator.equals(revision)) {
            return NOT_MODIFIED;
        }
        String source = appScripts.getJsSourceForRequire(moduleId);
        // The revision is stored as the validator checked on the next load of this module.
        return new ModuleSource(new StringReader(source), null, BASE_URI.resolve(moduleId), BASE_URI, revision);
    }
}
