/*
 * Shows one EPG event in detail and keeps that view current as events are broadcast. refreshView
 * fills the header from `event`, or from the static `lastEvent` when `event` is null: picon,
 * title, description, tags, location and time. It then loads an optional cover from the local
 * database and sets up the bottom sheet, its pager and the previous/next controls. onCreateView
 * must run first, because it registers the fragment with AppController and creates `rootView`,
 * which every later method reads; onDestroyView unregisters it again. propertyChange swaps the
 * event through setEvent and posts refreshView to the UI thread. openExternalSearch sends the
 * event title to an external app or web search chosen by a preference.
 */
package app.eventdetail;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;
import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.util.Date;

import app.database.DatabaseHelper;
import app.epg2.AppController;
import app.epg2.DreamEpgConnection;
import gesture.GestureListener;
import app.imports.DreamFragment;
import app.imports.WizardExitStep;
import app.list.EventColumnIndexes;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.EventChange;
import app.pager.PagerUtils;
import app.task.TaskManager;
import app.task.WaitTask;
import app.ui.ProfilePreferences;

import vpbs.ViewPagerBottomSheetBehavior;

/**
 * Listens to AppController property changes for its whole view lifetime. Its content depends on
 * three mutable fields: `event`, the static `lastEvent` and `coverLoaded`.
 */
public class EventDetailFragment extends DreamFragment implements PropertyChangeListener {

    /**
     * Shared by every instance of this fragment and written by setEvent together with `event`. It
     * is the fallback whenever `event` is null, so a new instance can still show the last chosen
     * event.
     */
    public static EpgEvent2 lastEvent;
    /**
     * Looked up again on each refreshView, so it always points into the current `rootView`.
     */
    public ImageView coverView;
    public View rootView;
    public EpgEvent2 event = null;
    /**
     * Gates the cover: refreshView only looks up a cover while this is true, and onViewCreated
     * only attaches the scroll listener then. refreshView sets it back to false when artwork is
     * disabled or no cover is found. After that, later refreshes skip the cover until something
     * sets it to true again.
     */
    public boolean coverLoaded = false;
    /**
     * Built when the field is initialised, with a GestureListener bound to this fragment.
     */
    public final GestureDetector gestureDetector = new GestureDetector(new GestureListener(this));

    /**
     * Left empty here; openExternalSearch calls it after every search branch, so those calls have
     * no effect in this class.
     */
    @Override
    public void refreshContent() {

    }

    @Override
    public final void updateView() {

    }

    /**
     * Returns null until onCreateView has inflated the layout.
     */
    @Override
    public View getRefreshContainer() {
        return rootView;
    }

    /**
     * Prefers the instance's own event and otherwise falls back to the static `lastEvent`. The
     * result may still be null. openExternalSearch and the event matching in propertyChange both
     * use this method.
     */
    @Override
    public EpgEvent2 getTimerEvent() {
        if (event != null)
            return event;
        else
            return lastEvent;
    }

    public int getLayoutId() {
        return R.layout.fragment_event_detail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registered before inflating so that broadcasts can reach the fragment from this point
        // on; the matching removal is in onDestroyView.
        AppController.getInstanceWithContext(getActivity()).addListenerUnique(this);

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);

        ScrollView scrollView = rootView.findViewById(R.id.scrollViewDetailsContent);
        scrollView.setOnTouchListener(new SettingsTouchListener(this));

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scroll tracking for the cover is attached only while a cover is flagged as loaded.
        // View.setOnScrollChangeListener exists only from API 23 (M), hence the version check.
        if (coverLoaded) {
            ScrollView scrollView = view.findViewById(R.id.scrollViewDetailsContent);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && scrollView != null)
                scrollView.setOnScrollChangeListener(new CoverScrollListener(this));
        }
    }

    public final void initLayout() {
        View contentHeader = rootView.findViewById(R.id.layoutTitle);
        View contentDetails = rootView.findViewById(R.id.layoutDetails);
        View contentNav = rootView.findViewById(R.id.layoutNav);

        AppController.getInstanceWithContext(getActivity());

        Point windowSize = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(windowSize);
    }

    /**
     * Every return to the foreground rebuilds the whole content from `event` or `lastEvent`.
     */
    @Override
    public final void onResume() {
        super.onResume();
        refreshView();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final void onDestroyView() {
        // Unregistering before the view is torn down stops propertyChange from running against a
        // `rootView` that is gone.
        AppController.getInstanceWithContext(getActivity()).removePropertyChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button closes the hosting activity instead of popping a back stack.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs in two phases. The header and cover are filled only when an event is available; the
     * bottom sheet setup below always runs. In compact mode it returns early after hiding the
     * navigation controls. Otherwise it ends by posting a StatusHolder with the title and event.
     */
    public void refreshView() {
        AppController.log("Refresh view", false, false, false);
        // Snapshot of the field, falling back to `lastEvent`. If both are null, the header and
        // cover are left as they were, but the sheet is still set up.
        EpgEvent2 eventLocal = event;

        if (eventLocal == null)
            eventLocal = lastEvent;

        if (eventLocal != null) {

            boolean useHqCover = ProfilePreferences.getInstance().getBoolean2("check_use_cover_hq", false);
            boolean showArtwork = ProfilePreferences.getInstance().getBoolean2("check_show_cover_detail", true);

            TextView textViewEventTitle = rootView.findViewById(R.id.textViewEventTitle);
            TextView textViewDescription = rootView.findViewById(R.id.textViewDescription);
            TextView textViewEventTime = rootView.findViewById(R.id.textViewEventTime);
            TextView textViewEventService = rootView.findViewById(R.id.textViewEventService);
            ImageView imageViewPicon = rootView
                    .findViewById(R.id.imageViewPicon);

            // The picon is looked up by the event's service reference. When there is none, or the
            // picon preference is off, the image view is hidden instead.
            Bitmap piconBitmap = AppController.getInstanceWithContext(getActivity()).getPiconBitmap(eventLocal.getServiceRef(), true, false);

            if (piconBitmap != null) {

                if (ProfilePreferences.getInstance().getBoolean2("check_usepicons", true)) {
                    imageViewPicon.setVisibility(View.VISIBLE);

                    AppController controller = AppController.getInstanceWithContext(getActivity());

                    // The recolouring runs only outside premium mode, outside the IPTV backend,
                    // and when the profile has "use_receiver" enabled.
                    if (!AppController.isPremiumMode() && !AppController.isIptvBackend && ProfilePreferences.getInstanceFor(controller.getContext(false)).getBoolean2("use_receiver", false)) {
                        controller.isNotLightMode();

                        // Turn black and the receiver's background colors into white
                        int iSize = piconBitmap.getWidth() * piconBitmap.getHeight();
                        // One packed ARGB int per pixel, filled row by row with stride = width; a
                        // 100x60 picon gives 6000 entries.
                        int iPixelsBuffer[] = new int[iSize];

                        piconBitmap.getPixels(iPixelsBuffer, 0, piconBitmap.getWidth(), 0, 0,
                                piconBitmap.getWidth(), piconBitmap.getHeight());

                        for (int i = 0; i < iSize; i++) {

                            int r = Color.red(iPixelsBuffer[i]);
                            int g = Color.green(iPixelsBuffer[i]);
                            int b = Color.blue(iPixelsBuffer[i]);

                            // Compares the whole ARGB value, so only fully opaque black
                            // (0xFF000000) matches here. The two RGB tests below ignore alpha, so
                            // even transparent pixels of those colours become opaque white.
                            if (iPixelsBuffer[i] == Color.BLACK) {
                                iPixelsBuffer[i] = 0xFFFFFFFF;
                            }

                            if (r == 0 && g == 26 && b == 75 )
                                iPixelsBuffer[i] =  0xFFFFFFFF;

                            if (r == 63 && g == 22 && b == 99 )
                                iPixelsBuffer[i] =  0xFFFFFFFF;
                        }

                        // setPixels needs a mutable bitmap, so the pixels are written into a
                        // mutable ARGB_8888 copy. The bitmap returned by getPiconBitmap is not
                        // written to.
                        Bitmap bitmapCopyColored = piconBitmap.copy(Bitmap.Config.ARGB_8888, true);

                        bitmapCopyColored.setPixels(iPixelsBuffer, 0, piconBitmap.getWidth(), 0, 0,
                                piconBitmap.getWidth(), piconBitmap.getHeight());

                        piconBitmap = bitmapCopyColored;
                    }

                    imageViewPicon.setImageBitmap(piconBitmap);
                } else {
                    imageViewPicon.setVisibility(View.GONE);
                }
            } else {
                imageViewPicon.setVisibility(View.GONE);
            }

            String description = eventLocal.getShortDescription();

            // A title equal to the literal "*****" takes the else branch, which shows the no-EPG
            // placeholder instead of event text.
            if (!"*****".equals(eventLocal.getTitle())) {

                boolean useDescriptionTitle = false;
                // A null or whitespace-only title makes the short description serve as both the
                // title and the description body.
                if ((eventLocal.getTitle() == null) || (eventLocal.getTitle().trim().length() == 0)) {
                    useDescriptionTitle = true;
                }

                if (!useDescriptionTitle) {
                    textViewEventTitle.setText(eventLocal.getTitle());
                } else {
                    textViewEventTitle.setText(eventLocal.getShortDescription());
                    useDescriptionTitle = true;
                }

                String tagsText = "";
                // The tags line is added only when the preference is on and the tag string is
                // non-empty.
                if (ProfilePreferences.getInstance().getBoolean2("check_showtags", true)
                        && (eventLocal.getTags().length() > 0))
                    tagsText = "\n" + getString(R.string.tags) + " " + eventLocal.getTags();

                // The genre line is assigned with `=`, not appended. When a genre name is found,
                // it replaces any tags line built above.
                if (eventLocal.genreId != null
                        && ProfilePreferences.getInstance().getBoolean2("check_show_genre", true)) {
                    String genreName = AppController.getInstance().getGenreName(null, eventLocal.genreId, false);
                    if (genreName != null)
                        tagsText = "\n" + getString(R.string.content_type) + ": " + genreName;
                }

                String locationText = "";
                // The location is read from the `event` field only, not from the `lastEvent`
                // fallback.
                if (event != null && event.location != null && event.location.length() > 0) {
                    locationText = getString(R.string.movielocation);

                    String location = event.location;
                    // The movie directory prefix is removed so that only the sub-folder shows. For
                    // example, with directory "/m/" and location "/m/Series/", the result is
                    // "Series/", which becomes "<label> Series" after the trailing-slash trim
                    // below.
                    if (location.startsWith(AppController.getInstanceWithContext(getActivity()).getMovieDir(true)))
                        location = location.replace(AppController.getInstanceWithContext(getActivity()).getMovieDir(true), "");

                    // An empty remainder means the event sits in the movie directory itself;
                    // ".Trash" is shown with its translated name.
                    if (location.length() == 0)
                        location = getString(R.string.location_default);
                    else if (location.equals(".Trash"))
                        location = getString(R.string.trash);

                    locationText += " " + location;

                    if (locationText.endsWith("/"))
                        locationText = locationText.substring(0, locationText.length() - 1);

                }

                // `locationText` is never null at this point. When no location was found, this
                // appends a bare line break unless a dialog is open.
                if (locationText != null) {
                    AppController.getInstanceWithContext(getActivity());
                    if (!AppController.dialogOpen)
                        tagsText += "\n" + locationText;
                }

                // The extra leading newline puts a blank line between the extended description and
                // the tags block.
                if (tagsText.length() > 0) {
                    tagsText = "\n" + tagsText;
                }

                if (useDescriptionTitle) {
                    textViewDescription.setText(eventLocal.getShortDescription());
                } else {
                    textViewDescription.setText(eventLocal.getTitle() + "\n\n"
                            + eventLocal.getExtendedDescription(false)
                            + tagsText + "\n\n");
                }

                // `duration` is in seconds, and integer division truncates: 5399 s gives 89
                // minutes.
                int durationMin = (eventLocal.duration / 60);
                String durationText = getString(R.string.duration) + ": " + durationMin + " minutes";

                // The fourth-from-last formatDate flag is true for events that cannot be recorded.
                String timeText = AppController.getInstanceWithContext(getActivity()).formatDate(eventLocal.startTime, false, false, false,
                        !eventLocal.canRecord(), false) + " ("
                        + durationText + ")";

                textViewEventTime.setText(timeText);
            } else {
                textViewEventTitle.setText(R.string.no_epg_data_dummy);
                textViewDescription.setText("");
                textViewEventService.setText("");
                // In the placeholder branch, the time line shows a start/end range only when an
                // end time exists.
                if (eventLocal.endTime != null) {

                    String startText = "";

                    startText = AppController.getInstanceWithContext(getActivity()).formatDate(
                            eventLocal.startTime, false, false, false, !eventLocal.canRecord(), false)
                            + " - "
                            + DatabaseHelper.getDateFormat().format(eventLocal.startTime)
                            + " - "
                            + DatabaseHelper.getDateFormat().format(eventLocal.endTime);

                    textViewEventTime.setText(startText);
                } else {
                    textViewEventTime.setText("");
                }

                // In this branch the title always equals "*****", so the time view is always
                // overwritten with the short description, or cleared when that is null.
                if ("*****".equals(eventLocal.getTitle())) {
                    if (eventLocal.getShortDescription() != null) {
                        textViewEventTime.setText(eventLocal.getShortDescription());
                    } else {
                        textViewEventTime.setText("");
                    }
                }
            }

            coverView = rootView.findViewById(R.id.imageViewCover);

            // The cover is looked up only when the layout has a cover view, a cover is flagged as
            // loaded, and the artwork preference is on.
            if (coverView != null && coverLoaded && showArtwork) {

                Bitmap cover = null;

                DatabaseHelper dbHelper = AppController.getInstanceWithContext(getActivity()).database;

                String serviceRef = eventLocal.serviceRef;

                if (serviceRef != null) {

                    Cursor cursor = null;
                    Cursor cursor2 = null;

                    // Double quotes are removed because the reference is placed inside
                    // double-quoted SQL literals below.
                    serviceRef = serviceRef.replace("\"", "");

                    byte[] resultCoverHq = null;
                    byte[] resultCover = null;

                    try {

                        // Both queries match the service reference with its bouquet suffix
                        // stripped. `movies` supplies the normal cover and `cover` supplies the
                        // high-quality one.
                        cursor = dbHelper.database.query("movies", new String[]{"cover"}, "servicereffile = \"" + DatabaseHelper.stripBouquetSuffix(serviceRef) + "\"", null, null, null, null);
                        cursor2 = dbHelper.database.query("cover", new String[]{"coverhq"}, "serviceref = \"" + DatabaseHelper.stripBouquetSuffix(serviceRef) + "\"", null, null, null, null);

                        // A cover is used only when exactly one movie row matches. The
                        // high-quality blob is used only when exactly one cover row matches as
                        // well, and it takes precedence over the normal one.
                        if (cursor.getCount() == 1) {
                            cursor.moveToFirst();
                            if (cursor2.getCount() == 1) {
                                cursor2.moveToFirst();
                                resultCoverHq = cursor2.getBlob(cursor2.getColumnIndex("coverhq"));
                            }

                            if (resultCoverHq != null) {
                                resultCover = resultCoverHq;
                            } else {
                                resultCover = cursor.getBlob(cursor.getColumnIndex("cover"));
                            }
                            if (resultCover != null) {

                                ByteArrayInputStream imageStream = new ByteArrayInputStream(
                                        resultCover);
                                // decodeStream returns null for bytes it cannot decode, and that
                                // leads to the no-cover branch below.
                                cover = BitmapFactory.decodeStream(imageStream);
                            }
                        }
                    } finally {
                        // Both cursors are closed even if a query or decode throws; a cursor that
                        // was never assigned stays null and is skipped.
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (cursor2 != null) {
                            cursor2.close();
                        }
                    }
                }

                if (coverView != null) {
                    if (cover != null) {
                        coverView.setVisibility(View.VISIBLE);

                        /* Scale max height */
                        int maxToolbarHeight = AppController.getInstanceWithContext(getActivity()).getWindowHeight() / 2;

                        // Enlarging applies only when neither the HQ preference nor HD icons are
                        // in use. The scale is min(3, 3w/h): 100x150 gives min(3, 2) = 2, so
                        // 200x300; 200x100 gives min(3, 6) = 3, so 600x300.
                        if (!useHqCover && !AppController.getInstanceWithContext(getActivity()).shouldUseHdIcon() && cover.getWidth() * 3 > 0) {
                            // Any exception during scaling leaves `cover` as the unscaled bitmap.
                            try {
                                int srcWidth = cover.getWidth();
                                int srcHeight = cover.getHeight();
                                float requiredSize = cover.getWidth() * 3;
                                float requiredWidth = requiredSize;
                                float scale = Math.min(requiredSize / srcWidth, requiredWidth / srcHeight);
                                Matrix matrix = new Matrix();
                                matrix.postScale(scale, scale);
                                if (srcWidth > 0 && srcHeight > 0) {

                                    // createBitmap applies the scale matrix to the full source
                                    // rectangle, with filtering enabled.
                                    Bitmap cropped = Bitmap.createBitmap(cover, 0, 0, srcWidth, srcHeight,
                                            matrix, true);

                                    BitmapDrawable drawable = new BitmapDrawable(cropped);
                                    int width = cropped.getWidth();
                                    int height = cropped.getHeight();
                                    cover = drawable.getBitmap();
                                }
                            } catch (Exception e) {
                            }
                        }

                        coverView.setImageBitmap(cover);
                        // The view height is 1.2 times the bitmap height, truncated and then
                        // capped: a 300 px cover gives 360, or 300 when the window is 600 px tall.
                        double heightNew = cover.getHeight();
                        heightNew = (int) (heightNew * 1.2);

                        if (heightNew > maxToolbarHeight) {
                            heightNew = maxToolbarHeight;
                        }

                        // The layout params object is changed in place; the new height takes
                        // effect at the view's next layout pass.
                        coverView.getLayoutParams().height = (int) heightNew;
                    } else {
                        coverView.setImageBitmap(null);
                        coverView.setVisibility(View.GONE);
                        // Clearing the flag makes later refreshes and onViewCreated skip the cover
                        // entirely.
                        coverLoaded = false;
                    }
                }
            } else if (coverView != null) {
                coverView.setVisibility(View.GONE);
                coverLoaded = false;
            }
        }

        AppController.log("Updating viewpager", false, false, false);

        // The sheet, indicator and pager are fetched from `rootView`, so refreshView needs
        // onCreateView to have run.
        final LinearLayout layoutSheet = (LinearLayout) rootView.findViewById(R.id.bottom_sheet);
        ViewPagerBottomSheetBehavior bottomSheetBehavior = ViewPagerBottomSheetBehavior.from(layoutSheet);
        final CustomTitlePageIndicator titleIndicator = (CustomTitlePageIndicator) rootView
                .findViewById(R.id.titlepager_details_sheet);
        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_details_sheet);

        setTitleIndicator(titleIndicator);
        titleIndicator.setAdditionalHeight(30);

        titleIndicator.setDetailMode(true);

        // Expand the sheet
        titleIndicator.setOnCenterItemClickListener(position -> bottomSheetBehavior.setState(3));

        // Tapping the handle is routed through DetailClickListener with code 0; code 1 is used for
        // the event icon below.
        rootView.findViewById(R.id.handle).setOnClickListener(new DetailClickListener(this, 0));

        AppController.getInstanceWithContext(getActivity());
        // Compact mode hides the whole sheet; otherwise the sheet starts collapsed on every
        // refresh.
        if (AppController.compactDetails)
            layoutSheet.setVisibility(View.GONE);
        else
            bottomSheetBehavior.setState(4); // collapsed

        AppController.getInstanceWithContext(getActivity());
        // In compact mode the prev/next controls are wired with codes 2–5 but hidden, and a
        // WaitTask is queued. The method then returns, skipping the indicator colour, swipe lock
        // and StatusHolder post.
        if (AppController.compactDetails) {
            EpgEvent2 event2 = event;
            if (event2 == null)
                event2 = lastEvent;

            ((ImageView) rootView.findViewById(R.id.imageViewEventIcon)).setVisibility(View.GONE);

            ImageView imageViewPrev = rootView.findViewById(R.id.imageViewPrev);
            imageViewPrev.setOnClickListener(new ImportSuccessStep(this, event2, 2));

            TextView textViewPrevEvent = rootView.findViewById(R.id.textViewPrevEvent);
            textViewPrevEvent.setText("");
            textViewPrevEvent.setOnClickListener(new ImportSuccessStep(this, event2, 3));

            ImageView imageViewNext = rootView.findViewById(R.id.imageViewNext);
            imageViewNext.setOnClickListener(new ImportSuccessStep(this, event2, 4));
            TextView textViewNextEvent = rootView.findViewById(R.id.textViewNextEvent);
            textViewNextEvent.setText("");
            textViewNextEvent.setOnClickListener(new ImportSuccessStep(this, event2, 5));

            imageViewPrev.setVisibility(View.GONE);
            textViewPrevEvent.setVisibility(View.GONE);
            imageViewNext.setVisibility(View.GONE);
            textViewNextEvent.setVisibility(View.GONE);

            TaskManager.getInstanceForActivity(null).addTask(new WaitTask());

            return;
        }

        titleIndicator.setCustomSelectedColor(AppController.getInstanceWithContext(getActivity()).getColor2(R.attr.color_titlepageindicator_selected_details));

        // Swiping is locked, so pages in the sheet change only through the indicator or code, not
        // by dragging.
        PagerUtils.lockSwipe(viewPager);

        EpgEvent2 event2 = event;
        if (event2 == null)
            event2 = lastEvent;

        // The icon starts hidden and is shown only by the branches further down.
        final ImageView imageViewEventIcon = rootView.findViewById(R.id.imageViewEventIcon);
        imageViewEventIcon.setVisibility(View.GONE);
        imageViewEventIcon.setOnClickListener(new DetailClickListener(this, 1));
        imageViewEventIcon.setOnLongClickListener(new EventIconLongClickListener(this));

        final ImageView imageViewPrev = rootView.findViewById(R.id.imageViewPrev);
        // The non-compact wiring uses codes 6, 7, 0 and 1. All four controls start hidden and
        // empty.
        imageViewPrev.setOnClickListener(new ImportSuccessStep(this, event2, 6));
        final TextView textViewPrevEvent = rootView.findViewById(R.id.textViewPrevEvent);
        textViewPrevEvent.setText("");
        textViewPrevEvent.setOnClickListener(new ImportSuccessStep(this, event2, 7));

        final ImageView imageViewNext = rootView.findViewById(R.id.imageViewNext);
        imageViewNext.setOnClickListener(new ImportSuccessStep(this, event2, 0));
        final TextView textViewNextEvent = rootView.findViewById(R.id.textViewNextEvent);
        textViewNextEvent.setText("");
        textViewNextEvent.setOnClickListener(new ImportSuccessStep(this, event2, 1));

        imageViewPrev.setVisibility(View.GONE);
        textViewPrevEvent.setVisibility(View.GONE);
        imageViewNext.setVisibility(View.GONE);
        textViewNextEvent.setVisibility(View.GONE);

        String eventTitle;
        if (event2 != null) {
            eventTitle = AppController.cleanTitle(event2.getTitle());
            // An event that is not recorded and has no matching service gets the movie icon, and
            // only if it can be recorded. Otherwise the timer icon is shown.
            if (!event2.recorded && !AppController.getInstanceWithContext(getActivity()).hasMatchingService(event2)) {
                if (event2.canRecord()) {
                    imageViewEventIcon.setVisibility(View.VISIBLE);
                    imageViewEventIcon.setImageDrawable(AppController.getInstanceWithContext(getActivity()).getDrawableFromAttr(R.attr.icon_details_movie));
                }
            } else {
                imageViewEventIcon.setVisibility(View.VISIBLE);

                imageViewEventIcon.setImageDrawable(AppController.getInstanceWithContext(getActivity()).getDrawableFromAttr(R.attr.icon_details_timer));

                Date now = new Date();
                boolean isCurrentEvent = false;

                // Both bounds are exclusive. With a start of 20:00 and an end of 21:00, the event
                // counts as current at 20:30 but not at exactly 20:00 or 21:00.
                if (event2.startTime != null && event2.startTime.getTime() < now.getTime() && event2.endTime != null && event2.endTime.getTime() > now.getTime())
                    isCurrentEvent = true;

                if (isCurrentEvent)
                    imageViewEventIcon.setColorFilter(AppController.getInstanceWithContext(getActivity()).getColor2(R.attr.colorListIconTimerActive));
                else
                    imageViewEventIcon.setColorFilter(AppController.getInstanceWithContext(getActivity()).getColor2(R.attr.colorProgressBarInverse));
            }
        } else {
            eventTitle = "___________";
        }

        // Clears the shared list selection, so no list row stays marked as selected.
        EventColumnIndexes.selectedIndex = -1;

        // The final UI update is posted to the UI thread with the cleaned title and the chosen
        // event.
        getActivity().runOnUiThread(new StatusHolder(this, eventTitle, event2));
    }

    /**
     * Only stores the event in both the field and the static fallback and resets
     * StatusHolder.state to 1; it does not redraw. In propertyChange, each setEvent call is
     * followed by refreshView.
     */
    public final void setEvent(EpgEvent2 event) {
        AppController.log("setEvent detailview " + ((event != null) ? event.getTitle() : "null"), false, false, false);

        lastEvent = event;
        StatusHolder.state = 1;
        this.event = event;
    }

    /**
     * Dispatches on the property name. Broadcasts may arrive off the UI thread, so view changes
     * are posted with runOnUiThread. Any exception, such as a cast failure or a null event, is
     * logged and swallowed.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        try {
            if ("DETAIL_CLICKED".equals(evt.getPropertyName())) {
                // The view lookup runs on the calling thread; only the state toggle is posted.
                LinearLayout layoutSheet = (LinearLayout) rootView.findViewById(R.id.bottom_sheet);
                ViewPagerBottomSheetBehavior bottomSheetBehavior = ViewPagerBottomSheetBehavior.from(layoutSheet);

                // Toggle between expanded and collapsed
                getActivity().runOnUiThread(() -> bottomSheetBehavior.setState(bottomSheetBehavior.getState() == 3 ? 4 : 3));

            } else if ("SEARCH_COMPLETED".equals(evt.getPropertyName())) {
                getActivity().runOnUiThread(this::refreshView);
            } else if ("TIMER_DATA_AVAILABLE".equals(evt.getPropertyName())
                    || "TIMER_REMOVED".equals(evt.getPropertyName())
                    || "MOVIE_FILE_MOVED".equals(evt.getPropertyName())
                    || "TIMER_STATE_CHANGED".equals(evt.getPropertyName())
                    || "TIMER_CONTENT_CHANGED".equals(evt.getPropertyName())) {

                // An EventChange replaces the current event when its timer event matches
                // getTimerEvent(), or, when it has no timer event, when its event matches. A plain
                // EpgEvent2 that is not a Bouquet replaces it unconditionally. The view is
                // refreshed whether or not anything matched.
                if (evt.getNewValue() != null) {

                    if (evt.getNewValue() != null && evt.getNewValue() instanceof EventChange) {
                        EventChange eventChange = (EventChange) evt.getNewValue();

                        if ((eventChange.timerEvent != null && eventChange.timerEvent.isSameEvent(getTimerEvent())) || (eventChange.timerEvent == null && eventChange.event.isSameEvent(getTimerEvent())))
                            setEvent(((EventChange) evt.getNewValue()).event);

                    } else {
                        if (evt.getNewValue() != null && evt.getNewValue() instanceof EpgEvent2 && !(evt.getNewValue() instanceof Bouquet))
                            setEvent((EpgEvent2) evt.getNewValue());
                    }
                }
                getActivity().runOnUiThread(this::refreshView);
            } else if ("MOVIE_RENAMED".equals(evt.getPropertyName())) {

                if (evt.getNewValue() != null && evt.getNewValue() instanceof String) {
                    // Writes to the `event` field; when only `lastEvent` is set, this throws and
                    // the catch below logs it.
                    event.setLocation((String) evt.getNewValue());
                }
                getActivity().runOnUiThread(this::refreshView);
            } else if ("MOVIE_PROGESS_SECONDS_UPDATED".equals(evt.getPropertyName())) {

                // A null, zero or negative value resets progress to 0. No refresh follows, so the
                // change shows on the next redraw.
                Integer seconds = (Integer) evt.getNewValue();
                event.progressSeconds = 0;
                if (seconds != null && seconds > 0)
                    event.progressSeconds = seconds;

            } else if ("MOVIE_TAGS_CHANGED".equals(evt.getPropertyName())) {

                if (evt.getNewValue() != null && evt.getNewValue() instanceof String) {
                    // The new tag string replaces the old one; refreshView then redraws the tags
                    // line.
                    event.tags = (String) evt.getNewValue();
                }
                getActivity().runOnUiThread(this::refreshView);
            }
        } catch (Exception e) {
            AppController.logException("Error in propertyChange", e);
        }
    }

    /**
     * Searches the current event with the app selected by the given preference
     * (YouTube, IMDb, MovieMate or SeriesMate).
     */
    public final void openExternalSearch(final String extension) {

        int delete = ProfilePreferences.getInstance().getIntValue(-2, extension);

        switch (delete) {

            case -2:
                break;

            case 0:

                // Each search branch first checks for an event and does nothing further when
                // neither `event` nor `lastEvent` is set.
                if (getTimerEvent() == null) {
                    refreshContent();
                    break;
                }

                String urlMode = ProfilePreferences.getInstance().getString2("youtube_app", "0");


                // Legacy versions always take the desktop web route, whatever the preference says.
                boolean isMicro = (AppController.getInstanceWithContext(null).isLegacyVersion());

                if (isMicro) {
                    urlMode = "1";
                }

                String plot = AppController.cleanTitle(getTimerEvent().getTitle());

                if (plot == null || plot.trim().length() == 0) {
                    plot = AppController.cleanTitle(getTimerEvent().getShortDescription());
                }
                // The search text is the cleaned title plus " Trailer".
                if (plot != null) {
                    String query = plot;
                    query = cleanTitle(query) + " Trailer";

                    // The outer catch swallows failures from every launch attempt below, including
                    // the browser fallback.
                    try {
                        if ("0".equals(urlMode)) {

                            // If launching the app intent throws, for example because no activity
                            // handles it, the search opens in the browser instead.
                            try {
                                if (AppController.getInstanceWithContext(null).isPackageInstalled("com.google.android.youtube") || AppController.getInstanceWithContext(null).isPackageInstalled("com.amazon.youtube_apk")) {

                                    Intent intent = new Intent(Intent.ACTION_SEARCH);
                                    intent.setPackage("com.google.android.youtube");
                                    intent.putExtra("query", query);
                                    // A new task flag is set on the search intent.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    getActivity().startActivity(intent);

                                } else {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            getActivity(), AppController.getInstanceWithContext(null).getDialogTheme());
                                    builder.setTitle(R.string.app_not_installed_title);
                                    builder.setMessage(R.string.app_not_installed_youtube);
                                    builder.setPositiveButton(R.string.close, null);

                                    Dialog dialog = builder.create();

                                    // Failures while showing the dialog are ignored, so a missing
                                    // window does not crash the search.
                                    try {
                                        dialog.show();
                                    } catch (Exception e1) {
                                    }
                                }
                            } catch (Exception e) {
                                // Fall back to the browser
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("http://m.youtube.com/results?q="
                                                + DreamEpgConnection.urlEncode(query)));
                                getActivity().startActivity(intent);
                            }
                        } else {
                            // Mode "1" uses the desktop URL; any other value besides "0" uses the
                            // mobile one.
                            String browserUrl = "http://m.youtube.com/results?q=";

                            if ("1".equals(urlMode)) {
                                browserUrl = "http://www.youtube.com/results?q=";
                            }

                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(browserUrl + DreamEpgConnection.urlEncode(query)));

                            getActivity().startActivity(intent);
                        }
                    } catch (Exception e) {
                    }
                }

                refreshContent();

                break;
            case 1:

            if (getTimerEvent() == null) {
                refreshContent();
                break;
            }

            // Same scheme as the video search: "0" means the app, other values mean the web.
            // Legacy versions are forced to "1".
            String imdbUrlMode = ProfilePreferences.getInstance().getString2("imdb_app", "0");

            isMicro = (AppController.getInstanceWithContext(null).isLegacyVersion());

            if (isMicro) {
                imdbUrlMode = "1";
            }

            plot = AppController.cleanTitle(getTimerEvent().getTitle());

            if (plot == null || plot.trim().length() == 0) {
                plot = AppController.cleanTitle(getTimerEvent().getShortDescription());
            }

            // The app route queries the raw event title through cleanTitle; the short-description
            // fallback in `plot` is used only when falling back to openImdbSearch.
            if ("0".equals(imdbUrlMode)) {

                if (AppController.getInstanceWithContext(null).isPackageInstalled("com.imdb.mobile")) {
                    try {
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("imdb:///find?s=tt&q=" + cleanTitle(getTimerEvent().getTitle())));
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        AppController.logException("IMDb", e);
                        // Only this first app branch logs the failure before falling back; the
                        // second one falls back silently.
                        openImdbSearch(plot, false);
                    }
                } else if (AppController.getInstanceWithContext(null).isPackageInstalled("com.imdb.mobile.kindle")) {
                    try {
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("imdb:///find?s=tt&q=" + cleanTitle(getTimerEvent().getTitle())));
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        openImdbSearch(plot, false);
                    }
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity(), AppController.getInstanceWithContext(null).getDialogTheme());
                    builder.setTitle(R.string.app_not_installed_title);
                    builder.setMessage(R.string.app_not_installed_imdb);
                    builder.setPositiveButton(R.string.close, null);

                    Dialog dialog = builder.create();

                    try {
                        dialog.show();
                    } catch (Exception e1) {
                    }
                }
            } else {

                // The boolean passed on is true only for mode "1".
                openImdbSearch(plot, "1".equals(imdbUrlMode));
            }
            refreshContent();

            break;
            case 2:
                if (getTimerEvent() == null) {
                    refreshContent();
                    break;
                }

                plot = AppController.cleanTitle(getTimerEvent().getTitle());

                if (plot == null || plot.trim().length() == 0) {
                    plot = AppController.cleanTitle(getTimerEvent().getShortDescription());
                }

                // Either package passes the check. The intent is implicit, so the system resolves
                // which app receives the search action.
                if (AppController.getInstanceWithContext(null).isPackageInstalled("com.moviematepro")
                        || AppController.getInstanceWithContext(null).isPackageInstalled("com.moviematelite")) {

                    Intent intent = new Intent("com.moviemate.action.SEARCH");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.putExtra("query", cleanTitle(plot));
                    getActivity().startActivity(intent);
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                            AppController.getInstanceWithContext(null).getDialogTheme());
                    builder.setTitle(R.string.app_not_installed_title);
                    builder.setMessage(R.string.app_not_installed_moviemate);
                    builder.setPositiveButton(R.string.close, null);
                    // The neutral button is handled by WizardExitStep with code 1; the other app
                    // uses code 0.
                    builder.setNeutralButton("Google Play",
                            new WizardExitStep(this, 1));

                    Dialog dialog = builder.create();

                    try {
                        dialog.show();
                    } catch (Exception e1) {
                    }
                }
                refreshContent();
                break;
            case 3:
                if (getTimerEvent() == null) {
                    refreshContent();
                    break;
                }

                plot = AppController.cleanTitle(getTimerEvent().getTitle());

                if (plot == null || plot.trim().length() == 0) {
                    plot = AppController.cleanTitle(getTimerEvent().getShortDescription());
                }

                // Same flow as the case above, with a single package checked and a different
                // search action.
                if (AppController
                        .getInstanceWithContext(null)
                        .isPackageInstalled(
                        "com.tgomews.seriesmate")) {

                    Intent intent5 = new Intent(
                            "com.seriesmate.action.SEARCH");
                    intent5.addCategory("android.intent.category.DEFAULT");
                    intent5.putExtra("query", cleanTitle(plot));
                    getActivity().startActivity(intent5);
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                            AppController.getInstanceWithContext(null).getDialogTheme());
                    builder.setTitle(R.string.app_not_installed_title);
                    builder.setMessage(R.string.app_not_installed_seriesmate);
                    builder.setPositiveButton(R.string.close, null);
                    builder.setNeutralButton("Google Play",
                            new WizardExitStep(this, 0));

                    Dialog dialog = builder.create();

                    try {
                        dialog.show();
                    } catch (Exception e1) {
                    }
                }
                refreshContent();
                break;
        }
    }

}
