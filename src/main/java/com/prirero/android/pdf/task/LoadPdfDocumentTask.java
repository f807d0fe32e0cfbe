/*
 * Gets a local PDF file for a navigation document and reports progress through LoadPdfCallback:
 * onPdfLoading before work starts, then loaded, error or canceled. The document location is
 * expanded as a Mustache template, and its scheme picks the path. A file URI maps straight to a
 * File; for http and https the file is either downloaded into the external cache directory or
 * taken from UrlCacher when the document asks to be cached. The resulting file is kept in
 * documentFile and returned, and unknown schemes fail with MalformedURLException.
 */
package com.prirero.android.pdf.task;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.UrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.ExternalStorageHelper;
import com.prirero.android.helpers.FileHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.models.enums.UriScheme;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.utils.RenderValues;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class LoadPdfDocumentTask extends AsyncTask<DocumentNavDoc, Void, File> {

    private File documentFile;

    private LoadPdfCallback loadPdfCallback;

    public LoadPdfDocumentTask(@NonNull LoadPdfCallback loadPdfCallback) {
        this.loadPdfCallback = Preconditions.checkNotNull(loadPdfCallback, "LoadPdfCallback is NULL!");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadPdfCallback.onPdfLoading();
    }

    @Override
    protected File doInBackground(DocumentNavDoc... params) throws IOException, URISyntaxException {
        //construct rendering values
        RenderValues renderValues = new RenderValues();

        //resolve file location
        String renderedDocUriString = MustacheHelper.execute(params[0].getDocLocation(), renderValues);
        UriScheme scheme = UriScheme.fromUriString(renderedDocUriString);

        //switch on scheme
        switch (scheme) {
            //local path -> create file path
            case FILE:
                // The rendered string must be a full file URI: new URI throws URISyntaxException
                // on bad syntax, and the File constructor rejects a relative or non-file URI.
                documentFile = new File(new URI(renderedDocUriString));
                break;

            //http(s) -> make request
            case HTTP:
            case HTTPS:
                Map<String, String> mustachedHeaders = new HashMap<>();
                // Header names and values are rendered with the same RenderValues; non-string
                // values are turned into text by String.valueOf first.
                for (Map.Entry<String, Object> e : params[0].getRequestHeaders().entrySet()) {
                    mustachedHeaders.put(MustacheHelper.execute(e.getKey(), renderValues),
                            MustacheHelper.execute(String.valueOf(e.getValue()), renderValues));
                }
                // Put after the loop, so it replaces any Accept header with this exact key taken
                // from the nav document.
                mustachedHeaders.put("Accept", "application/pdf");

                if (!params[0].shouldCache()) {
                    InputStream stream = new UrlLoader(renderedDocUriString, mustachedHeaders).getInputStream();
                    // The file name comes only from the title, so two documents with the same
                    // title share, and overwrite, one cache file.
                    String pdfFileName = parsePdfFileName(params[0].getTitle());
                    File cacheDir = ExternalStorageHelper.getCacheDir(PrireRoApplication.getInstance().getApplicationContext());
                    documentFile = new File(cacheDir, pdfFileName);

                    if (documentFile.exists()) {
                        documentFile.delete();
                    }

                    FileOutputStream output = new FileOutputStream(documentFile);
                    byte[] buffer = new byte[FileHelper.readBufferDefaultSize];
                    int len;

                    // Copying stops at end of stream or as soon as the task is cancelled, which
                    // can leave a partial file on disk; the validation below is then skipped.
                    while ((len = stream.read(buffer)) > 0 && !isCancelled()) {
                        output.write(buffer, 0, len);
                    }

                    stream.close();
                    output.flush();
                    output.close();
                } else {
                    documentFile = UrlCacher.getCachedFile(renderedDocUriString);
                }

                // A cancelled download may be truncated, so it is not validated.
                if (!isCancelled()) {
                    FileHelper.validate(documentFile);
                }
                break;

            //invalid uri scheme
            default:
                throw new MalformedURLException("Unable to parse URI's scheme : " + renderedDocUriString);
        }

        return documentFile;
    }

    /**
     * Example: the title "Q3 report/final" gives "Q3_report_final.pdf", and a null or empty title
     * gives "file.pdf". Only spaces and slashes are replaced; other characters pass through
     * unchanged.
     */
    private String parsePdfFileName(String title) {
        String dumbName = "file";
        if (title == null || title.isEmpty()) {
            title = dumbName;
        }

        return title.replace(" ", "_")
                .replace('/', '_')
                .replace('\\', '_')
                .replace(File.separatorChar, '_') + ".pdf";
    }

    @Override
    protected void onSuccess(File filePath) {
        // The outcome of a cancelled load still arrives; its loading screen is gone, so it is dropped.
        if (!isCancelled()) {
            loadPdfCallback.onPdfLoaded(filePath);
        }
    }

    @Override
    protected void onError(Throwable t) {
        super.onError(t);
        if (!isCancelled()) {
            loadPdfCallback.onPdfLoadingError(t);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        loadPdfCallback.onPdfLoadingCanceled();
    }

    public interface LoadPdfCallback {

        void onPdfLoaded(File aFile);

        void onPdfLoadingError(Throwable t);

        void onPdfLoading();

        void onPdfLoadingCanceled();
    }
}
