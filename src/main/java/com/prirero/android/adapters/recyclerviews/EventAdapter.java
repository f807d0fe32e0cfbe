/*
 * Feeds a RecyclerView with rows for events, invitations and category headers. refreshEventList
 * rebuilds the section maps, sorts the rows with EventRowComparator, drops the selected event,
 * inserts one header before the first row of each category, and stores the result as both the full
 * list and the shown list. filter runs a FilterTask that snapshots the full list and decides each
 * row's visibility off the main thread. When it finishes, rows are inserted or removed one by one
 * at sorted positions and header visibility is recalculated. The categories and headers maps are
 * static and shared with EventRowInfo.getCategory, so initSections must run before rows are sorted
 * or grouped.
 */
package com.prirero.android.adapters.recyclerviews;

import android.preference.PreferenceManager;
import android.support.annotation.WorkerThread;
import android.support.v4.util.Pair;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoNode;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.NumberUtils;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.Invitation;
import com.prirero.android.models.InvitationResponse;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.RowInfo;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * mEventRowInfosToShow backs every position-based callback such as getItemCount, getItemViewType
 * and onBindViewHolder; mAllEventInfos is the unfiltered list that filtering draws from.
 */
public class EventAdapter extends RecyclerModelAdapter<RenderableNavDoc, EventAdapter.EventViewHolder, EventAdapter.EventRowInfo> {

    /**
     * getItemViewType returns this for HEADER rows and VIEW_TYPE_CONTENT for all others;
     * onCreateViewHolder inflates the section layout for any type other than VIEW_TYPE_CONTENT.
     */
    public static final int VIEW_TYPE_SECTION = 1;
    public static final int VIEW_TYPE_CONTENT = 2;

    protected static final String TAG = EventAdapter.class.getSimpleName();
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();

    /**
     * Keyed by category id and filled in sorted order by initSections, including the five
     * time-status categories such as "selected". Being static, every refresh replaces it for all
     * adapter instances and for EventRowInfo.getCategory.
     */
    private static LinkedHashMap<String, InvitationResponse.Category> categories = new LinkedHashMap<>();
    /**
     * Same keys as categories except "selected"; each pair holds the category and its precomputed
     * header row, which addCategoriesInList and categoriesToShow draw from.
     */
    private static LinkedHashMap<String, Pair<InvitationResponse.Category, EventRowInfo>> headers = new LinkedHashMap<>();

    private EventAdapterListener mEventAdapterListener;

    /**
     * Built once per adapter: images are cached on disk and the event placeholder drawable shows
     * while a load is in progress.
     */
    private DisplayImageOptions imageOptions = mApp.getImageOptionBuilder()
            .cacheOnDisk(true)
            .showImageOnLoading(AppCompatResources.getDrawable(PrireRoApplication.getInstance(), R.drawable.event_placeholder))
            .build();

    //all events that are shown on user's device
    private List<EventRowInfo> mEventRowInfosToShow = new ArrayList<>();
    /**
     * Full list with headers, as built by refreshEventList. FilterTask copies it and removeEvent
     * shrinks it; the shown list is always rebuilt or filtered from it.
     */
    private List<EventRowInfo> mAllEventInfos = new ArrayList<>();
    /**
     * Read by a background task, so rows bound before that task finishes see the default false and
     * hide the username.
     */
    private boolean adminMode;

    public EventAdapter(EventAdapterListener eventAdapterListener) {
        mEventAdapterListener = eventAdapterListener;
        new SimpleTask() {
            @Override protected void doInBackground() throws Exception {
                adminMode = PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance()
                        .getApplicationContext()).getBoolean("adminMode", false);
            }
        }.execute();

        // Installs the built-in time-status sections so getCategory and the comparator can resolve
        // categories before the first refresh.
        initSections(null);
    }

    /**
     * A non-null list passed in is mutated: the five time-status categories are appended to it and
     * it is then sorted with Category's own ordering before both static maps are rebuilt from it.
     */
    private void initSections(List<InvitationResponse.Category> ctgs) {
        if (ctgs == null)
            ctgs = new ArrayList<>();

        // The second argument becomes the category's order, which EventRowComparator compares.
        // SELECTED gets -1 so the active event's row sorts ahead of everything, and UNKNOWN gets
        // 9999 so undated rows come last.
        ctgs.add(timeStatusToCategory(PrireRoEvent.EventTimeStatus.SELECTED, -1));
        ctgs.add(timeStatusToCategory(PrireRoEvent.EventTimeStatus.CURRENT, 1000));
        ctgs.add(timeStatusToCategory(PrireRoEvent.EventTimeStatus.UPCOMING, 1001));
        ctgs.add(timeStatusToCategory(PrireRoEvent.EventTimeStatus.PAST, 1002));
        ctgs.add(timeStatusToCategory(PrireRoEvent.EventTimeStatus.UNKNOWN, 9999));
        Collections.sort(ctgs);

        // Both maps are cleared before refilling, so a server category missing from this call
        // disappears for every adapter instance.
        categories.clear();
        headers.clear();

        for (InvitationResponse.Category category : ctgs) {
            //add to all sections
            categories.put(category.id, category);
            // The ids are lowercased enum names, so upper-casing "selected" gives back SELECTED
            // and that category gets no header; refreshEventList removes the selected row anyway.
            if (!category.id.toUpperCase().equals(PrireRoEvent.EventTimeStatus.SELECTED.name()))
                headers.put(category.id, new Pair<>(category, preCalculateRowInfoForCategory(category)));
        }
    }

    /**
     * Both branches build the same holder class. findViewById returns null for ids a layout lacks,
     * which is why binding checks some views for null.
     */
    @Override public EventViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        EventViewHolder holder;

        if (viewType == VIEW_TYPE_CONTENT) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_event, parent, false);
            holder = new EventViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_event_section, parent, false);
            holder = new EventViewHolder(v);
        }

        return holder;
    }

    /**
     * Header rows only get their title; every other view and listener is set only for event and
     * invitation rows.
     */
    @Override public void onBindViewHolder(final EventViewHolder viewHolder, final int position) {
        final EventRowInfo eventInfo = mEventRowInfosToShow.get(position);
        viewHolder.titleView.setText(eventInfo.title);

        if (eventInfo.type != EventRowInfo.Type.HEADER) {
            String eventDates;
            DateTimeFormatter shortFormatter = DateTimeFormat.shortDate();

            // Compared by reference, so only the exact UNKNOWN_DATE_TIME instance counts as
            // unknown. Known dates print as "start - end" in the event's own zone when it has one,
            // otherwise in the formatter's default zone.
            if (eventInfo.eventStart != PrireRoEvent.UNKNOWN_DATE_TIME && eventInfo.eventEnd != PrireRoEvent.UNKNOWN_DATE_TIME) {
                if (eventInfo.eventTimeZone != null) {
                    shortFormatter = shortFormatter.withZone(eventInfo.eventTimeZone);
                }
                eventDates = shortFormatter.print(eventInfo.eventStart) + " - " + shortFormatter.print(eventInfo.eventEnd);
            } else {
                eventDates = "";
            }

            viewHolder.subtitleView.setText(eventDates);
            viewHolder.infoView.setText(eventInfo.subtitle);
            // Only invitation rows show the download icon, and only when the layout has one.
            if (viewHolder.downloadImage != null) {
                if (eventInfo.invitation != null) {
                    viewHolder.downloadImage.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.downloadImage.setVisibility(View.GONE);
                }
            }
            displayImage(viewHolder, eventInfo);
            showEventLockIconIfNecessary(viewHolder, eventInfo);
            // The listener receives the position captured during this bind.
            viewHolder.itemView.setOnClickListener(v -> mEventAdapterListener.onItemClick(v, position, eventInfo));
            viewHolder.itemView.setOnLongClickListener(v -> {
                mEventAdapterListener.onItemLongClick(v, position, eventInfo);
                // Returning true consumes the long click, so the normal click handling does not
                // also run.
                return true;
            });

            // In admin mode the name is fetched once per row and cached in eventInfo.username, so
            // later binds of the same row skip the request.
            if (adminMode) {
                viewHolder.username.setVisibility(View.VISIBLE);
                if (eventInfo.username != null) {
                    viewHolder.username.setText(eventInfo.username);
                } else {
                    // Clearing first keeps a recycled holder from showing the previous row's name
                    // while the request runs.
                    viewHolder.username.setText("");
                    new SimpleTask() {
                        @Override protected void doInBackground() throws IOException {
                            // Event rows supply their own API URL; invitation rows append
                            // "/api/v1/" to the node URL, the same prefix displayImage builds.
                            String nodeUrl = eventInfo.event != null ? eventInfo.event.getNodeApiUrl() : eventInfo.invitation.nodeUrl+"/api/v1/";
                            String eid = eventInfo.event != null ? eventInfo.event.getEventId() : eventInfo.invitation.eid;
                            Response response = PrireRoNode.paxName(nodeUrl, eid, eventInfo.event != null ? eventInfo.event.getPersonId() : eventInfo.invitation.pid);
                            // Jackson parses the response body stream directly into PaxName; a
                            // null result leaves the username unset.
                            PrireRoEvent.PaxName paxName = ObjectMapperFactory.getObjectMapper().readValue(response.body().byteStream(), PrireRoEvent.PaxName.class);
                            if (paxName != null) eventInfo.username = paxName.getStringUserName();
                        }

                        // Runs after the background work and writes the cached name into the
                        // holder captured at bind time.
                        @Override protected void onSuccess() {
                            if (eventInfo.username != null)
                                viewHolder.username.setText(Strings.nullToEmpty(eventInfo.username));
                        }
                    }.execute();
                }

            } else {
                viewHolder.username.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the base theming first, then styles the title and subtitle views from the "title"
     * and "subtitle" entries of the row directives.
     */
    @Override public void themeView(EventViewHolder viewHolder, EventRowInfo data) {
        super.themeView(viewHolder, data);
        JsonNode eventRowDirectives = getRowDirectives();
        Themer.themeTextView("title", viewHolder.titleView, eventRowDirectives);
        Themer.themeTextView("subtitle", viewHolder.subtitleView, eventRowDirectives);
    }

    /**
     * The lock overlay exists only in layouts that define it, so the null check skips header rows.
     */
    private void showEventLockIconIfNecessary(EventViewHolder eventViewHolder, EventRowInfo eventRowInfo) {
        if (eventViewHolder.lockFrameLayout != null) {
            if (eventRowInfo.isLocked) {
                eventViewHolder.lockFrameLayout.setVisibility(View.VISIBLE);
            } else {
                eventViewHolder.lockFrameLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override public int getItemCount() {
        return mEventRowInfosToShow.size();
    }

    @Override public int getItemViewType(int position) {
        EventRowInfo eventRowInfo = mEventRowInfosToShow.get(position);
        return eventRowInfo.type == EventRowInfo.Type.HEADER ? VIEW_TYPE_SECTION : VIEW_TYPE_CONTENT;
    }

    /**
     * Mutates its arguments: the categories list gets the time-status categories appended, and
     * evList is sorted, loses its selected row and receives header rows in place before its
     * contents are copied.
     */
    public void refreshEventList(List<EventRowInfo> evList, List<InvitationResponse.Category> categories) {
        initSections(categories);

        //sort them
        Collections.sort(evList, new EventRowComparator());

        //remove the selected event, which is sorted first
        if ((!evList.isEmpty()) && (evList.get(0).getTimeStatus() == PrireRoEvent.EventTimeStatus.SELECTED)) {
            // Only index 0 is checked, because the SELECTED category's order of -1 puts the active
            // event's row first after sorting.
            evList.remove(0);
        }

        mAllEventInfos.clear();
        mAllEventInfos.addAll(addCategoriesInList(evList));

        mEventRowInfosToShow.clear();
        // Resetting the shown list to the full list discards any filter that was in effect.
        mEventRowInfosToShow.addAll(mAllEventInfos);

        notifyDataSetChanged();
    }

    /**
     * Rows are matched by id. The row leaves both lists, with an animated removal from the shown
     * list. Its category header stays until the next filter or refresh.
     */
    public void removeEvent(EventRowInfo eventRowInfo) {
        int position = mAllEventInfos.indexOf(eventRowInfo);
        if (position >= 0) {
            mAllEventInfos.remove(position);
            hideEventRow(eventRowInfo);
        }
    }

    /**
     * Event rows use the event's node URL and invitation rows the invitation's. With no node URL
     * nothing is loaded and the view keeps its current image.
     */
    protected void displayImage(EventViewHolder viewHolder, EventRowInfo eventInfo) {
        String nodeUrl = eventInfo.event != null ? eventInfo.event.getNodeUrl() : eventInfo.invitation.nodeUrl;
        String eventId = eventInfo.event != null ? eventInfo.event.getEventId() : eventInfo.invitation.eid;

        if (nodeUrl != null) {
            String imageUrl = nodeUrl + "/api/v1/";
            imageUrl = PrireRoNode.eventIconUrl(imageUrl, eventId);
            // Cancelling any pending load for this recycled ImageView first stops an earlier row's
            // image from arriving after the new one.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.imageView);
            ImageLoader.getInstance().displayImage(imageUrl, viewHolder.imageView, imageOptions);
        }
    }

    /**
     * Title and subtitle come from the event description in the system language. When a key is
     * missing they fall back to the event id and person id. The row id is "eid:pid", so two rows
     * are equal only for the same event and person.
     */
    @WorkerThread
    public static EventRowInfo preCalculateRowInfoForEvent(PrireRoEvent event) {
        EventRowInfo eventRowInfo = new EventRowInfo(EventRowInfo.Type.EVENT, event.getEventId(), event.getPersonId());
        eventRowInfo.event = event;

        if (event.getEventDescription().containsKey("title")) {
            eventRowInfo.title = TrHelper.getInstance().findWithSystemLanguage("title", event.getEventDescription());
        } else {
            eventRowInfo.title = event.getEventId();
        }

        if (event.getEventDescription().containsKey("subtitle")) {
            eventRowInfo.subtitle = TrHelper.getInstance().findWithSystemLanguage("subtitle", event.getEventDescription());
        } else {
            eventRowInfo.subtitle = event.getPersonId();
        }

        eventRowInfo.imageBlogKey = event.getEventImageLocalFileName();
        eventRowInfo.eventStart = event.getStartDateTime();
        eventRowInfo.eventEnd = event.getEndDateTime();
        if (event.getTimeZone() != null) {
            eventRowInfo.eventTimeZone = DateTimeZone.forID(event.getTimeZone());
        }
        eventRowInfo.isLocked = event.isLocked();
        eventRowInfo.categoryId = event.getCategoryId();
        return eventRowInfo;
    }

    /**
     * The invitation is converted to a Map so TrHelper can look up the "title" and "subtitle"
     * keys; when the field is null the text is "" instead.
     */
    @WorkerThread
    public static EventRowInfo preCalculateRowInfoForInvitation(Invitation invitation) {
        EventRowInfo eventRowInfo = new EventRowInfo(EventRowInfo.Type.INVITATION, invitation.eid, invitation.pid);

        ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();
        eventRowInfo.invitation = invitation;
        eventRowInfo.title = invitation.title != null ? TrHelper.getInstance().findWithSystemLanguage("title", objectMapper
                .convertValue(invitation, Map.class)) : "";
        eventRowInfo.subtitle = invitation.subtitle != null ? TrHelper.getInstance().findWithSystemLanguage("subtitle", objectMapper
                .convertValue(invitation, Map.class)) : "";

        // Invitation dates are in seconds, so 90 becomes 90,000 ms. Each DateTime is a new
        // instance, never the UNKNOWN_DATE_TIME reference, so invitation rows always show dates
        // and get a dated time status.
        eventRowInfo.eventStart = new DateTime(TimeUnit.SECONDS.toMillis(invitation.startDate));
        eventRowInfo.eventEnd = new DateTime(TimeUnit.SECONDS.toMillis(invitation.endDate));
        if (invitation.timezone != null) {
            eventRowInfo.eventTimeZone = DateTimeZone.forID(invitation.timezone);
        }
        eventRowInfo.categoryId = invitation.categoryId;
        return eventRowInfo;
    }

    /**
     * The id is the lowercased enum name, for example "upcoming", which is the key
     * getTimeStatusCategory looks up. The name is a bundled translation under
     * "eventslist.sections." plus the lowercased status string.
     */
    private InvitationResponse.Category timeStatusToCategory(PrireRoEvent.EventTimeStatus eventTimeStatus, int position) {
        InvitationResponse.Category category = new InvitationResponse.Category();
        category.id = eventTimeStatus.name().toLowerCase();
        category.order = position; // TODO put in a centralized place
        category.name = TrHelper.getInstance().findBundled("eventslist.sections." + eventTimeStatus.getStatusString().toLowerCase());
        return category;
    }

    /**
     * The header's id is the category id, so a header equals only another header of the same
     * category, and its order is copied for sorting.
     */
    @WorkerThread
    public static EventRowInfo preCalculateRowInfoForCategory(InvitationResponse.Category category) {
        EventRowInfo eventRowInfo = new EventRowInfo(category.id);
        eventRowInfo.title = category.getName();
        eventRowInfo.order = category.order;
        eventRowInfo.categoryId = category.id;
        return eventRowInfo;
    }

    /**
     * FilterTask copies mAllEventInfos in its constructor, on the calling thread, before the
     * background work starts.
     */
    public void filter(String query) {
        FilterTask filterTask = new FilterTask(query);
        filterTask.executeSerial();
    }

    /**
     * Inserts before the first shown row that compares greater, or at the end, so an already
     * sorted list stays sorted. Example: inserting B into [current header, A, C] compares 1
     * against the header, positive against A and negative against C, giving position 2. A row
     * already shown (by id) is skipped.
     */
    private void showEventRow(EventRowInfo eventRowInfo) {
        if (!mEventRowInfosToShow.contains(eventRowInfo)) {
            EventRowComparator comparator = new EventRowComparator();
            int pos = mEventRowInfosToShow.size();
            for (int i = 0; i < mEventRowInfosToShow.size(); i++) {
                int cmp = comparator.compare(eventRowInfo, mEventRowInfosToShow.get(i));
                if (cmp < 0) {
                    pos = i;
                    break;
                }
            }
            mEventRowInfosToShow.add(pos, eventRowInfo);
            notifyItemInserted(pos);

        }
    }

    /**
     * Does nothing when the row is not shown, so hiding twice is harmless.
     */
    private void hideEventRow(EventRowInfo eventRowInfo) {
        int position = mEventRowInfosToShow.indexOf(eventRowInfo);
        if (position >= 0) {
            mEventRowInfosToShow.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Walks the sorted list and, at each non-header row, inserts the first remaining header whose
     * category is the very same object as the row's. Example: [A current, B current, C past]
     * becomes [current header, A, B, past header, C].
     */
    private List<EventRowInfo> addCategoriesInList(List<EventRowInfo> list) {
        synchronized (this) { //this is for thread safety
            // A working copy is used so the removals below never touch the static map; the loop
            // stops once every header has been placed.
            List<Pair<InvitationResponse.Category, EventRowInfo>> headers = new ArrayList<>(EventAdapter.headers.values());
            Iterator<Pair<InvitationResponse.Category, EventRowInfo>> i = headers.iterator();
            for (int j = 0; j < list.size() && !headers.isEmpty(); j++) {
                EventRowInfo eventRowInfo = list.get(j);
                if (eventRowInfo.type != EventRowInfo.Type.HEADER) {
                    while (i.hasNext()) {
                        Pair<InvitationResponse.Category, EventRowInfo> pair = i.next();
                        EventRowInfo header = pair.second;
                        // A header already present in the list is dropped from the copy so it is
                        // never inserted twice.
                        if (list.contains(header)) { //we don't need to re-add it
                            i.remove(); // remove the current category in order to break the cycle
                            continue;
                        } else {
                            if (eventRowInfo.getCategory() == header.getCategory()) {
                                list.add(j, header);
                                // After the insert the row has shifted to j+1; this increment
                                // moves j back onto it so the outer loop continues with the next
                                // row.
                                j++;
                                i.remove(); // removes the current category in order to break the loop
                                break;
                            }
                        }
                    }

                    // The scan restarts for each row because matched headers are removed and
                    // earlier non-matching ones must be checked again.
                    i = headers.iterator();
                }
            }
        }

        return list;
    }

    /**
     * Maps every header in the static map to true when at least one non-header row in the given
     * list resolves to the same category object, else false.
     */
    private Map<EventRowInfo, Boolean> categoriesToShow(List<EventRowInfo> eventRowInfosToShow) {
        Map<EventRowInfo, Boolean> res = new HashMap<>();
        for (Pair<InvitationResponse.Category, EventRowInfo> pair : headers.values()) {
            boolean value = false;
            for (EventRowInfo eventRowInfo : eventRowInfosToShow) {
                if (eventRowInfo.type != EventRowInfo.Type.HEADER) {
                    if (eventRowInfo.getCategory() == pair.second.getCategory()) {
                        //set true
                        value = true;
                        break;
                    }
                }
            }
            res.put(pair.second, value);
        }

        return res;
    }


    /**
     * Fields for views a layout does not define stay null; header rows use the section layout.
     */
    public static class EventViewHolder extends RecyclerModelAdapter.ViewHolder {

        public TextView titleView;
        public TextView subtitleView;
        public TextView infoView;
        public ImageView imageView;
        public ImageView downloadImage;
        public FrameLayout lockFrameLayout;
        public TextView username;

        public EventViewHolder(View v) {
            super(v);

            titleView = v.findViewById(R.id.title);
            subtitleView = v.findViewById(R.id.subtitle);
            infoView = v.findViewById(R.id.info);
            downloadImage = itemView.findViewById(R.id.download);
            lockFrameLayout = itemView.findViewById(R.id.lockFrameLayout);
            imageView = v.findViewById(R.id.image);
            username = (TextView) itemView.findViewById(R.id.username);
        }
    }

    /**
     * Orders rows by their category's order. Within one category a header comes first, and the
     * remaining rows are ordered by title with case-sensitive String comparison.
     */
    public static class EventRowComparator implements Comparator<EventRowInfo> {
        @Override public int compare(EventRowInfo lEvent, EventRowInfo rEvent) {
            if (lEvent.getCategory().order == rEvent.getCategory().order) {
                if (lEvent.type == EventRowInfo.Type.HEADER) {
                    return -1;
                } else if (rEvent.type == EventRowInfo.Type.HEADER) {
                    return 1;
                } else {
                    return lEvent.title.compareTo(rEvent.title);
                }
            } else {
                return NumberUtils.compare(lEvent.getCategory().order, rEvent.getCategory().order);
            }
        }
    }

    /**
     * onListFiltered fires after each FilterTask has applied its result to the shown list.
     */
    public interface EventAdapterListener {

        public void onItemClick(View view, int position, EventRowInfo eventRowInfo);
        public void onItemLongClick(View view, int position, EventRowInfo eventRowInfo);
        public void onListFiltered();
    }

    /**
     * Equality and hash use only id, so list lookups such as contains, indexOf and remove match
     * rows by id regardless of their other fields.
     */
    public static class EventRowInfo extends RowInfo {

        public enum Type {EVENT, INVITATION, HEADER}

        public Type type;
        public String id;

        public String title;
        public String subtitle;
        public String imageBlogKey;
        public DateTime eventStart;
        public DateTime eventEnd;
        public DateTimeZone eventTimeZone;
        public boolean isLocked;
        public Invitation invitation;
        public PrireRoEvent event;
        public String username;
        // header specific fields
        public int order;

        public String categoryId;

        /**
         * For example, eid "e1" and pid "p2" give id "e1:p2".
         */
        public EventRowInfo(Type type, String eid, String pid) {
            this.type = type;
            this.id = eid + ":" + pid;
        }

        public EventRowInfo(String id) {
            this.id = id;
            this.type = Type.HEADER;
        }

        @Override public int hashCode() {
            return Objects.hashCode(id);
        }

        @Override public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof EventRowInfo)) {
                return false;
            }

            EventRowInfo that = (EventRowInfo) obj;
            return Objects.equal(this.id, that.id);
        }

        /**
         * Headers take their status from their id. An event equal to the active event is SELECTED.
         * With known dates, a row whose end is before now is PAST, one whose start is after now is
         * UPCOMING, and anything else is CURRENT. The result depends on the clock, so the same row
         * can change group between refreshes. Invitation rows have no event and are never
         * SELECTED.
         */
        public PrireRoEvent.EventTimeStatus getTimeStatus() {
            return type == Type.HEADER ?
                    PrireRoEvent.EventTimeStatus.fromString(id) : (event != null && event.equals(PrireRoApplication.getInstance().getActiveEvent())) ?
                    PrireRoEvent.EventTimeStatus.SELECTED :
                    (eventStart != PrireRoEvent.UNKNOWN_DATE_TIME && eventEnd != PrireRoEvent.UNKNOWN_DATE_TIME) ?
                            (eventEnd.isBeforeNow() ? PrireRoEvent.EventTimeStatus.PAST : (eventStart.isAfterNow() ? PrireRoEvent.EventTimeStatus.UPCOMING : PrireRoEvent.EventTimeStatus.CURRENT)) :
                            PrireRoEvent.EventTimeStatus.UNKNOWN;
        }

        /**
         * The active event, matched by event id, always goes to its time-status category. Rows
         * without a category id, or whose id has no header, fall back to their time-status
         * category; the rest use the header's category object.
         */
        public InvitationResponse.Category getCategory() {
            if (event != null && mApp.getActiveEvent() != null && event.getEventId().equals(mApp.getActiveEvent().getEventId())) {
                return getTimeStatusCategory();
            }

            if (categoryId == null) {
                return getTimeStatusCategory();
            } else {
                return headers.get(categoryId) != null ? headers.get(categoryId).first : getTimeStatusCategory();
            }
        }

        /**
         * Looks up the time-status category by lowercased status name and returns null when no
         * entry exists.
         */
        private InvitationResponse.Category getTimeStatusCategory() {
            String categoryId = getTimeStatus().name().toLowerCase();
            return categories.get(categoryId) != null ? categories.get(categoryId) : null;
        }
    }

    private class FilterTask extends AsyncTask<Void, Void, Map<EventRowInfo, Boolean>> {

        private String query;
        /**
         * A copy, so a refresh or removal during the background work does not change the list
         * being scanned.
         */
        private final List<EventRowInfo> allEventInfos;

        public FilterTask(String query) {
            this.query = query;
            this.allEventInfos = new ArrayList<>(mAllEventInfos);
        }

        @Override protected Map<EventRowInfo, Boolean> doInBackground(Void... params) throws Exception {
            Map<EventRowInfo, Boolean> res = new HashMap<>();

            // An empty or null query marks every row, headers included, as visible.
            if (Strings.isNullOrEmpty(query)) {
                for (EventRowInfo eventRowInfo : allEventInfos) {
                    res.put(eventRowInfo, true);
                }
            } else {
                // The non-empty filter records for each item whether it matches. Header visibility
                // is worked out on the UI thread once the items have been applied.
                for (EventRowInfo eventRowInfo : allEventInfos) {
                    String title = eventRowInfo.title != null ? eventRowInfo.title : "";
                    String subtitle = eventRowInfo.subtitle != null ? eventRowInfo.subtitle : "";

                    if (eventRowInfo.type != EventRowInfo.Type.HEADER) {
                        // The match is a case-insensitive substring test on title or subtitle, so
                        // "Con" matches "Tech conference". Headers get no entry here.
                        if (title.toLowerCase().contains(query.toLowerCase()) || subtitle.toLowerCase().contains(query.toLowerCase())) {
                            res.put(eventRowInfo, true);
                        } else {
                            // showEventRow and hideEventRow skip rows already in the wanted
                            // state.
                            res.put(eventRowInfo, false);
                        }
                    }
                }
            }
            return res;
        }

        /**
         * Entries come in HashMap order, which does not matter because showEventRow inserts at the
         * sorted position.
         */
        @Override protected void onSuccess(Map<EventRowInfo, Boolean> eventRowInfoBooleanMap) {
            for (Map.Entry<EventRowInfo, Boolean> item : eventRowInfoBooleanMap.entrySet()) {
                if (item.getValue()) {
                    // Rows removed by removeEvent after the snapshot are not shown again.
                    if (mAllEventInfos.contains(item.getKey())) showEventRow(item.getKey());
                } else {
                    hideEventRow(item.getKey());
                }
            }
            if (!Strings.isNullOrEmpty(query)) {
                // Header visibility uses a copy of the shown list because showEventRow and
                // hideEventRow change it during the loop. With an empty query the headers were
                // already marked visible above.
                for (Map.Entry<EventRowInfo, Boolean> header : categoriesToShow(new ArrayList<>(mEventRowInfosToShow)).entrySet()) {
                    if (header.getValue()) {
                        showEventRow(header.getKey());
                    } else {
                        hideEventRow(header.getKey());
                    }
                }
            }
            if (mEventAdapterListener != null) mEventAdapterListener.onListFiltered();
        }
    }
}
