/*
 * Routes key presses for two kinds of dialog, chosen by mode. Mode 0 casts the owner to
 * ManagePathsDialog and drives its location tree with the D-pad. Every other mode casts the owner
 * to PasswordDialog and collects a four-key PIN. Returning true consumes a key, while false lets
 * the dialog's default handling run. The PIN branch shares state with its owner, whose mode moves
 * from 0 (first entry) to 1 (repeat) while a PIN is set, and whose mode 2 checks an entry.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.SwitchPreference;

import app.background.TaskHandler;
import app.database.DatabaseHelper;
import app.dialog.BasePlayerActivity;
import app.dialog.MessageDialogFragment;
import app.epg2.AppController;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.data.IconTreeItemHolderSelectableTV;
import de.zenrotec.dvbc.tv.player.R;

import java.util.ArrayList;
import java.util.Calendar;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {
  public final BaseDialogFragment owner;
  public final int mode;

  public DialogKeyListener(BaseDialogFragment owner, int mode) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
    switch (this.mode) {
      case 0:
        // Only key-down events act here, so each press is handled once. Key-up events and any
        // exception in the tree code end at return false.
        if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
          try {
            // Back saves through updateLocations but is not consumed, so the dialog's default back
            // handling still runs.
            if (BasePlayerActivity.isBackKey(keyCode)) {
              ((ManagePathsDialog) owner).updateLocations();
            } else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && ((ManagePathsDialog) owner).focusedNode != null) {
              // Left and right both toggle the focused node. collapsedNodes mirrors each toggle so
              // that the focus helpers below receive the current set of collapsed nodes.
              if (((ManagePathsDialog) owner).focusedNode.isExpanded()) {
                ((ManagePathsDialog) owner).treeView.collapseNode(((ManagePathsDialog) owner).focusedNode);
                ((ManagePathsDialog) owner).collapsedNodes.add(((ManagePathsDialog) owner).focusedNode);
              } else {
                ((ManagePathsDialog) owner).treeView.expandNode(((ManagePathsDialog) owner).focusedNode);
                ((ManagePathsDialog) owner).collapsedNodes.remove(((ManagePathsDialog) owner).focusedNode);
              }
              return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && ((ManagePathsDialog) owner).focusedNode != null) {
              // If the parent of the focused node is collapsed, the focused node itself is
              // expanded and removed from collapsedNodes before focus moves up.
              if (!((ManagePathsDialog) owner).focusedNode.getParent().isExpanded()) {
                ((ManagePathsDialog) owner).treeView.expandNode(((ManagePathsDialog) owner).focusedNode);
                ((ManagePathsDialog) owner).collapsedNodes.remove(((ManagePathsDialog) owner).focusedNode);
              }
              ((ManagePathsDialog) owner).focusedPath = IconTreeItemHolderSelectableTV.focusCheckboxUp(((ManagePathsDialog)
                      owner).getHostActivity(), ((ManagePathsDialog) owner).focusedPath, ((ManagePathsDialog) owner).collapsedNodes);
              // When the helper returns null, the key falls through unconsumed and the default
              // focus handling applies.
              if (((ManagePathsDialog) owner).focusedPath != null) return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && ((ManagePathsDialog) owner).focusedNode != null) {
              if (!((ManagePathsDialog) owner).focusedNode.getParent().isExpanded()) {
                ((ManagePathsDialog) owner).treeView.expandNode(((ManagePathsDialog) owner).focusedNode);
                ((ManagePathsDialog) owner).collapsedNodes.remove(((ManagePathsDialog) owner).focusedNode);
              }
              ((ManagePathsDialog) owner).focusedPath = IconTreeItemHolderSelectableTV.focusCheckboxDown(((ManagePathsDialog)
                      owner).getHostActivity(), ((ManagePathsDialog) owner).focusedPath, ((ManagePathsDialog) owner).collapsedNodes);
              if (((ManagePathsDialog) owner).focusedPath != null) return true;
            }
          } catch (Exception ignored) {
          }
        }
        return false;
      default:
        // PIN keys are taken on key-up only. Key-down events and the back key go to the else
        // branch further down.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode != KeyEvent.KEYCODE_BACK) {
          // Media keys are passed on unconsumed and never count as PIN digits.
          if (BasePlayerActivity.isMediaKey(keyCode)) return false;

          keyEvent.toString();
          // Modes 0 and 2 append to storedPins, and only mode 1, the repeat entry, appends to
          // enteredPins. Raw key codes are stored, not digit characters.
          ArrayList<Integer> pinReference = ((PasswordDialog) owner).storedPins;
          if (((PasswordDialog) owner).mode == 1) pinReference = ((PasswordDialog) owner).enteredPins;
          pinReference.add(keyCode);

          ((PasswordDialog) owner).view.findViewById(R.id.imagePIN1).setVisibility(pinReference.size() > 0 ? View.VISIBLE : View.GONE);
          ((PasswordDialog) owner).view.findViewById(R.id.imagePIN2).setVisibility(pinReference.size() > 1 ? View.VISIBLE : View.GONE);
          ((PasswordDialog) owner).view.findViewById(R.id.imagePIN3).setVisibility(pinReference.size() > 2 ? View.VISIBLE : View.GONE);
          ((PasswordDialog) owner).view.findViewById(R.id.imagePIN4).setVisibility(pinReference.size() > 3 ? View.VISIBLE : View.GONE);

          // The fourth key completes the new PIN. The prompt switches to the repeat text, the
          // indicators reset, and mode becomes 1, so the next keys fill enteredPins.
          if (((PasswordDialog) owner).mode == 0 && pinReference.size() == 4) {
            ((TextView) ((PasswordDialog) owner).view.findViewById(R.id.textViewPasswordDesc)).setText(R.string.password_description_repeat);
            ((PasswordDialog) owner).view.findViewById(R.id.imagePIN1).setVisibility(View.GONE);
            ((PasswordDialog) owner).view.findViewById(R.id.imagePIN2).setVisibility(View.GONE);
            ((PasswordDialog) owner).view.findViewById(R.id.imagePIN3).setVisibility(View.GONE);
            ((PasswordDialog) owner).view.findViewById(R.id.imagePIN4).setVisibility(View.GONE);
            ((PasswordDialog) owner).mode = 1;
          } else if (((PasswordDialog) owner).mode == 1 && pinReference.size() == 4) {
            // Compares both lists position by position and stops at the first difference.
            boolean unequal = false;
            for (int i = 0; i < 4 && !unequal; i++)
              unequal = ((PasswordDialog) owner).storedPins.get(i).intValue() != ((PasswordDialog) owner).enteredPins.get(i).intValue();

            // On a mismatch nothing is saved and the dialog closes, so setting a PIN has to start
            // over.
            if (unequal) {
              MessageDialogFragment.showWithResIds(((PasswordDialog) owner).getHostActivity(),
                      R.string.password_protection_title, R.string.passwords_differ, R.string.ok, null);
              ((PasswordDialog) owner).dialog.dismiss();
              return true;
            }

            // The four key codes are saved as strings under pin1 to pin4.
            ProfilePreferences.getInstance().putString("pin1", String.valueOf(((PasswordDialog) owner).storedPins.get(0)));
            ProfilePreferences.getInstance().putString("pin2", String.valueOf(((PasswordDialog) owner).storedPins.get(1)));
            ProfilePreferences.getInstance().putString("pin3", String.valueOf(((PasswordDialog) owner).storedPins.get(2)));
            ProfilePreferences.getInstance().putString("pin4", String.valueOf(((PasswordDialog) owner).storedPins.get(3)));

            MessageDialogFragment.showWithResIds(((PasswordDialog) owner).getHostActivity(),
                    R.string.password_protection_title, R.string.passwords_ok, R.string.ok, null);
            // Protection is switched on only when pinEntered is set, both in the preference and in
            // the settings switch found through pinListener.
            if (((PasswordDialog) owner).pinEntered) {
              ProfilePreferences.getInstance().putBoolean("check_password_protection", true);
              ((SwitchPreference) ((PasswordDialog) owner).pinListener.findPreference("check_password_protection")).setChecked(true);
            }
            ((PasswordDialog) owner).dialog.dismiss();
            return true;
          } else if (((PasswordDialog) owner).mode == 2 && pinReference.size() == 4) {
            boolean unequal2 = false;
            for (int i = 0; i < 4 && !unequal2; i++)
              unequal2 = ((PasswordDialog) owner).storedPins.get(i).intValue() != ((PasswordDialog) owner).enteredPins.get(i).intValue();

            // retries is checked before it is incremented. Starting from 0, the first two wrong
            // entries only reset the indicators, and the third sets the lock.
            if (unequal2) {
              // Wrong password
              if (((PasswordDialog) owner).retries >= 2) {
                // Lock PIN entry for one minute after repeated failures
                Calendar future = Calendar.getInstance();
                // The lock ends one minute from now and is stored as text in the database helper's
                // SQL date format. The OK button of the message runs a TaskHandler with mode 26 on
                // the owner.
                future.add(Calendar.MINUTE, 1);
                ProfilePreferences.getInstanceFor(((PasswordDialog) owner).getHostActivity()).putString("locked_until", DatabaseHelper.getSqlDateFormat().format(future.getTime()));
                MessageDialogFragment.showWithResIds(((PasswordDialog) owner).getHostActivity(), R.string.password_protection_title, R.string.password_wrong_locked,
                        R.string.ok, new TaskHandler(owner, 26));
              } else {
                // Below the limit, the indicators are hidden and storedPins, which holds the typed
                // entry in mode 2, is cleared so the next four keys start a fresh attempt.
                MessageDialogFragment.showWithResIds(((PasswordDialog) owner).getHostActivity(), R.string.password_protection_title, R.string.password_wrong,
                        R.string.ok, null);
                ((PasswordDialog) owner).view.findViewById(R.id.imagePIN1).setVisibility(View.GONE);
                ((PasswordDialog) owner).view.findViewById(R.id.imagePIN2).setVisibility(View.GONE);
                ((PasswordDialog) owner).view.findViewById(R.id.imagePIN3).setVisibility(View.GONE);
                ((PasswordDialog) owner).view.findViewById(R.id.imagePIN4).setVisibility(View.GONE);
                ((PasswordDialog) owner).storedPins.clear();
                ((PasswordDialog) owner).retries++;
              }
            } else {
              // A matching entry notifies the controller with the owner's pinIndex and
              // PIN_SUCCESS, and then the dialog closes.
              AppController.getInstanceWithContext(((PasswordDialog) owner).getHostActivity()).runDeferred(((PasswordDialog) owner).pinIndex, "PIN_SUCCESS");
              ((PasswordDialog) owner).dialog.dismiss();
            }

            return true;
          }
        } else return ((PasswordDialog) owner).cancelDisabled && keyCode == KeyEvent.KEYCODE_BACK;
        // Key-down events and the back key reach the else above, which consumes only back, and
        // only while cancelDisabled is set. Every other key-up that does not finish an entry is
        // consumed here.
        return true;
    }
  }

}
