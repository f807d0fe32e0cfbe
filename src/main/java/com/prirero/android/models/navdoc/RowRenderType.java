/*
 * Maps each row type string used by navigation documents to a layout resource, a row inflater
 * class and a row-info calculator class. Callers turn a type string into a constant with
 * fromString, then ask that constant for a new inflater or calculator. Each one is built by
 * reflection and initialised with the document and the constant itself. Inflater creation falls
 * back to UnknownRowInflater, so getInflater never returns null, while a calculator may be null.
 * Type strings are matched without regard to case.
 */
package com.prirero.android.models.navdoc;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.ConversationRowInfoCalculator;
import com.prirero.android.ui.inflaters.BannerRowInflater;
import com.prirero.android.ui.inflaters.BaseRowInflater;
import com.prirero.android.ui.inflaters.EmptyRowInflater;
import com.prirero.android.ui.inflaters.MessageRowInflater;
import com.prirero.android.ui.inflaters.MessageRowInfoCalculator;
import com.prirero.android.ui.inflaters.PersonRowInflater;
import com.prirero.android.ui.inflaters.PersonRowInfoCalculator;
import com.prirero.android.ui.inflaters.RowInflater;
import com.prirero.android.ui.inflaters.Session2RowInflater;
import com.prirero.android.ui.inflaters.Session2RowInfoCalculator;
import com.prirero.android.ui.inflaters.SessionRowInflater;
import com.prirero.android.ui.inflaters.SessionRowInfoCalculator;
import com.prirero.android.ui.inflaters.SpotmanProfileRowInflater;
import com.prirero.android.ui.inflaters.SpotmanSectionHeaderRowInflater;
import com.prirero.android.ui.inflaters.SyncRowInflater;
import com.prirero.android.ui.inflaters.UnknownRowInflater;
import com.prirero.android.ui.inflaters.datacalculator.BaseRowInfoCalculator;
import com.prirero.android.ui.inflaters.datacalculator.RowInfoCalculator;
import com.prirero.android.ui.inflaters.rowinfo.RowInfo;
import com.prirero.android.utils.PrireRoLog;

import java.io.Serializable;

public enum RowRenderType implements Serializable {

    // Rows
    BannerRow("bannerrow_nav", R.layout.row_banner, BannerRowInflater.class, BaseRowInfoCalculator.class),
    /**
     * ConversationMessageRow and MailMessageRow share one inflater and one calculator and differ
     * only in their layout.
     */
    ConversationMessageRow("conversationmessagerow_nav", R.layout.row_message, MessageRowInflater.class, MessageRowInfoCalculator.class),
    EmptyRow("emptyrow_nav",R.layout.row_empty, EmptyRowInflater.class, BaseRowInfoCalculator.class),
    ImageTextDoubleRow("imgtxtdblrow_nav", R.layout.row_img_double_text, RowInflater.class, BaseRowInfoCalculator.class),
    ImageTextRow("imgtxtrow_nav", R.layout.row_img_text, RowInflater.class, BaseRowInfoCalculator.class),
    FullImageRow("fullimgrow_nav", R.layout.row_image_full, RowInflater.class, BaseRowInfoCalculator.class),
    HeadingRow("headingrow_nav", R.layout.row_heading, RowInflater.class, BaseRowInfoCalculator.class),
    PersonRow("personrow_nav", R.layout.row_person, PersonRowInflater.class, PersonRowInfoCalculator.class),
    @Deprecated RegularSessionRow("regularsessionrow_nav", R.layout.row_session_regular, SessionRowInflater.class, SessionRowInfoCalculator.class),
    RegularSession2Row("regularsession2row_nav", R.layout.row_session_regular2, Session2RowInflater.class, Session2RowInfoCalculator.class),
    MailMessageRow("mailmessagerow_nav", R.layout.row_mail_message, MessageRowInflater.class, MessageRowInfoCalculator.class),
    @Deprecated MasterSessionRow("mastersessionrow_nav", R.layout.row_session_master, SessionRowInflater.class, SessionRowInfoCalculator.class),
    MasterSession2Row("mastersession2row_nav", R.layout.row_session_master2, Session2RowInflater.class, Session2RowInfoCalculator.class),
    SpotManProfileRow("profilerow_nav", R.layout.row_spotman_profile, SpotmanProfileRowInflater.class, BaseRowInfoCalculator.class),
    SpotManHeaderRow("spotmanheaderrow_nav", R.layout.row_spotman_header, RowInflater.class, BaseRowInfoCalculator.class),
    SpotManItemRow("spotmanitemrow_nav", R.layout.row_spotman_item, RowInflater.class, BaseRowInfoCalculator.class),
    SpotManSectionHeaderRow("spotmansectionheaderrow_nav", R.layout.row_spotman_section_header, SpotmanSectionHeaderRowInflater.class, BaseRowInfoCalculator.class),
    TextRow("txtrow_nav", R.layout.row_text, RowInflater.class, BaseRowInfoCalculator.class),
    TextDoubleRow("txtdblrow_nav", R.layout.row_text_double, RowInflater.class, BaseRowInfoCalculator.class),
    @Deprecated TrackSessionRow("tracksessionrow_nav", R.layout.row_session_track, SessionRowInflater.class, SessionRowInfoCalculator.class),
    TrackSession2Row("tracksession2row_nav", R.layout.row_session_track2, Session2RowInflater.class, Session2RowInfoCalculator.class),
    SyncRow("syncrow_nav", R.layout.row_sync, SyncRowInflater.class, BaseRowInfoCalculator.class),

    /**
     * Row has the same layout and classes as ImageTextDoubleRow under a different type string, so
     * both strings render the same way.
     */
    Row("row_nav", R.layout.row_img_double_text, RowInflater.class, BaseRowInfoCalculator.class),  // just like "imgtxtdblrow"
    /**
     * With no inflater class, getInflater hands out an UnknownRowInflater for this type.
     */
    ConversationRow("conversationrow_nav", R.layout.row_conversation, null, ConversationRowInfoCalculator.class),

    /**
     * Null has an empty type string, layout id 0 and no classes; fromString returns it for null
     * text and also for an empty string, which matches only this constant.
     */
    Null("", 0, null, null);    // dummy

    protected final static String TAG = RowRenderType.class.getSimpleName();

    /**
     * The key fromString compares against, also returned by toString and getRowType.
     */
    private final String mRowType;
    private final int mResourceId;
    /**
     * Instantiated with newInstance, so each listed class needs an accessible no-argument
     * constructor.
     */
    private final Class<? extends BaseRowInflater> inflaterClass; // the row inflater
    private final Class<? extends RowInfoCalculator> rowInfoCalculator;

    RowRenderType(String navType, int resourceId, Class<? extends BaseRowInflater> inflater, Class<? extends RowInfoCalculator> rowInfoCalculator) {
        this.mRowType = navType;
        this.mResourceId = resourceId;
        this.inflaterClass = inflater;
        this.rowInfoCalculator = rowInfoCalculator;
    }

    /**
     * Builds a new calculator on every call and initialises it with the document and this
     * constant; the result is null when no calculator class is set or instantiation fails.
     */
    @Nullable
    public <I extends RowInfo> RowInfoCalculator<I> getRowInfoCalculator(RenderableNavDoc navDoc) {
        RowInfoCalculator calculator = getRowInfoCalculatorInner();
        if (calculator != null) {
            // init runs only on a real instance, because a null result is passed straight back to
            // the caller.
            calculator.init(navDoc, this);
        }

        return calculator;
    }

    @Nullable
    private <I extends RowInfo> RowInfoCalculator<I> getRowInfoCalculatorInner() {
        RowInfoCalculator calculator;
        try {
            // Any exception thrown by newInstance is logged and turned into a null result rather
            // than propagated.
            calculator = rowInfoCalculator == null ? null: rowInfoCalculator.newInstance();
        }  catch (Exception e) {
            PrireRoLog.e(TAG, "No row calculator could be instantiated!", e);
            calculator = null;
        }

        return calculator;
    }

    /**
     * Returns a new inflater on each call, already initialised with the document and this constant
     * before it is handed back.
     */
    @NonNull
    public BaseRowInflater getInflater(RenderableNavDoc navDoc) {
        BaseRowInflater baseRowInflater = getInflaterInner();
        baseRowInflater.init(navDoc, this);

        return baseRowInflater;
    }

    /** Initializes the (guaranteed non-null) inflater. */
    @NonNull
    private BaseRowInflater getInflaterInner() {
        BaseRowInflater baseRowInflater;
        try {
            // A missing class yields UnknownRowInflater without logging; a failed instantiation is
            // logged and yields the same fallback.
            baseRowInflater = inflaterClass != null ? inflaterClass.newInstance() : new UnknownRowInflater();
        } catch (Exception e) {
            PrireRoLog.e(TAG, "No inflater could be intantiated!", e);
            baseRowInflater = new UnknownRowInflater();
        }

        return baseRowInflater;
    }

    public String getRowType()
    {
        return this.mRowType;
    }

    public int getResourceId() {
        return mResourceId;
    }

    /**
     * Gives the type string, not the constant name, so string concatenation shows "txtrow_nav"
     * rather than "TextRow".
     */
    @Override
    public String toString() {
        return mRowType;
    }


    /**
     * Get a RowRenderType enum from String.  If string doesn't exist, return TextDoubleRow
     *
     * @param text NavDoc RowType as String of RowRenderType enum to get
     * @return RowRenderType based on String of type.  If not exist, returns RowRenderType.TextDoubleRow
     */
    @NonNull
    public static RowRenderType fromString(String text) {
        // Linear scan in declaration order, so "TXTROW_NAV" gives TextRow, "abc" gives
        // TextDoubleRow, and null skips the scan and gives Null.
        if (text != null) {
            for (RowRenderType b : RowRenderType.values()) {
                if (text.equalsIgnoreCase(b.mRowType)) {
                    return b;
                }
            }

            return TextDoubleRow;
        }

        return Null;
    }
}
