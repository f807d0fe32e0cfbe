/*
 * Bottom sheet dialog that shows a scan result: the header card block while collapsed and a nav
 * fragment while expanded, with the two crossfaded as the sheet slides. The scan result and
 * starting state come from the arguments. All sheet setup waits for the dialog's show callback.
 * The nav document comes from the app's cached navs or, failing that, from the active event's
 * database on a background task. The listener learns when the sheet is destroyed.
 */
package com.prirero.android.fragments.scanner;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class ScannerBottomSheet extends BottomSheetDialogFragment {

    /**
     * Argument key for the serialized ScanResult.
     */
    public static final String EXTRA_SCAN_RESULT = "ScannerBottomSheet#ScanResult";
    /**
     * Argument key for the BottomSheetBehavior state applied once the header has been measured;
     * collapsed when absent.
     */
    public static final String EXTRA_STATE = "ScannerBottomSheet#State";

    /**
     * Null until the dialog is shown, which is why the header click handler checks it.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private FrameLayout headerLayout;
    private FrameLayout navLayout;

    private ScanResult scanResult;
    private SheetCallbacks listener;

    public BottomSheetBehavior getBottomSheetBehavior() {
        return bottomSheetBehavior;
    }

    public void setListener(SheetCallbacks listener) {
        this.listener = listener;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Clearing the dim flag leaves the content behind the sheet at full brightness.
        if (dialog.getWindow() != null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // scanResult is only set when the argument is present.
        if (getArguments() != null && getArguments().getSerializable(EXTRA_SCAN_RESULT) != null) {
            scanResult = (ScanResult) getArguments().getSerializable(EXTRA_SCAN_RESULT);
        }

        // With attach set to true and a non-null container, inflate returns the container itself,
        // so the lookups below search within it.
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.bottom_sheet_scanner, container, true);
        headerLayout = contentView.findViewById(R.id.header);
        navLayout = contentView.findViewById(R.id.nav);

        headerLayout.setOnClickListener(v -> {

            // Make sure we are not null
            if (bottomSheetBehavior != null) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // Setup waits until the dialog is shown, because only then does the design_bottom_sheet
        // frame exist to get its behavior from.
        getDialog().setOnShowListener(dialog -> {
            FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Bringing the visible layer to the front gives it the touches as well as the
                    // looks; a hidden sheet is dismissed outright.
                    switch (newState) {
                        case BottomSheetBehavior.STATE_EXPANDED:
                            headerLayout.setAlpha(0.0f);
                            navLayout.setAlpha(1.0f);
                            navLayout.bringToFront();
                            break;
                        case BottomSheetBehavior.STATE_COLLAPSED:
                            headerLayout.setAlpha(1.0f);
                            navLayout.setAlpha(0.0f);
                            headerLayout.bringToFront();
                            break;
                        case BottomSheetBehavior.STATE_HIDDEN:
                            dismiss();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                    // slideOffset runs from 0 when collapsed to 1 when expanded, so at 0.25 the
                    // header is at 0.75 alpha and the nav at 0.25.
                    headerLayout.setAlpha(1.0f - slideOffset);
                    navLayout.setAlpha(slideOffset);
                }
            });

            // Builds the header card's block view inside headerLayout; its data is fetched lazily
            // and the view is set up and themed only in that callback.
            BlockCreator blockCreator = scanResult.getHeaderCardBlock()
                    .getNewBlockCreator()
                    .createNewBlockView(headerLayout, 1)
                    .registerReloadTriggers();

            blockCreator.loadLazyBlockData(() -> blockCreator.setupBlockView().themeBlockView());

            final View headerView = blockCreator.getBlockView();
            // Waits for the first layout that gives a non-zero height differing from the previous
            // one; for example, going from 0 to 180 px sets a 180 px peek, so the collapsed sheet
            // shows just the header. The listener then removes itself so later resizes don't reset
            // the peek or the state.
            headerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int oldHeight = oldBottom - oldTop;

                    if (v.getHeight() != 0 && v.getHeight() != oldHeight) {
                        headerView.removeOnLayoutChangeListener(this);

                        // Set this height as bottomSheet peek height
                        bottomSheetBehavior.setPeekHeight(v.getHeight());
                        bottomSheetBehavior.setState(getArguments().getInt(EXTRA_STATE, BottomSheetBehavior.STATE_COLLAPSED));
                    }
                }
            });

            // The view is added after the listener is registered, so its first layout is caught.
            headerLayout.addView(headerView);

            loadNav(scanResult.getNav());
        });

        return contentView;
    }

    /**
     * Loads nav from cached nav documents, falling back to the event database.
     *
     * @param navDocument - document to be retrieved.
     */
    private void loadNav(HashMap<String, Object> navDocument) {
        // The lookup key is the "_id" value from the scanned nav map.
        Map<String, Map<String, Object>> allNavs = PrireRoApplication.getInstance().getAllNavs();
        String navDocId = (String) navDocument.get("_id");
        // Check first if this navDoc is saved locally
        if (allNavs.containsKey(navDocId)) {
            // The cached entry is copied into a new map, so the cache map itself is not passed on;
            // in this path the scanned nav fields are not merged in.
            Map<String, Object> cachedNavDoc = allNavs.get(navDocId);
            Map<String, Object> navDoc = new HashMap<>();
            navDoc.putAll(cachedNavDoc);

            displayNav(navDoc);
        } else {
            new AsyncTask<Void, Void, Map<String, Object>>() {

                @Override
                protected Map<String, Object> doInBackground(Void... params) throws Exception {
                    PrireRoDatabase db = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase();

                    Map<String, Object> doc = new HashMap<>();
                    // On a database error doc stays an empty map, so the result is just the
                    // scanned nav fields.
                    try {
                        doc = db.get(Map.class, navDocId);

                    } catch (DatabaseOperationException doe) {
                        Timber.w(doe, "DatabaseOperationException during loading of home-launcher");
                    }

                    // Scanned fields overwrite stored fields with the same key; a stored title "A"
                    // and a scanned title "B" give "B".
                    doc.putAll(navDocument);
                    return doc;
                }

                @Override
                protected void onSuccess(Map<String, Object> result) {
                    displayNav(result);
                }

                // Errors are ignored here, leaving the nav area empty.
                @Override
                protected void onError(Throwable e) {
                }
            }.execute();
        }
    }

    /**
     * Builds the nav fragment from the given nav document and adds it
     * to the bottom sheet.
     *
     * @param info - nav document
     */
    private void displayNav(Map<String, Object> info) {
        try {
            ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
            NavDoc navDocument = mapper.convertValue(info, NavDoc.class);

            if (getTargetFragment() != null) {
                // When a target fragment is set, the document's title is replaced by the
                // translated "section_title.scan" text.
                navDocument.setTitle(TrHelper.getInstance().find("section_title.scan"));
            }
            NavFragment navFragment;
            try {
                navFragment = NavFragment.createNavFragment(navDocument);
            } catch (IllegalStateException e) {
                return;
            }
            // Added through the child fragment manager into the nav layout, so the nav fragment
            // lives and ends with this sheet.
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.nav, navFragment)
                    .commit();
        } catch (Exception e) {
            Timber.e("Exception while adding nav to Scanner Bottom Sheet: " + e);
        }
    }

    @Override
    public void onDestroy() {
        // The listener hears about destruction before the framework tears the fragment down.
        if (listener != null) {
            listener.onDialogDestroyed();
        }
        super.onDestroy();
    }

    public interface SheetCallbacks {
        void onDialogDestroyed();
    }
}
