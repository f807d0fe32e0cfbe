/*
 * Builds a banner row as a ViewFlipper of images once the row's data source arrives. The first
 * source record supplies image tags, which are put into the row's raw data and fed to the "images"
 * mustache template, and its output is parsed as a JSON list of URLs. Tags, URLs and optional
 * on_tap contexts are paired by index into an ordered map, and each entry becomes an ImageView in
 * the flipper. Tapping an image renders every nav event target against its tap context and sends
 * each one as a local broadcast.
 */
package com.prirero.android.ui.inflaters;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.navdoc.RowNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class BannerRowInflater extends BaseRowInflater {
    protected static final String TAG = BannerRowInflater.class.getSimpleName();

    private ViewFlipper viewFlipper;
    /**
     * Maps each tag to its banner data, kept in insertion order so flipper pages follow the tag
     * list; click listeners also read it later.
     */
    private Map<String,BannerInfo> bannerInfo = new LinkedHashMap<String,BannerInfo>();

    private class BannerInfo {
        private Map<String, Object> tapContext;
        public String url;
    }

    @Override
    public RowNavDoc getNavDoc() {
        return (RowNavDoc)super.getNavDoc();
    }

    @Override
    public void setupViews(final BaseRowViewHolder viewHolder, final BaseRowInfo data) {
        super.setupViews(viewHolder, data);

        // The row's item view must be a ViewFlipper, or this cast throws.
        viewFlipper = (ViewFlipper) viewHolder.itemView;

        navDoc.getSourceLoader().loadSource(new SourceConsumer() {
            @Override
            public void onSourceLoaded(List result) {
                // The source result needs at least one element; only the first is read.
                Map<String, Object> content = (Map<String, Object>) result.get(0);
                Map<String,Object> mustacheTemplates = navDoc.getMustacheTemplates();

                List<String> tags = (List<String>) content.get("images");
                data.rawData.put("images", tags);

                List<String> urls = null;
                try{
                    // The template is rendered after the tags are placed into rawData so it can
                    // reference them; any render or JSON parse failure is logged and leaves the
                    // flipper without images.
                    String imagesString = MustacheHelper.execute((String) mustacheTemplates.get("images"),data.rawData);
                    urls = ObjectMapperFactory.getObjectMapper().readValue(imagesString,List.class);
                } catch (Exception e) {
                    PrireRoLog.e(TAG,"Failed to parse urls", e);
                    return;
                }
                setupBannerInfo(tags, urls, content);

                int height = (int) DeviceHelper.toDensity(getNavDoc().getRowHeight());
                // A row height that converts to zero or less falls back to MATCH_PARENT.
                height = height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT;

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height);

                for (String tag : bannerInfo.keySet()) {
                    BannerInfo info = bannerInfo.get(tag);
                    if (info.url == null) {
                        continue;
                    }
                    ImageView imageView = new ImageView(viewHolder.itemView.getContext());
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    loadAndScaleImage(info.url, imageView, viewFlipper, data, "");
                    // The lp passed here replaces the params set just above, so each page gets the
                    // row height.
                    viewFlipper.addView(imageView, lp);

                    if (info.tapContext != null) {
                        imageView.setTag(tag); // to be able to retrieve back attached context
                        imageView.setOnClickListener(v -> {
                            // The tag is read from the clicked view, not captured, and is looked
                            // up in the field map at click time.
                            String tappedTag = (String) v.getTag();
                            BannerInfo tappedInfo = bannerInfo.get(tappedTag);
                            if (tappedInfo != null && tappedInfo.tapContext != null) {
                                // apply mustache to each navevent
                                RenderValues renderValues = new RenderValues(tappedInfo.tapContext);
                                for (NavEvent event : getNavDoc().getNavEventSpecs()) {
                                    String target = MustacheHelper.execute(event.getTarget(), renderValues);
                                    Intent intent = new Intent("com.prirero.android.EXECUTE_PRIRERO_FUNCTION");
                                    intent.putExtra("target", target);
                                    // One broadcast is sent per nav event spec, each carrying its
                                    // own rendered target in the "target" extra.
                                    LocalBroadcastManager.getInstance(mApp).sendBroadcast(intent);
                                }
                            }
                        });
                    }

                }

            }
        });

    }

    /**
     * Pairs the lists by index. For example, tags [a,b,c], urls [u1,u2] and on_tap [m1] give a
     * with u1 and m1, b with u2 and no tap, and c dropped for lacking a URL. A repeated tag
     * overwrites the earlier value but keeps its first position.
     */
    private void setupBannerInfo(List<String> tags, List<String> urls, Map<String, Object> dsMapping) {
        if(tags == null || urls == null){
            // nothing to render
            return;
        }

        List<Map<String, Object>> tapContexts = (List<Map<String, Object>>) dsMapping.get("on_tap");

        for(int i = 0; i < tags.size(); i++) {
            BannerInfo bannerInfo = new BannerInfo();
            if (i < urls.size()) {
                bannerInfo.url = urls.get(i);
            }

            if (tapContexts != null && i < tapContexts.size()) {
                bannerInfo.tapContext = tapContexts.get(i);
            }

            if (bannerInfo.url != null) {
                this.bannerInfo.put(tags.get(i), bannerInfo);
            }

        }
    }

    @Override
    public BaseRowViewHolder createViewHolder(View itemView) {
        return super.createViewHolder(itemView);
    }
}
