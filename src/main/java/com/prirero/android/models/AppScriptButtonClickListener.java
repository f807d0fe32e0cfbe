/*
 * Runs a JavaScript file through the AsExecutor singleton when a view is clicked, loading the
 * source from AppScripts by path and passing a fresh copy of the script's params. The constructor
 * used picks one of two modes. Built around an AppScriptButton, the listener blocks further clicks
 * while the script runs, merges a successful result into the button's label and icon, and reports
 * to an OnResult callback. Built around a bare AppScriptInfo, it starts the script and ignores the
 * outcome.
 */
package com.prirero.android.models;

import android.support.annotation.NonNull;
import android.view.View;

import com.google.common.base.Strings;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AppScriptButtonClickListener implements View.OnClickListener {

    /**
     * Set only by the button constructors; when it is null, onClick falls through to the
     * bare-script mode.
     */
    private AppScriptButton blockAction;

    public AppScriptButtonClickListener(@NonNull AppScriptButton action) {
        this.blockAction = action;
    }

    public AppScriptButtonClickListener(@NonNull AppScriptInfo action) {
        this.appScriptInfo = action;
    }

    private BlockCreator.BlockViewHolder viewHolder;
    private BlockInfo blockInfo;
    private AppScriptInfo appScriptInfo;
    private OnResult listener;

    /**
     * Callbacks reach the listener only when both listener and blockInfo are non-null, and
     * viewHolder is passed on as given, null included.
     */
    public AppScriptButtonClickListener(@NonNull AppScriptButton action,
                                        BlockCreator.BlockViewHolder viewHolder,
                                        BlockInfo blockInfo, OnResult listener) {
        this(action);
        this.viewHolder = viewHolder;
        this.blockInfo = blockInfo;
        this.listener = listener;
    }

    @Override
    public void onClick(final View v) {
        // A button whose action path is null or empty does not run here; the click then tries
        // appScriptInfo, which the button constructors leave null, so it does nothing.
        if (blockAction != null && !Strings.isNullOrEmpty(blockAction.getAction().getJsPath())) {
            // Clearing the listener blocks repeat clicks until the script reports back; the
            // success, error and IOException paths below each set this listener again.
            v.setOnClickListener(null);
            AsExecutor executor = AsExecutor.getInstance();
            try {
                // A new map is passed, so the script receives the params without receiving the
                // stored map itself.
                Map<String, Object> params = new HashMap<>();
                if (blockAction.getAction().getParams() != null) {
                    params.putAll(blockAction.getAction().getParams());
                }
                String scriptSource = AppScripts.INSTANCE.getJsSourceCode(blockAction.getAction().getJsPath());
                executor.runScript(scriptSource, params, blockAction.getAction().getJsPath(), new OnScriptExecutedCallBack() {

                    @Override
                    public void onSuccessResult(Object resultObj) {
                        v.setOnClickListener(AppScriptButtonClickListener.this);
                        try {
                            // Example: a result of {label: Done} converts to a button with label
                            // Done and a null icon, so the label is replaced and the old icon
                            // kept. Null fields never erase existing values, and a result that
                            // cannot be converted leaves both fields as they were.
                            AppScriptButton newAction = ObjectMapperFactory.getObjectMapper().convertValue(resultObj, AppScriptButton.class);
                            blockAction.setIconUrl(newAction.getIconUrl() == null ? blockAction.getIconUrl() : newAction.getIconUrl());
                            blockAction.setLabel(newAction.getLabel() == null ? blockAction.getLabel() : newAction.getLabel());
                        } catch (IllegalArgumentException e) {
                            //do nothing if result is not convertible to AppScriptButton object
                        }

                        // The listener receives the updated button so it can refresh the views;
                        // nothing here redraws the clicked view.
                        if (listener != null && blockInfo != null) {
                            listener.onSuccess(viewHolder, blockAction, blockInfo);
                        }
                    }

                    @Override
                    public void onErrorResult(Throwable error) {
                        v.setOnClickListener(AppScriptButtonClickListener.this);
                        if (listener != null && blockInfo != null) {
                            listener.onError(error, viewHolder, blockInfo);
                        }
                    }
                });
            } catch (IOException e) {
                // Loading the script source failed, so nothing runs and the view becomes clickable
                // again at once.
                v.setOnClickListener(this);
                e.printStackTrace();
            }

        } else if (appScriptInfo != null) {
            // Bare mode never detaches the click listener, so repeated clicks can start the script
            // again while an earlier run is still going.
            AsExecutor executor = AsExecutor.getInstance();
            try {
                Map<String, Object> params = new HashMap<>();
                if (appScriptInfo.getParams() != null) {
                    params.putAll(appScriptInfo.getParams());
                }
                String scriptSource = AppScripts.INSTANCE.getJsSourceCode(appScriptInfo.getJsPath());
                executor.runScript(scriptSource, params, appScriptInfo.getJsPath(), new OnScriptExecutedCallBack() {
                    @Override
                    public void onSuccessResult(Object resultObj) {
                        //nothing to do here
                    }

                    @Override
                    public void onErrorResult(Throwable error) {
                        //nothing to do here
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callbacks for button mode; onSuccess receives the button after any label or icon merge.
     */
    public interface OnResult {
        void onSuccess(BlockCreator.BlockViewHolder viewHolder, AppScriptButton blockAction, BlockInfo blockInfo);

        void onError(Throwable error, BlockCreator.BlockViewHolder viewHolder, BlockInfo blockInfo);
    }


}
