package com.pspdfkit.framework;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pspdfkit.R;

/**
 * Sets up the note editor toolbar: the menu, the white back arrow, and forwarding clicks to the
 * listener.
 */
public final class NoteEditorToolbarController {

    /**
     * The underlying Toolbar.
     */
    @NonNull
    public final Toolbar toolbar;

    /**
     * Listener for interactions with this NoteEditorToolbar.
     */
    @NonNull
    private final NoteEditorToolbarListener listener;

    /**
     * Create the note editor Toolbar. With the inflation of the menu with all initial items.
     */
    public NoteEditorToolbarController(@NonNull Toolbar toolbar, @NonNull NoteEditorToolbarListener listener) {
        this.toolbar = toolbar;
        this.listener = listener;

        // Inflate the menu and configure the toolbar.
        toolbar.inflateMenu(R.menu.pspdf__menu_note_annotation_editor_toolbar);
        // Keeps any navigation icon already set on the toolbar, and falls back to the default back
        // arrow otherwise.
        Drawable homeIcon = toolbar.getNavigationIcon();
        if (homeIcon == null) {
            homeIcon = ContextCompat.getDrawable(toolbar.getContext(), R.drawable.pspdf__ic_arrow_back);
        }
        // The icon is tinted opaque white, whatever icon was used.
        toolbar.setNavigationIcon(DimensionUtils.tintDrawable(homeIcon, Color.WHITE));
        // Elevation on views only exists from Lollipop on, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(toolbar.getResources().getDimension(R.dimen.pspdf__toolbar_elevation));
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNavigateBack();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.pspdf__note_editor_toolbar_item_undo) {
                    listener.onToolbarAction(NoteEditorContract.NoteEditorScreen.ToolbarAction.UNDO);
                } else if (menuItem.getItemId() == R.id.pspdf__note_editor_toolbar_item_redo) {
                    listener.onToolbarAction(NoteEditorContract.NoteEditorScreen.ToolbarAction.REDO);
                } else if (menuItem.getItemId() == R.id.pspdf__note_editor_toolbar_item_delete) {
                    listener.onToolbarAction(NoteEditorContract.NoteEditorScreen.ToolbarAction.DELETE);
                }
                // Every click counts as consumed, including ids that match no action.
                return true;
            }
        });

        // Load the toolbar icons.
        ToolbarIcons icons = new ToolbarIcons(toolbar.getContext());

        // Update the icons.
        final MenuItem undo = findMenuItem(NoteEditorContract.NoteEditorScreen.ToolbarAction.UNDO);
        // Each item is checked for null because the menu resource might not contain it.
        if (undo != null) {
            undo.setIcon(icons.undoIcon);
        }
        final MenuItem redo = findMenuItem(NoteEditorContract.NoteEditorScreen.ToolbarAction.REDO);
        if (redo != null) {
            redo.setIcon(icons.redoIcon);
        }
        final MenuItem delete = findMenuItem(NoteEditorContract.NoteEditorScreen.ToolbarAction.DELETE);
        if (delete != null) {
            delete.setIcon(icons.deleteIcon);
        }
    }

    /**
     * Get the correct menu item for a given action.
     *
     * @param action The action to find the menu item for.
     * @return The corresponding menu item or null.
     */
    @Nullable
    public MenuItem findMenuItem(@NonNull @NoteEditorContract.NoteEditorScreen.ToolbarAction int action) {
        final Menu menu = toolbar.getMenu();
        MenuItem menuItem = null;
        // For an unknown action value, this returns null.
        switch (action) {
            case NoteEditorContract.NoteEditorScreen.ToolbarAction.UNDO:
                menuItem = menu.findItem(R.id.pspdf__note_editor_toolbar_item_undo);
                break;
            case NoteEditorContract.NoteEditorScreen.ToolbarAction.REDO:
                menuItem = menu.findItem(R.id.pspdf__note_editor_toolbar_item_redo);
                break;
            case NoteEditorContract.NoteEditorScreen.ToolbarAction.DELETE:
                menuItem = menu.findItem(R.id.pspdf__note_editor_toolbar_item_delete);
                break;
        }
        return menuItem;
    }

    /**
     * Interface for interactions with the note editor toolbar.
     */
    public interface NoteEditorToolbarListener {
        /**
         * Called when the back button was pressed.
         */
        void onNavigateBack();

        /**
         * Called when the user clicks a menu item.
         *
         * @param toolbarItem The clicked item.
         */
        void onToolbarAction(@NonNull @NoteEditorContract.NoteEditorScreen.ToolbarAction int toolbarItem);
    }
}
