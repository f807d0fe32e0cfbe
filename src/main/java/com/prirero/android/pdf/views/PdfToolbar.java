/*
 * Contract for a PDF viewer toolbar that supplies its inflated view, lets callers show or hide
 * each of six actions, and reports clicks on those actions through the nested callback.
 */
package com.prirero.android.pdf.views;

import android.view.LayoutInflater;
import android.view.View;

public interface PdfToolbar {

  View getView(LayoutInflater layoutInflater);

  void showSearch();
  void hideSearch();
  void showGrid();
  void hideGrid();
  void showEdit();
  void hideEdit();
  void showQnA();
  void hideQnA();
  void showVoting();
  void hideVoting();
  void showSharing();
  void hideSharing();

  interface PdfToolbarCallback {
    void onSearchClicked();
    void onGridClicked();
    void onEditClicked();
    void onQnAClicked();
    void onVotingClicked();
    void onShareClicked();
  }

}
