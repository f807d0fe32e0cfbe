/*
 * Loads the nav doc's source, reads its first row and turns it into one of three screens (waiting,
 * question or results) by packing the row's fields into a Bundle for PushVoteFragmentView to
 * render. In question mode the view calls back into castVote when an option is tapped; castVote
 * runs the configured JS app script through AsExecutor and, on success, records the choice in
 * selectedOptions while honouring the max-votes limit from that same Bundle. In results mode the
 * toolbar gets a toggle that flips chartType between bar and pie, and the view, the menu icon and
 * getDefaultChartType all read that shared field.
 */
package com.prirero.android.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.R;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.helpers.ViewHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.models.voting.VotingOption;
import com.prirero.android.ui.views.PushVoteFragmentView;
import com.prirero.android.ui.views.voting.BarChart;
import com.prirero.android.ui.views.voting.Chart;
import com.prirero.android.ui.views.voting.PieChart;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;

import timber.log.Timber;

public class PushVoteNavFragment extends NavFragment<NavDoc, PushVoteFragmentView> {

    /**
     * PARAM_ constants are Bundle keys handed to the view, while KEY_ constants name fields of the
     * loaded source row.
     */
    public static final String PARAM_VOTING_MAX_VOTES = "maxVotes";
    public static final String PARAM_VOTING_OPTIONS_LIST = "optionsList";
    public static final String PARAM_VOTING_QUESTION_TITLE = "questionTitle";
    public static final String PARAM_VOTING_QUESTION_HINT = "questionSubtitle";

    public static final String PARAM_WAITING_TITLE = "waitingTitle";
    public static final String PARAM_WAITING_IMAGE_URL = "waitingImageUrl";
    public static final String PARAM_WAITING_BUTTON_TEXT = "waitingButtonText";
    public static final String PARAM_WAITING_ACTION = "waitingAction";

    public static final String KEY_MODE = "mode";
    public static final String KEY_CHART_TYPE = "chart_result_style";
    public static final String KEY_OPTIONS = "options";
    public static final String KEY_MAX_VOTES = "max_votes";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";

    public static final String KEY_ACTIONS = "actions";
    public static final String KEY_ACTION_SEND_VOTE = "send_vote";
    public static final String KEY_ACTION_WAITING = "waiting";

    public static final String KEY_WAITING_BUTTON_TITLE = "button_title";
    public static final String KEY_WAITING_IMAGE_URL = "image_url";

    public interface Voting {
        void onOptionSelected(VotingOption votingOption, int adapterPosition);
    }

    public enum ChartType {
        BAR("bar"),
        PIE("pie");

        private String value;

        ChartType(String value) {
            this.value = value;
        }

        /**
         * Matches ignoring case, so "Pie" gives PIE; an unknown or null value gives null because
         * equalsIgnoreCase(null) is false.
         */
        public static ChartType fromValue(String value) {
            for (ChartType it : values()) {
                if (it.value.equalsIgnoreCase(value)) {
                    return it;
                }
            }

            return null;
        }
    }

    public enum Mode {
        WAITING("waiting"),
        QUESTION("question"),
        RESULT("results");

        private String value;

        Mode(String value) {
            this.value = value;
        }

        /**
         * Matches exactly, so "results" gives RESULT but "Results" or "result" gives null, which
         * makes the switch in loadData throw and its catch log the error.
         */
        public static Mode fromValue(String value) {
            for (Mode it : values()) {
                if (it.value.equals(value)) {
                    return it;
                }
            }

            return null;
        }
    }

    /**
     * Null until the first successful load sets it.
     */
    private Mode mode;
    private AppScriptInfo sendVoteAction;
    /**
     * Starts as BAR and changes only through setChartType, from the loaded chart style or the
     * toolbar toggle.
     */
    private ChartType chartType = ChartType.BAR;
    /**
     * Rebuilt on each load; castVote reads the max-votes limit from it, so it must be loaded
     * before any vote is cast.
     */
    private Bundle params;
    private PushVoteFragmentView view;
    /**
     * Keeps the adapter position with each option so a replaced selection's row can be refreshed
     * when it is deselected.
     */
    private List<Pair<VotingOption, Integer>> selectedOptions = new ArrayList<>();
    final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup inflatedView = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_push_vote);
        // The view gets castVote as its tap callback, so votes flow back into this fragment.
        view = new PushVoteFragmentView(this, getNavDoc(), inflatedView, this::castVote);

        loadData();

        // The loading state stays on until onDataLoaded turns it off.
        view.setLoading(true);

        return view.getView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a bar chart in results mode is redrawn, by setting the same chart type again 250 ms
        // after the change.
        if (mode == Mode.RESULT && chartType == ChartType.BAR) {
            view.getView().postDelayed(() -> {
                view.setChartType(ChartType.BAR);
            }, 250);
        }
    }

    private void loadData() {
        getNavDoc().getSourceLoader().loadSource(new SourceConsumer() {
            @Override
            public void onError() {
                // intentionally empty
            }

            @Override
            public void onSourceLoaded(List<Map<String, Object>> source) {
                // Only the first row of the source is read; an empty list is treated like a
                // missing row.
                Map<String, Object> root = source.isEmpty() ? null : source.get(0);

                if (root == null) {
                    return;
                }

                // A fresh Bundle per load keeps keys from an earlier mode from leaking into the
                // new screen.
                params = new Bundle();

                try {
                    mode = Mode.fromValue((String) root.get(KEY_MODE));
                    switch (mode) {
                        case WAITING:
                            if (root.get(KEY_TITLE) != null) {
                                params.putString(PARAM_WAITING_TITLE, Context.toString(root.get(KEY_TITLE)));
                            }
                            if (root.get(KEY_WAITING_IMAGE_URL) != null) {
                                params.putString(PARAM_WAITING_IMAGE_URL, Context.toString(root.get(KEY_WAITING_IMAGE_URL)));
                            }
                            if (root.get(KEY_WAITING_BUTTON_TITLE) != null) {
                                params.putString(PARAM_WAITING_BUTTON_TEXT, Context.toString(root.get(KEY_WAITING_BUTTON_TITLE)));
                            }
                            // Waiting mode expects an actions object; if it is absent, the cast or
                            // get fails and the catch below logs it, leaving only the keys already
                            // put.
                            NativeObject actions = (NativeObject) root.get(KEY_ACTIONS);
                            params.putSerializable(PARAM_WAITING_ACTION,
                                    mapper.convertValue(actions.get(KEY_ACTION_WAITING), AppScriptInfo.class));
                            break;
                        case QUESTION:
                            // When the row has no actions, sendVoteAction keeps whatever an
                            // earlier load stored.
                            if (root.get(KEY_ACTIONS) != null) {
                                NativeObject acts = (NativeObject) root.get(KEY_ACTIONS);
                                sendVoteAction = mapper.convertValue(acts.get(KEY_ACTION_SEND_VOTE), AppScriptInfo.class);
                            }
                        // no break here
                        case RESULT:
                            // Question falls through to here, so both modes share title,
                            // description, options, max votes and chart style.
                            if (root.get(KEY_TITLE) != null) {
                                params.putString(PARAM_VOTING_QUESTION_TITLE, (String) root.get(KEY_TITLE));
                            }
                            if (root.get(KEY_DESCRIPTION) != null) {
                                params.putString(PARAM_VOTING_QUESTION_HINT, (String) root.get(KEY_DESCRIPTION));
                            }
                            // Options must be a JS array; Jackson converts each element into a
                            // VotingOption.
                            NativeArray options = (NativeArray) root.get(KEY_OPTIONS);
                            ArrayList<VotingOption> votingOptions = new ArrayList<>();
                            for (Object option : options) {
                                votingOptions.add(mapper.convertValue(option, VotingOption.class));
                            }
                            params.putSerializable(PARAM_VOTING_OPTIONS_LIST, votingOptions);
                            // max_votes must be an Integer; a missing value fails on unboxing and
                            // is caught below, so the chart style that follows is then not read.
                            params.putInt(PARAM_VOTING_MAX_VOTES, (Integer) root.get(KEY_MAX_VOTES));
                            if (root.get(KEY_CHART_TYPE) != null) {
                                ChartType type = ChartType.fromValue(Context.toString(root.get(KEY_CHART_TYPE)));
                                // An unrecognised chart style yields null and keeps the current
                                // chart type.
                                if (type != null) {
                                    // Goes through setChartType so the view and the toolbar icon
                                    // follow the new type.
                                    setChartType(type);
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    // A parsing failure stops at the failing field, but whatever params already
                    // hold is still shown below.
                    Timber.e(e);
                }

                if (view != null) {

                    // Only question mode resets selections, so castVote counts against the limit
                    // from zero after each reload.
                    if (mode == Mode.QUESTION) {
                        selectedOptions.clear();
                    }

                    onDataLoaded(mode, params);
                    view.themeViews();
                }
            }
        });
    }

    private void onDataLoaded(Mode mode, Bundle params) {
        this.mode = mode;
        view.setLoading(false);
        // Rebuilt here because the chart toggle exists only once mode is known to be RESULT.
        setNavMenu();

        if (mode == Mode.RESULT) {
            ArrayList<VotingOption> options = (ArrayList<VotingOption>) params.getSerializable(PARAM_VOTING_OPTIONS_LIST);
            params.putSerializable(PARAM_VOTING_OPTIONS_LIST, options);
        }

        view.show(mode, params);
    }

    private void setChartType(ChartType type) {
        chartType = type;
        view.setChartType(type);
        setNavMenu();
    }

    @Override
    protected void onReloadTriggered() {
        loadData();
    }

    @Override
    public void setNavMenu() {
        // Cleared first so repeated calls don't stack duplicate items, and left empty outside
        // results mode.
        Menu menu = getFragmentToolbar().getMenu();
        menu.clear();

        if (mode != Mode.RESULT) {
            return;
        }

        MenuItem changeChart = menu.add(0, 0, 1, "Change chart type");
        changeChart.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // The icon shows the type you would switch to: while PIE is shown it is the bar icon, and
        // vice versa.
        changeChart.setActionView(ViewHelper.getNavigationIcon(getActivity(),
                chartType == ChartType.PIE ? R.drawable.vector_chart_bar : R.drawable.vector_chart_pie,
                "Change Chart Type"));
        // setChartType rebuilds this menu, so each tap also flips the icon.
        changeChart.getActionView().setOnClickListener(v -> setChartType(chartType == ChartType.BAR ? ChartType.PIE : ChartType.BAR));
    }

    /**
     * Returns a new chart instance on every call, matching the current chartType.
     */
    public Chart getDefaultChartType() {
        Chart rv = null;
        switch (chartType) {
            case BAR:
                rv = new BarChart(getContext());
                break;
            case PIE:
                rv = new PieChart(getContext());
                break;
        }
        return rv;
    }

    protected void castVote(VotingOption vote, int adapterPosition) {
        boolean voteAlreadySelected = false;

        // An option counts as already selected when its server value equals that of a stored
        // selection.
        for (Pair<VotingOption, Integer> o : selectedOptions) {
            if (o.first.getServerValue() == vote.getServerValue()) {
                voteAlreadySelected = true;
                break;
            }
        }

        // Defaults to 1 when the key is absent; 0 means no limit.
        final int maxVotes = params.getInt(PARAM_VOTING_MAX_VOTES, 1);

        // Single-vote mode always passes here; otherwise the option must be new and the limit not
        // reached, e.g. maxVotes 3 with 2 selected passes, with 3 selected it stops.
        if (maxVotes == 1 || (maxVotes == 0 || selectedOptions.size() < maxVotes) && !voteAlreadySelected) {
            // In single-vote mode, tapping the already chosen option does nothing, while another
            // option proceeds and replaces it later.
            if (maxVotes != 1 || !voteAlreadySelected) {
                // The option shows as loading until the script reports back.
                vote.setLoading(true);
                view.refreshAdapter(adapterPosition);

                if (sendVoteAction != null) {
                    AsExecutor executor = AsExecutor.getInstance();

                    try {
                        // A copy of the action's params, so adding the option value leaves the
                        // stored map untouched; the option is added only when the action had
                        // params.
                        Map<String, Object> params = sendVoteAction.getParams() != null
                                ? new HashMap<>(sendVoteAction.getParams()) : new HashMap<>();
                        if (sendVoteAction.getParams() != null) {
                            params.put("option", vote.getServerValue());
                        }
                        String scriptSource = AppScripts.INSTANCE.getJsSourceCode(sendVoteAction.getJsPath());
                        executor.runScript(scriptSource, params, sendVoteAction.getJsPath(), new OnScriptExecutedCallBack() {
                            @Override
                            public void onSuccessResult(Object resultObj) {
                                // Results are applied through View.post so option and adapter
                                // changes run on the UI thread.
                                view.getView().post(() -> {
                                    vote.setLoading(false);
                                    vote.setSelected(true);

                                    // In single-vote mode the earlier choice is unselected, its
                                    // row refreshed and removed, so the list never holds more than
                                    // one entry.
                                    if (maxVotes == 1 && selectedOptions.isEmpty() == false) {
                                        selectedOptions.get(0).first.setSelected(false);
                                        view.refreshAdapter(selectedOptions.get(0).second);
                                        selectedOptions.remove(0);
                                    }

                                    selectedOptions.add(new Pair<>(vote, adapterPosition));

                                    view.refreshAdapter(adapterPosition);
                                });

                            }

                            @Override
                            public void onErrorResult(Throwable error) {
                                view.getView().post(() -> {
                                    // On failure only the loading state is cleared; the selection
                                    // list is left as it was.
                                    vote.setLoading(false);
                                    view.refreshAdapter(adapterPosition);
                                });
                            }

                        });

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
