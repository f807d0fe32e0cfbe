/*
 * Runs the screen for writing a new message: the user picks recipients in an autocomplete field,
 * types a body and sends it. Recipients come from one of two paths chosen by the nav doc. Either
 * the whole target audience is loaded once, or, in search-on-demand mode, a debounced server
 * search runs as the user types. Both paths rebuild the shared recipientAdapter with Recipient
 * entries whose id and display text are rendered from mustache templates over person data. The
 * dispatching and dispatched callbacks show progress and result snackbars, and dismissing the
 * success snackbar pops this fragment off the back stack.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.google.common.base.Strings;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.StringUtils;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.navdoc.MessageNavDoc;
import com.prirero.android.tasks.SearchExecutor;
import com.prirero.android.ui.elements.PrireRoAutoCompleteView;
import com.prirero.android.ui.views.NewMessageFragmentView;
import com.prirero.android.utils.BottomNavUtils;
import com.prirero.android.utils.RenderValues;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NewMessageNavFragment extends NavFragment<MessageNavDoc, NewMessageFragmentView> implements MessageSender {

    /**
     * Quiet period after the last keystroke before the typed text triggers a server search.
     */
    protected static final long SEARCH_DELAY_SECONDS = 1;
    /**
     * Returned by getPreviousMessageId, so the first message of every new conversation points back
     * to this fixed value.
     */
    public static String PREVIOUS_OF_1ST_MESSAGE = "root";
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected ArrayAdapter<Recipient> recipientAdapter;
    /**
     * Token of the last server search that finished; it is set only in onDone and cleared whenever
     * a new search starts.
     */
    private String lastServerSearch;
    /**
     * Pending server search; it is cancelled and dropped before another one starts.
     */
    protected SearchExecutor currentTask;

    /**
     * Adapter entry whose id, token, name and sender values are rendered from templates on every
     * getter call; ArrayAdapter displays and filters entries through toString.
     */
    public static class Recipient {
        protected String idTemplate;

        protected String searchTemplate;

        protected String tokenTemplate;
        protected String nameTemplate;
        protected String senderTemplate;
        private String cachedSearchString;
        private RenderValues localRenderValues;
        /**
         * Template keys are pid, search, token, name and sender; a missing key leaves that
         * template null.
         */
        public Recipient(Map<String, Object> personData, Map<String, Object> mustacheTemplates) {
            this.localRenderValues = new RenderValues(personData);
            this.idTemplate = (String) mustacheTemplates.get("pid");
            this.searchTemplate = (String) mustacheTemplates.get("search");
            this.tokenTemplate = (String) mustacheTemplates.get("token");
            this.nameTemplate = (String) mustacheTemplates.get("name");
            this.senderTemplate = (String) mustacheTemplates.get("sender");
        }
        /**
         * Builds an entry from a plain search string, which toString returns as is; no templates
         * or person data are set.
         */
        public Recipient(String search){
            cachedSearchString = search;
        }
        public String getId() {
            return MustacheHelper.execute(idTemplate, localRenderValues);
        }

        public String getToken() {
            return MustacheHelper.execute(tokenTemplate,localRenderValues);
        }
        public String getName() {
            return MustacheHelper.execute(nameTemplate,localRenderValues);
        }

        public String getSenderName() {
            return MustacheHelper.execute(senderTemplate,localRenderValues);
        }

        private String getSearchTarget() {
            return MustacheHelper.execute(searchTemplate, localRenderValues);
        }

        @Override
        public String toString() {
            // Renders the search template once and reuses the result, because the adapter calls
            // toString for every entry on each filtering pass.
            if (cachedSearchString == null) {
                cachedSearchString = getSearchTarget();
            }
            return cachedSearchString;
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enables options menu callbacks, which onOptionsItemSelected needs for the send item.
        setHasOptionsMenu(true);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflateFragmentView(inflater, container, R.layout.fragment_new_message);
        view = new NewMessageFragmentView(this, getNavDoc(), inflatedView);

        // One adapter instance is kept for the fragment's view; both loading paths clear and
        // refill it rather than replacing it.
        recipientAdapter = new ArrayAdapter<Recipient>(getActivity(), android.R.layout.simple_dropdown_item_1line);
        view.setRecipientAdapter(recipientAdapter);

        view.setupViews();
        // Full-audience mode loads every recipient up front; otherwise recipients arrive only
        // through searches started by typing.
        if (!getNavDoc().isSearchOnDemand()){
            loadTargetAudience();
        }else {
            //create watcher
            final PrireRoAutoCompleteView recipientsView = view.getViewHolder().getRecipientAutoCompleteView();
            // Empty text is skipped, then only text that stays unchanged for a second passes, and
            // only while the fragment is active. Results go to the main thread because the search
            // touches views and the adapter. For example, typing "ann" quickly starts one search
            // for "ann" one second after the last key.
            RxTextView.textChanges(recipientsView)
                    .filter(text -> !TextUtils.isEmpty(text))
                    .debounce(SEARCH_DELAY_SECONDS, TimeUnit.SECONDS)
                    .filter(text -> isActive())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(Object::toString)
                    .subscribe(this::performSearchOnServer);

        }

        return view.getView();
    }

    @Override
    public void setNavMenu() {
        Menu menu = inflateMenu(R.menu.new_message_menu);

        MenuItem send = menu.findItem(R.id.menu_send);
        String menuTitle = TrHelper.getInstance().find("general.send");
        send.setTitle(menuTitle);

        Themer.themeMenuIcons(menu);
    }

    @Override
    public void onResume () {
        super.onResume();
        // Puts focus back on the recipients field or the message body each time the fragment
        // returns.
        view.selectRecipientsOrMessageBody();
    }

    @Override
    protected void onReloadTriggered() {
        // A reload only makes sense in full-audience mode; in search mode the list is refreshed by
        // typing.
        if(!getNavDoc().isSearchOnDemand()) {
            loadTargetAudience();
        }
    }

    @Override
    public NewMessageFragmentView getNavView() {
        return super.getNavView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The send item counts as handled even when validation only shows a toast.
        boolean handled = true;
        int itemId = item.getItemId();

        if (itemId == R.id.menu_send) {
            // Recipients are checked first, so when both recipients and text are missing, only the
            // recipients toast appears.
            if(!view.hasSelectedRecipients()) {
                String errorMessage=view.translateWithoutOverride("please_add_recipients");
                view.displayToast(errorMessage);

            } else if (Strings.isNullOrEmpty(getNavView().getUserInputForSending())) {
                String errorMessage = view.translateWithoutOverride("no_message_text");
                view.displayToast(errorMessage);
            }
            else{
                sendMessage();
            }
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public String getConversationId() {
        // Each call returns a newly generated document id, which starts a new conversation.
        return PrireRoDatabase.generateDocumentId();
    }

    @Override
    public String getPreviousMessageId() {
        return PREVIOUS_OF_1ST_MESSAGE;
    }

    @Override
    public Map<String, String> getParticipants () {
        return view.getSelectedParticipants();
    }

    @Override
    public void onMessageDispatching (Map<String, Object> messageData) {
        // The keyboard is hidden before the indefinite snackbar appears, and the snackbar stays
        // until the dispatched callback replaces it.
        DeviceHelper.forceHideKeyboard(getActivity());
        String message = view.translateWithoutOverride("sending_message");

        view.onMessageDispatching();

        view.displaySnackbar(message, Snackbar.LENGTH_INDEFINITE);
    }

    @Override
    public void onMessageDispatched (Map<String, Object> messageDoc) {
        // The UI work waits until the helper reports a visible activity, and it runs then.
        AppHelper.INSTANCE.onActivityVisible(fm -> {
            getNavView().clearMessageBody();
            String message = view.translateWithoutOverride("message_sent");

            // Restoring the view, focusing recipients and closing the fragment all wait until the
            // confirmation snackbar is dismissed.
            view.displaySnackbar(message, new BaseTransientBottomBar.BaseCallback<Snackbar>(){
                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    super.onDismissed(transientBottomBar, event);
                    view.onMessageDispatched();
                    view.selectRecipientAutoCompleteView();
                    closeFragment();
                }
            });

        });
    }

    /**
     * Fills the adapter with the whole audience from the nav doc's source loader and leaves out
     * the active person. For example, with active id "p7", a person whose pid template renders
     * "p7" is skipped.
     */
    protected void loadTargetAudience() {
        final String activePersonId = getActivePersonId();
        view.showProgressBar();
        getNavDoc().getSourceLoader().loadSource(targetAudiencePersonalData -> {
            recipientAdapter.clear();
            // The loader result is cast without a check to a list of person maps.
            for (Map<String, Object> targetPersonData : (List<Map<String, Object>>) targetAudiencePersonalData) {
                Recipient recipient = new Recipient(targetPersonData, getNavDoc().getMustacheTemplates());
                if (!activePersonId.equals(recipient.getId())) {
                    recipientAdapter.add(recipient);
                }
            }
            view.hideProgressBar();
            view.selectRecipientsOrMessageBody();
            // When recipients are already selected after loading, the recipient area is collapsed
            // to make room for the message body.
            if (view.hasSelectedRecipients()) view.collapseRecipients();
        });
    }

    /**
     * Pops this fragment and one bottom navigation entry, then tells bottom navigation that the
     * stack changed.
     */
    private void closeFragment(){
        AppHelper.INSTANCE.onActivityVisible((FragmentManager fm) -> {
            fm.popBackStackImmediate();
            BottomNavUtils.popBackstack(1);
            BottomNavUtils.onNavigationUpdated(fm);
        });
    }

    public void performSearchOnServer(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }

        if(currentTask!=null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        // When the new token contains the last completed query, the adapter already holds that
        // query's results, so local filtering is enough. For example, after "ann" completes,
        // "anna" skips the server, but "an" starts a new search.
        if(StringUtils.contains(token,lastServerSearch)){
            //prevent re-searching same parts
        }else {
            lastServerSearch = null;
            view.showProgressBar();
            currentTask = new SearchExecutor(getNavDoc().getDataSource()) {
                @Override
                protected void onDone(List<Map<String, Object>> result) {
                    recipientAdapter.clear();
                    for (Map<String, Object> targetPersonData : result) {
                        Recipient recipient = new Recipient(targetPersonData, NewMessageNavFragment.this.getNavDoc().getMustacheTemplates());
                        // People who are already selected as recipients are left out of the
                        // suggestions.
                        if(!NewMessageNavFragment.this.view.getSelectedRecipientIds().contains(recipient.getId())) {
                            recipientAdapter.add(recipient);
                        }
                    }
                    recipientAdapter.notifyDataSetChanged();
                    // Filtering runs again on the current text because the adapter changed after
                    // the user typed, and then the dropdown is shown with the new matches.
                    NewMessageNavFragment.this.view.getViewHolder().getRecipientAutoCompleteView().performFiltering(NewMessageNavFragment.this.view.getViewHolder().getRecipientAutoCompleteView().getText(),0);
                    NewMessageNavFragment.this.view.getViewHolder().getRecipientAutoCompleteView().showDropDown();
                    NewMessageNavFragment.this.view.hideProgressBar();
                    // The token is recorded only when a search completes, so later superset tokens
                    // can rely on these results.
                    lastServerSearch = token;

                }
            };
            currentTask.execute(token);

        }
    }
}
