/*
 * Shows a single mail message. The constructor binds the layout's views through MailViewHolder and
 * applies the theme directives. setupViews then loads the mail document in a background task and
 * fills the sender image, sender, time, subject and HTML body from the nav doc's mustache
 * templates. The mail is looked up in the active event's database by the "mail_id" entry of the
 * nav doc's data-source context. When that entry is absent, doc stays null and every template is
 * rendered against a RenderValues built from null. reThemeViews applies the themes again and then
 * rebuilds all content through setupViews.
 */
package com.prirero.android.ui.views;

import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.prirero.android.R;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.fragments.MailNavFragment;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.elements.PrireRoWebView;
import com.prirero.android.utils.RenderValues;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

public class MailFragmentView extends NavFragmentView<NavDoc, MailNavFragment> {

    /**
     * Assigned in the constructor before themeViews runs, because themeViews reads the holder's
     * text views.
     */
    protected MailViewHolder mHolder;

    public MailFragmentView(final MailNavFragment frg, NavDoc navDoc, View view) {
        super(frg, navDoc, view);

        mHolder = new MailViewHolder(view);

        themeViews();
    }

    @Override
    public MailViewHolder getViewHolder() {
        return mHolder;
    }

    @Override
    public void setupViews() {

        // Default image radius is 10 dips, and can be overwritten by directive:
        int radius = 10;

        // Jackson's path returns a missing node rather than null for an absent key, so the real
        // test is on get("corner_radius"). For example, {"image_view":{"corner_radius":4}} gives
        // 4, and no such entry keeps the default of 10.
        JsonNode imgDirectives = getNavThemeDirectives().path("image_view");
        if (imgDirectives != null && imgDirectives.get("corner_radius") != null) {
            radius = imgDirectives.get("corner_radius").asInt();
        }
        // Copied into a final local so the anonymous loading listener below can capture it.
        final int roundedRadius = radius;

        // The database read happens in doInBackground and the view updates in onSuccess; doc
        // carries the result from one to the other.
        new SimpleTask() {

            private Map<String, Object> doc;

            @Override
            protected void doInBackground() throws IOException {
                PrireRoDatabase db = mApp.getActiveEvent().getEventDatabase();

                Map<String, Object> parentContext = getNavDoc().getDsContext();
                if (parentContext.get("mail_id") != null) {
                    // String.valueOf turns a non-string id into the database key, so a numeric
                    // mail_id of 42 is looked up as "42".
                    doc = db.get(Map.class, String.valueOf(parentContext.get("mail_id")));
                }
            }

            @Override
            protected void onSuccess() {
                ImageLoader imageLoader = ImageLoader.getInstance();
                // One RenderValues over the loaded document is shared by all six template renders
                // below.
                RenderValues rv = new RenderValues(doc);
                String img = MustacheHelper.execute(getNavDoc().getMustacheTemplate("img"), rv);
                // The image URL is itself produced by the "img" template.
                imageLoader.displayImage(img, mHolder.senderImg, new SimpleImageLoadingListener() {
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // After loading, the bitmap is drawn again through RoundedBitmapDisplayer
                        // to clip the corners. The dip radius is scaled through
                        // DeviceHelper.fromDensity, and the source is always reported as NETWORK.
                        ImageAware imageAware = new ImageViewAware((ImageView) view, false);

                        RoundedBitmapDisplayer rbd = new RoundedBitmapDisplayer((int) DeviceHelper.fromDensity(roundedRadius));
                        rbd.display(loadedImage, imageAware, LoadedFrom.NETWORK);
                    }
                });

                mHolder.senderTv.setText(MustacheHelper.execute(getNavDoc().getMustacheTemplate("sender"), rv));
                mHolder.timeTv.setText(MustacheHelper.execute(getNavDoc().getMustacheTemplate("time"), rv));
                mHolder.subjectTv.setText(MustacheHelper.execute(getNavDoc().getMustacheTemplate("subject"), rv));

                // The "body" and "css" templates are rendered separately and combined into one
                // HTML page by displayArticle.
                displayArticle(MustacheHelper.execute(getNavDoc().getMustacheTemplate("body"), rv), MustacheHelper.execute(getNavDoc().getMustacheTemplate("css"), rv));
            }
        }.execute();

        // Called right after the task starts, so the toolbar is set up without waiting for the
        // mail to load.
        setupToolBar();
    }

    @Override
    protected void themeViews() {
        super.themeViews();
        themeToolBar();

        JsonNode navDirectives = getNavThemeDirectives();

        // Directive keys map to views as "title" to sender, "subtitle" to subject and "datetime"
        // to time.
        Themer.themeTextView("title", mHolder.senderTv, navDirectives);
        Themer.themeTextView("subtitle", mHolder.subjectTv, navDirectives);
        Themer.themeTextView("datetime", mHolder.timeTv, navDirectives);
    }

    @Override
    public void reThemeViews() {
        super.reThemeViews();
        // Because setupViews follows, each re-theme reads the mail from the database again and
        // starts a new image load.
        themeViews();
        setupViews();
    }

    public void setOnUrlRequestedListener(PrireRoWebView.WebViewPageListener listener) {
        // The listener is only attached when the body view was found in the layout.
        if(mHolder.body != null) {
            mHolder.body.setOnUrlRequestedListener(listener);
        }
    }

    public PrireRoWebView getWebView() {
        return mHolder.body;
    }

    /**
     * The css goes inside a style element in the head, and the body is inserted as raw HTML with
     * no escaping. For example, body "<p>Hi</p>" and css "p{color:red}" give <html><head><style
     * type="text/css">p{color:red}</style></head><body><p>Hi</p></body></html>.
     */
    protected void displayArticle(String body, String css) {
        StringBuilder htmlDisplay = new StringBuilder();
        htmlDisplay.append("<html>");
        htmlDisplay.append("<head>");
        htmlDisplay.append("<style type=\"text/css\">");
        htmlDisplay.append(css);
        htmlDisplay.append("</style>");
        htmlDisplay.append("</head>");
        htmlDisplay.append("<body>");
        htmlDisplay.append(body);
        htmlDisplay.append("</body>");
        htmlDisplay.append("</html>");

        // The page is passed as base64 of its UTF-8 bytes, with the charset in the MIME type, so
        // non-ASCII text and characters such as percent or hash marks are not garbled.
        mHolder.body.loadData(Base64.encodeToString(htmlDisplay.toString().getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
        // The web view is made visible only once its content has been loaded.
        mHolder.body.setVisibility(View.VISIBLE);
    }

    public class MailViewHolder extends NavFragmentViewHolder {

        protected final ViewGroup toolbar;
        protected final ImageView senderImg;
        protected final Button sendButton;
        protected final TextView senderTv;
        protected final TextView timeTv;
        protected final TextView subjectTv;
        protected final PrireRoWebView body;
        protected final LinearLayout topLayout;

        public MailViewHolder(View view) {
            super(view);
            
            toolbar = view.findViewById(R.id.toolbar);

            senderImg = view.findViewById(R.id.mailsender_img);
            sendButton = view.findViewById(R.id.sendmessage_button);
            senderTv = view.findViewById(R.id.mailsender_tv);
            timeTv = view.findViewById(R.id.mailtime_tv);
            subjectTv = view.findViewById(R.id.mailsubject_tv);
            // Cast because the layout's mail_body view is the custom PrireRoWebView type.
            body = (PrireRoWebView) view.findViewById(R.id.mail_body);
            topLayout = view.findViewById(R.id.top_layout);

            // Turning the wide viewport off makes the mail page lay out at the view's own width.
            body.getSettings().setUseWideViewPort(false);
        }
    }

}
