/*
 * Sends a click in any of many app dialogs to its action. The kind fixes both the branch and how
 * target and data are cast, so pairing a kind with the wrong object types throws
 * ClassCastException. `which` is the index or button code from DialogInterface. Branches open
 * HbbTV overlays or activities, set timer fields from list choices, queue tasks on TaskManager,
 * start background tasks on AppController's pool 0, save the custom search pattern and pass date
 * and time picks to their listeners. Any kind outside 0 to 27 goes to the time-picker branch.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.EditText;

import app.dialog.PlayerBaseActivity;
import app.dialogs.CustomSearchDialog;
import app.dialogs.CustomSearchDialog2;
import app.dialogs.ChannelPositionDialog;
import app.dialogs.DataDeleteDialog;
import app.dialogs.DataDeleteTask;
import app.dialogs.PiconUpdateDialog;
import app.dialogs.ImportProgressDialog;
import app.dialogs.PremiumDialog;
import app.dialogs.TagEditorDialog;
import app.epg2.AppController;
import app.epg2.DreamEpgConnection;
import app.imports.DatePickerFragment;
import app.imports.DreamFragment;
import app.imports.TimeSetListener;
import app.locations.FavoritesSpinnerAdapter;
import app.locations.MultiModeTask;
import app.locations.SelectItemAdapter;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.HbbtvEntry;
import app.model2.Service2;
import app.model2.Tag;
import app.task.BouquetEditorUnavailableTask;
import app.task.SaveTagsTask;
import app.task.ScheduleTask;
import app.task.TaskManager;
import app.task.ZapTask;
import app.timers.BaseTimerFragment;
import app.timers.BouquetPicker;
import app.timers.ListRefresher;
import app.timers.ListRefresherB;
import app.timers.TimerPeriodClickListener;
import app.timers.TimerTypeClickListener;
import autotimer.AfterEventClickListener;
import autotimer.ActionTypeClickListener;
import autotimer.FilterLine;
import autotimer.RecordTypeClickListener;
import autotimer.SearchTypeClickListener;
import autotimer.SortClickListener;
import autotimer.UniqueDescClickListener;
import de.zenrotec.dreamepg.BackgroundService;
import de.zenrotec.dreamepg.HbbTVActivity;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.leanback.PlaybackActionListener;
import de.zenrotec.dvbc.tv.player.R;

import java.util.Calendar;

public final class DialogClickHandler implements android.content.DialogInterface.OnClickListener {
    /**
     * Chooses the branch in onClick. It is fixed at construction, so an instance always performs
     * the same action.
     */
    public final int kind;

    /**
     * The object the action works on, cast per kind: for example TVVideoActivity for kind 0,
     * ChannelPositionDialog for kind 12 or ZapTask for kind 19.
     */
    public final Object target;

    /**
     * Extra input for the action, cast per kind: an entry list, an adapter, an EditText, an
     * Activity, a DreamFragment or a picker dialog.
     */
    public final Object data;

    public DialogClickHandler(Object target, Object data, int kind) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    /**
     * `which` is read as a list index only in kinds 0 to 6, 18 and 20 to 23. The other kinds
     * ignore it.
     */
    public final void onClick(android.content.DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0: {
                TVVideoActivity activity = (TVVideoActivity) target;
                // A new HbbTvHandler replaces any previous active overlay before it is initialised
                // with the entry at index which.
                activity.activeOverlay = new HbbTvHandler();
                activity.hbbtvWebView.bringToFront();
                // Focus is requested before init and again after it, so the web view holds focus
                // once the overlay is set up.
                activity.hbbtvWebView.requestFocus();
                java.util.List<HbbtvEntry> entries = (java.util.List<HbbtvEntry>) data;
                activity.activeOverlay.init(activity, entries.get(which), activity, activity.hbbtvWebView, activity.findViewById(R.id.layoutMenu));
                activity.hbbtvWebView.requestFocus();
                ProfilePreferences prefs = ProfilePreferences.getInstanceFor(activity);
                // The hbbtv_hide_video lookup gets isAmazonOrXiaomi() as its second argument. When
                // the result is true, the video surface is both hidden and made invisible.
                if (prefs.getBoolean2("hbbtv_hide_video", PlayerBaseActivity.isAmazonOrXiaomi())) {
                    activity.player.hideVideoSurface();
                    activity.player.setSurfaceVisible(false);
                }
                break;
            }
            case 1: {
                AfterEventClickListener listener = (AfterEventClickListener) target;
                android.widget.ArrayAdapter<String> adapter = (android.widget.ArrayAdapter<String>) data;
                listener.textView.setText(adapter.getItem(which));
                if (which == 0) {
                    throw null;
                } else if (which == 1) {
                    throw null;
                } else if (which == 2) {
                    throw null;
                } else if (which == 3) {
                    throw null;
                } else if (which == 4) {
                    throw null;
                }
                break;
            }
            case 2: {
                ActionTypeClickListener listener = (ActionTypeClickListener) target;
                android.widget.ArrayAdapter<String> adapter = (android.widget.ArrayAdapter<String>) data;
                listener.textView.setText(adapter.getItem(which));
                if (which == 0) {
                    throw null;
                } else if (which == 1) {
                    throw null;
                }
                break;
            }
            case 3: {
                SortClickListener listener = (SortClickListener) target;
                android.widget.ArrayAdapter<String> adapter = (android.widget.ArrayAdapter<String>) data;
                listener.textView.setText(adapter.getItem(which));
                if (which == 0) {
                    throw null;
                } else if (which == 1) {
                    throw null;
                }
                break;
            }
            case 4: {
                SearchTypeClickListener listener = (SearchTypeClickListener) target;
                android.widget.ArrayAdapter<String> adapter = (android.widget.ArrayAdapter<String>) data;
                listener.textView.setText(adapter.getItem(which));
                if (which == 0) {
                    throw null;
                } else if (which == 1) {
                    throw null;
                } else if (which == 2) {
                    throw null;
                }
                break;
            }
            case 5: {
                RecordTypeClickListener listener = (RecordTypeClickListener) target;
                android.widget.ArrayAdapter<String> adapter = (android.widget.ArrayAdapter<String>) data;
                listener.textView.setText(adapter.getItem(which));
                if (which == 0) {
                    throw null;
                } else {
                    throw null;
                }
            }
            case 6: {
                UniqueDescClickListener listener = (UniqueDescClickListener) target;
                android.widget.ArrayAdapter<String> adapter = (android.widget.ArrayAdapter<String>) data;
                listener.textView.setText(adapter.getItem(which));
                throw null;
            }
            case 7: {
                ((EditText) data).getText().toString();
                throw null;
            }
            case 8: {
                ((EditText) data).getText().toString();
                throw null;
            }
            case 9: {
                ((EditText) data).getText().toString();
                throw null;
            }
            case 10: {
                ((EditText) data).getText().toString();
                throw null;
            }
            case 27: {
                Intent intent = new Intent(null, BackgroundService.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("UPDATE_EPG", true);
                intent.putExtra("UPDATE_MOVIELINK", true);
                intent.putExtra(((Bouquet) data).title, true);
                new Intent(null, BackgroundService.class);
                throw null;
            }
            case 11: {
                // Kind 11 only asks the DreamFragment in data to refresh its content, and target
                // is not read.
                DreamFragment fragment = (DreamFragment) data;
                fragment.refreshContent();
                break;
            }
            case 12: {
                EditText editText = (EditText) data;
                String text = editText.getText().toString();
                // Empty text ends the click without moving anything. This also keeps parseInt from
                // seeing an empty string, which would throw NumberFormatException.
                if (text == null || text.length() <= 0) {
                    break;
                }
                // The typed 1-based position becomes 0-based: typing 5 gives 4 and typing 0 gives
                // -1. Non-numeric text throws here.
                int newPosition = Integer.parseInt(editText.getText().toString()) - 1;

                ChannelPositionDialog dialog = (ChannelPositionDialog) target;
                // useRelative chooses between moving the channel in its bouquet with
                // BouquetEditorUnavailableTask and moving the service with ScheduleTask.
                if (dialog.useRelative) {
                    // Calculate offset.
                    if (dialog.channel.isRadio) {
                        newPosition = newPosition + 0;
                    }
                    // Negative positions are clamped to 0 for radio channels and to -1 for others.
                    // For example, typing -3 gives -4, which becomes 0 for radio or -1 for TV.
                    if (dialog.channel.isRadio && newPosition < 0) {
                        newPosition = 0;
                    } else if (!dialog.channel.isRadio && newPosition < 0) {
                        newPosition = -1;
                    }
                    TaskManager taskManager = TaskManager.getInstanceForActivity(dialog.getHostActivity());
                    // The label carries the service ref and the target index, for example "Move bq
                    // <ref> to 4". The last argument is true for non-radio channels.
                    taskManager.addTask(new BouquetEditorUnavailableTask("Move bq " + dialog.channel.getServiceRef() + " to " + newPosition, dialog.channel, dialog.channel.getServiceRef(), newPosition, !dialog.channel.isRadio));
                } else {
                    TaskManager taskManager = TaskManager.getInstanceForActivity(dialog.getHostActivity());
                    // The service move uses the same label pattern with "svc", and it likewise
                    // passes true for non-radio channels.
                    taskManager.addTask(new ScheduleTask("Move svc " + dialog.service.getServiceRef() + " to " + newPosition, dialog.service, dialog.channel, newPosition, !dialog.channel.isRadio));
                }
                break;
            }
            case 13: {
                String s = ((EditText) data).getText().toString();
                CustomSearchDialog fragment = (CustomSearchDialog) target;
                // The typed pattern is saved under customsearch before anything else, so it is
                // kept even when no event is set or the browser launch fails.
                ProfilePreferences.getInstanceFor(fragment.getHostActivity()).putString("customsearch", s);

                if (fragment.searchFilter != null) {
                    AppController controller = AppController.getInstanceWithContext(fragment.getHostActivity());
                    EpgEvent2 event = fragment.searchFilter;
                    Activity activity = fragment.getHostActivity();
                    // Any exception in building or launching the intent is swallowed, such as
                    // ActivityNotFoundException when no app handles the URL, so the click then
                    // only saves the pattern.
                    try {
                        String cleaned = AppController.cleanTitle(event.getTitle());
                        // The cleaned title is used unless it is null or only whitespace; in that
                        // case the cleaned alternative title is used.
                        boolean isCleanTitleBlank = cleaned == null || cleaned.trim().length() == 0;
                        // Every <title> in the pattern is replaced by the URL-encoded title. For
                        // example, a pattern ending in ?q=<title> with the title News gives
                        // ?q=News. The result opens through an ACTION_VIEW intent.
                        Uri uri = Uri.parse(s.replace("<title>", DreamEpgConnection.urlEncode(isCleanTitleBlank ? AppController.cleanTitle(event.getAlternativeTitle()) : cleaned)));
                        Intent browse = new Intent("android.intent.action.VIEW", uri);
                        activity.startActivity(browse);
                    } catch (Exception ignored) {
                    }
                }
                break;
            }
            case 14: {
                Activity host = (Activity) data;
                DataDeleteDialog dialog = (DataDeleteDialog) target;
                // The progress dialog is shown on the Activity from data before the task starts
                // and is handed to DataDeleteTask, together with the host and the delete dialog.
                android.app.ProgressDialog pd = android.app.ProgressDialog.show(host, dialog.getHostActivity().getString(R.string.please_wait), dialog.getHostActivity().getString(R.string.deleting_data));
                // All nine checkboxes are read here, before the task is started, and each one
                // becomes one flag passed to DataDeleteTask.
                boolean killTimer = dialog.timerBox.isChecked();
                boolean killMovies = dialog.moviesBox.isChecked();
                boolean killPicons = dialog.piconsBox.isChecked();
                boolean killEpg = dialog.epgBox.isChecked();
                boolean killCover = dialog.coverBox.isChecked();
                boolean killSearchHist = dialog.searchHistoryBox.isChecked();
                boolean killBouquet = dialog.bouquetsBox.isChecked();
                boolean killService = dialog.providerBox.isChecked();
                boolean killLocation = dialog.locationsBox.isChecked();
                DataDeleteTask task = new DataDeleteTask(host, dialog, pd, killTimer, killMovies, killPicons, killEpg, killCover, killSearchHist, killBouquet, killService, killLocation);
                // The task runs on AppController's pool 0 with an empty argument array.
                task.executeOnExecutor(AppController.getInstanceWithContext(dialog.getHostActivity()).getThreadPool(0), new String[0]);
                break;
            }
            case 15: {
                java.util.ArrayList<Tag> tags = new java.util.ArrayList<Tag>();
                // Spaces are removed from the new-tag field, so "my tag" becomes "mytag". An empty
                // result adds no new tag.
                String s = ((EditText) data).getText().toString().replace(" ", "");
                if (s != null && s.length() > 0) {
                    Tag tag = new Tag();
                    tag.name = s;
                    tags.add(tag);
                }
                TagEditorDialog dialog2 = (TagEditorDialog) target;
                // Existing tag rows are appended after the new tag, exactly as typed: spaces are
                // kept and empty rows still produce a Tag.
                for (FilterLine fl : dialog2.tagRows) {
                    s = fl.editText.getText().toString();
                    Tag tag = new Tag();
                    tag.name = s;
                    tags.add(tag);
                }
                TaskManager taskManager = TaskManager.getInstanceForActivity(dialog2.getHostActivity());
                // The whole list, with the new tag first, is saved through one SaveTagsTask.
                taskManager.addTask(new SaveTagsTask(tags));

                // When a tagged item is attached, its allTags and shownTags are set to the same
                // list of names, and it is shown again under fragment_edit_tags2. A failed show is
                // ignored.
                if (dialog2.taggedItem != null) {
                    java.util.List<String> tagStrings = new java.util.ArrayList<String>();
                    for (Tag tag : tags) {
                        tagStrings.add(tag.name);
                    }
                    dialog2.taggedItem.allTags = tagStrings;
                    dialog2.taggedItem.shownTags = tagStrings;
                    try {
                        dialog2.taggedItem.show(dialog2.getFragmentManager(), "fragment_edit_tags2");
                    } catch (Exception ignored) {
                    }
                }
                break;
            }
            case 16: {
                // Kind 16 only stores the pattern under the same customsearch key as kind 13, with
                // no browser launch.
                String s = ((EditText) data).getText().toString();
                CustomSearchDialog2 fragment = (CustomSearchDialog2) target;
                ProfilePreferences.getInstanceFor(fragment.getHostActivity()).putString("customsearch", s);
                break;
            }
            case 17: {
                PiconUpdateDialog dialog3 = (PiconUpdateDialog) target;
                Activity activity = dialog3.getHostActivity();
                int themeResId = AppController.getInstanceWithContext(dialog3.getHostActivity()).getDialogTheme();
                // The themed progress dialog is stored on the PiconUpdateDialog before
                // MultiModeTask is built, so the task gets the same instance. The dialog is
                // horizontal and determinate, so it can show numeric progress.
                dialog3.progressDialog = new ImportProgressDialog(activity, themeResId);
                dialog3.progressDialog.setTitle(dialog3.getHostActivity().getString(R.string.please_wait));
                dialog3.progressDialog.setMessage(dialog3.getHostActivity().getString(R.string.update_picons_title));
                dialog3.progressDialog.setIndeterminate(false);
                dialog3.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // If show fails, the exception is ignored and the task still starts.
                try {
                    dialog3.progressDialog.show();
                } catch (Exception ignored) {
                }
                MultiModeTask task2 = new MultiModeTask((Activity) data, dialog3, dialog3.progressDialog);
                // As in kind 14, the task runs on pool 0 with an empty argument array.
                task2.executeOnExecutor(AppController.getInstanceWithContext(dialog3.getHostActivity()).getThreadPool(0), new String[0]);
                break;
            }
            case 18: {
                java.util.List<HbbtvEntry> entries = (java.util.List<HbbtvEntry>) data;
                PlaybackActionListener listener2 = (PlaybackActionListener) target;
                // HbbTV opens when the check passes, or for an entry named "ARD Portal", or one
                // whose name contains "EPG". Any other entry shows the premium dialog. A null name throws NullPointerException at contains.
                if (android.support.v4.media.g_2.B() || "ARD Portal".equals(entries.get(which).title) || entries.get(which).title.contains("EPG")) {
                    Activity activity = listener2.fragment.getHostActivity();
                    Intent hbbtvIntent = new Intent(activity, HbbTVActivity.class);
                    // The chosen entry's url goes to HbbTVActivity as the hbbtv_url extra.
                    hbbtvIntent.putExtra("hbbtv_url", entries.get(which).url);
                    listener2.fragment.getHostActivity().startActivity(hbbtvIntent);
                } else {
                    PremiumDialog premiumDialog = new PremiumDialog();
                    // The premium dialog gets the host activity before it is shown under
                    // fragment_buy_dialog. A failed show is ignored.
                    premiumDialog.activity = listener2.fragment.getHostActivity();
                    try {
                        premiumDialog.show(((PlaybackActionListener) target).fragment.getFragmentManager(), "fragment_buy_dialog");
                    } catch (Exception ignored) {
                    }
                }
                break;
            }
            case 19: {
                ZapTask zapTask = (ZapTask) target;
                // standbyAllowed is set before queueing, so the task already carries the flag when
                // the TaskManager of the Activity in data receives it.
                zapTask.standbyAllowed = true;
                TaskManager taskManager = TaskManager.getInstanceForActivity((Activity) data);
                taskManager.addTask(zapTask);
                break;
            }
            case 20: {
                FavoritesSpinnerAdapter adapter = (FavoritesSpinnerAdapter) data;
                // The adapter item at which is resolved to a Service2 through
                // AppController.findChannel.
                Service2 service = AppController.getInstanceWithContext(null).findChannel(null, adapter.getItem(which));
                // The picker dialog is dismissed only if selectService returns normally. An
                // exception leaves the dialog open.
                try {
                    ((BouquetPicker) target).selectService(service);
                    dialogInterface.dismiss();
                } catch (Exception ignored) {
                }
                break;
            }
            case 21: {
                SelectItemAdapter adapter2 = (SelectItemAdapter) data;
                // The entry at which is cast to Bouquet outside the try, so only a failure in
                // selectBouquet or dismiss is swallowed.
                Bouquet channel = (Bouquet) adapter2.entries.get(which);
                try {
                    ((BouquetPicker) target).selectBouquet(channel);
                    dialogInterface.dismiss();
                } catch (Exception ignored) {
                }
                break;
            }
            case 22: {
                TimerTypeClickListener listener3 = (TimerTypeClickListener) target;
                android.widget.ArrayAdapter<String> adapter3 = (android.widget.ArrayAdapter<String>) data;
                // The label is set first, for every index, and the type is then set from the
                // index.
                listener3.textView.setText(adapter3.getItem(which));
                // Index 0 and index 3 both give typeValue "3", 1 gives "1" and 2 gives "2". Any
                // other index changes only the label.
                if (which == 0) {
                    BaseTimerFragment.getCurrentTimer().typeValue = "3";
                } else if (which == 1) {
                    BaseTimerFragment.getCurrentTimer().typeValue = "1";
                } else if (which == 2) {
                    BaseTimerFragment.getCurrentTimer().typeValue = "2";
                } else if (which == 3) {
                    BaseTimerFragment.getCurrentTimer().typeValue = "3";
                }
                break;
            }
            case 23: {
                TimerPeriodClickListener listener4 = (TimerPeriodClickListener) target;
                android.widget.ArrayAdapter<String> adapter4 = (android.widget.ArrayAdapter<String>) data;
                listener4.textView.setText(adapter4.getItem(which));
                // Index 0 sets period "0" with flag "0", index 2 sets period "0" with flag "1",
                // and every other index, such as 1 or 3, sets period "1" with flag "0".
                if (which == 0) {
                    BaseTimerFragment.getCurrentTimer().periodValue = "0";
                    BaseTimerFragment.getCurrentTimer().periodFlag = "0";
                } else if (which == 2) {
                    BaseTimerFragment.getCurrentTimer().periodValue = "0";
                    BaseTimerFragment.getCurrentTimer().periodFlag = "1";
                } else {
                    BaseTimerFragment.getCurrentTimer().periodValue = "1";
                    BaseTimerFragment.getCurrentTimer().periodFlag = "0";
                }
                break;
            }
            case 24: {
                // Empty text means no offset, as the dialog's no-offset button. The offset is
                // stored before the texts are refreshed, so they show the new value.
                String before = ((EditText) data).getText().toString();
                // Non-numeric text makes Integer.valueOf throw NumberFormatException. In that case
                // the offset keeps its old value and the texts are not refreshed.
                BaseTimerFragment.currentTimer.beforeOffset = before.isEmpty() ? null : Integer.valueOf(before);
                ((ListRefresher) target).editFragment.updateOffsetTexts();
                break;
            }
            case 25: {
                String after = ((EditText) data).getText().toString();
                // This works like kind 24 but for afterOffset, and the texts are refreshed through
                // the edit fragment of ListRefresherB.
                BaseTimerFragment.currentTimer.afterOffset = after.isEmpty() ? null : Integer.valueOf(after);
                ((ListRefresherB) target).editFragment.updateOffsetTexts();
                break;
            }
            case 26: {
                android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) data;
                // A null dialog makes the click do nothing.
                if (dialog != null) {
                    DatePicker datePicker = dialog.getDatePicker();
                    // The Calendar starts at the current moment, and only year, month and day are
                    // replaced, so the time of day stays that of the click. Both DatePicker and
                    // Calendar count months from 0, so picking 3 means April.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, datePicker.getYear());
                    calendar.set(Calendar.MONTH, datePicker.getMonth());
                    calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                    DatePickerFragment fragment2 = (DatePickerFragment) target;
                    // The fragment's tag is parsed into the first argument, so a tag that is
                    // missing or not numeric throws here.
                    fragment2.listener.onDateSelected(Integer.parseInt(fragment2.getTag()), calendar.getTime());
                }
                break;
            }
            default: {
                // Any exception, including a wrong cast or a null dialog, is swallowed, and in
                // that case the listener may not be told.
                try {
                    android.app.TimePickerDialog dialog = (android.app.TimePickerDialog) data;
                    // BUTTON_POSITIVE is passed to the TimePickerDialog's own onClick, so it
                    // reports the chosen time to its listener before onTimeConfirmed is called.
                    dialog.onClick(dialog, android.content.DialogInterface.BUTTON_POSITIVE);
                    ((TimeSetListener) target).onTimeConfirmed();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
