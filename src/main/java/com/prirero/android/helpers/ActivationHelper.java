/*
 * Loads the activation configuration for the current brand from the API, falling back to a bundled
 * JSON asset. Both paths parse through convertToActivationInfoWithCachedi18n, which overwrites the
 * cached i18n map. As a result, the latest successful parse decides what translateBranding looks
 * up.
 */
package com.prirero.android.helpers;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.AppService;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.branding.manager.BrandingManagerImpl;
import com.prirero.android.models.ActivationInfo;
import com.prirero.android.prirero.android.metadata.UiErrorsCodes;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Response;

/**
 * Activation helper
 */
public class ActivationHelper
{

    /**
     * Written only by a successful parse or the fallback's reset; while null, translateBranding
     * returns an empty string.
     */
    private static Map<String, Object> mActivationI18n;
    private static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    private static final String TAG = ActivationHelper.class.getSimpleName();

    public static ActivationInfo loadActivationInfoWithCachedi18n() throws IOException
    {
        final String activationCode = BrandingManagerImpl.getInstance().getRebranding();
        // An empty rebranding code means no override, so the app's own branding selects the pages
        // URL.
        String brand = activationCode.isEmpty() ? mApp.getAppBranding() : activationCode;
        ActivationInfo ret = null;
        RemoteUrlLoader loader = new RemoteUrlLoader( AppService.getActivationPages( brand) );
        try
        {
            Response res = loader.get();
            ret = convertToActivationInfoWithCachedi18n(res.body().byteStream());
            // Any exception in this block leads to the toast and the bundled fallback. This
            // includes a failed request, a null body, a parse error, or pages being null.
            if ( ret.pages == null )
            {
                // this can be same "empty" response - so we're reverting to local version
                throw new Exception("no pages from the api");
            }
        }
        catch ( Exception ex )
        {
            PrireRoLog.w( TAG, "Unable to load login config [1720]", ex);
            ErrorUiNotifier.toast( UiErrorsCodes.ActivationConfError.LoginConfFailedError, "activation.login_conf_failed" );
            ret = getLoginConfigurationFallbackWithCachedi18n();
        }
        return ret;
    }

    @SuppressWarnings("WeakerAccess")
    public static ActivationInfo getLoginConfigurationFallbackWithCachedi18n() throws IOException
    {
        // reset the cached value here at first
        mActivationI18n = null;
        // The cache was cleared just above, so a failed asset read leaves it null instead of
        // holding the API's map; the IOException propagates to the caller.
        final InputStream stream = mApp.getResources().getAssets().open("login_conf_fallback.json");
        return convertToActivationInfoWithCachedi18n(stream);
    }

    private static void cacheActivationi18n(ActivationInfo activationInfo) {
        mActivationI18n = activationInfo.i18n;
    }

    private static ActivationInfo convertToActivationInfoWithCachedi18n(InputStream stream) throws IOException
    {
        ActivationInfo activationInfo = ObjectMapperFactory.getObjectMapper().readValue( stream, ActivationInfo.class );
        // The stream is closed before caching, and the cache changes only after readValue
        // succeeds.
        stream.close();
        cacheActivationi18n(activationInfo);
        return activationInfo;
    }

    public static String translateBranding(String key){
        if (mActivationI18n == null) {
            return "";
        }
        return TrHelper.getInstance().findWithSystemLanguage(key, mActivationI18n);
    }
}
