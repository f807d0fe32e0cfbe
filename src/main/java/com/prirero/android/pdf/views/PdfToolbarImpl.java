/*
 * Builds the PDF toolbar from the pdf_toolbar layout and routes each button's click to the
 * matching PdfToolbarCallback method. getView inflates the layout, looks up the six ImageView
 * buttons and wires their listeners. It must be called before any show or hide method, because
 * those methods use the button fields it assigns. Showing sets a button VISIBLE and hiding sets it
 * GONE.
 */
package com.prirero.android.pdf.views;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.google.common.base.Preconditions;
import com.prirero.android.R;

public class PdfToolbarImpl implements PdfToolbar {

  /**
   * Required non-null at construction; every button listener forwards to it.
   */
  private PdfToolbarCallback pdfToolbarCallback;

  private ImageView searchButton;
  private ImageView gridButton;
  private ImageView annotateButton;
  private ImageView qaButton;
  private ImageView votingButton;
  private ImageView shareButton;

  public PdfToolbarImpl(@NonNull PdfToolbarCallback pdfToolbarCallback) {
    // Fails fast with a NullPointerException on a null callback instead of on the first click.
    this.pdfToolbarCallback = Preconditions.checkNotNull(pdfToolbarCallback, "PdfToolbarCallback is NULL!");
  }

  @Override
  public View getView(@NonNull LayoutInflater layoutInflater) {
    Preconditions.checkNotNull(layoutInflater, "LayoutInflater is NULL!");
    // With a null parent the view is not attached anywhere, so the caller must add the returned
    // view to its own hierarchy.
    View actionButtonView = layoutInflater.inflate(R.layout.pdf_toolbar, null);

    // Each call builds a new view and overwrites these fields, so later show and hide calls affect
    // only the most recently returned view.
    searchButton = actionButtonView.findViewById(R.id.searchButton);
    gridButton = actionButtonView.findViewById(R.id.gridButton);
    annotateButton = actionButtonView.findViewById(R.id.annotateButton);
    qaButton = actionButtonView.findViewById(R.id.qaButton);
    votingButton = actionButtonView.findViewById(R.id.votingButton);
    shareButton = actionButtonView.findViewById(R.id.shareButton);

    // Listeners are attached only after all six lookups, so every button field is set by the time
    // they are wired.
    initListeners();

    return actionButtonView;
  }

  private void initListeners() {

    searchButton.setOnClickListener(view -> pdfToolbarCallback.onSearchClicked());
    gridButton.setOnClickListener(view -> pdfToolbarCallback.onGridClicked());
    // The annotate button reports through the edit callback, matching showEdit and hideEdit below.
    annotateButton.setOnClickListener(view -> pdfToolbarCallback.onEditClicked());
    qaButton.setOnClickListener(view -> pdfToolbarCallback.onQnAClicked());
    votingButton.setOnClickListener(view -> pdfToolbarCallback.onVotingClicked());
    shareButton.setOnClickListener(view -> pdfToolbarCallback.onShareClicked());

  }

  @Override
  public void showSearch() {
    searchButton.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideSearch() {
    // GONE instead of INVISIBLE, so the hidden button takes no space and the remaining buttons
    // close the gap.
    searchButton.setVisibility(View.GONE);
  }

  @Override
  public void showGrid() {
    gridButton.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideGrid() {
    gridButton.setVisibility(View.GONE);
  }

  @Override
  public void showEdit() {
    annotateButton.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideEdit() {
    annotateButton.setVisibility(View.GONE);
  }

  @Override
  public void showQnA() {
    qaButton.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideQnA() {
    qaButton.setVisibility(View.GONE);
  }

  @Override
  public void showVoting() {
    votingButton.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideVoting() {
    votingButton.setVisibility(View.GONE);
  }

  @Override
  public void showSharing() {
    shareButton.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideSharing() {
    shareButton.setVisibility(View.GONE);
  }

}
