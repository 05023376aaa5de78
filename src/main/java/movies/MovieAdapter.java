/*
 * Backs a RecyclerView list of recorded movies. queryCursor picks a database query from the mode
 * (the list view's id) and the search text, createPageInfo resolves the column indices of that
 * cursor, readEvent turns each row into an EpgEvent2, and onBindViewHolder fills a MovieViewHolder
 * from that event. Rows with a group count above one are shown as virtual folders when that
 * preference is on; opening one stores its cleaned title in folderFilter and reloads, so the next
 * query receives that filter. Display options are read from the preferences once in the
 * constructor, while sortOrder is static and shared by every instance. The constructor ends by
 * calling reloadAtVisible, so every field must be set before that call.
 */
package movies;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.database.DatabaseHelper;
import app.epg.list.BaseListListener;
import app.epg.list.ColumnIndices;
import app.epg.list.EpgListAdapter;
import app.epg.list.RowButtonClickListener;
import app.epg2.AppController;
import app.imports.DreamFragment;
import app.model2.EpgEvent2;
import app.model2.LocationList;
import app.model2.Position;
import app.timers.TimerItem;
import app.ui.ProfilePreferences;

import de.zenrotec.dvbc.tv.player.R;

import java.io.ByteArrayInputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;

public final class MovieAdapter extends EpgListAdapter {

	public final boolean showProgress;
	public final String noDescriptionText;
	public final int coverWidth;
	public final Context context;
	/**
	 * Event handed to getCursorMovieSearch together with searchText when the list is in search
	 * mode.
	 */
	public final EpgEvent2 movie;
	/**
	 * Null until a folder row is opened in showEventDetails; passed as the last argument of every
	 * queryMovies call.
	 */
	public String folderFilter;
	public final boolean matchTitleOnly;
	public final boolean flat;
	public final boolean showChannelName;
	public final String updatingText;
	public final String virtualFolderText;
	public final boolean virtualFolders;
	public final Integer piconSize;
	/**
	 * The list view's id, used as a selector in queryCursor: 0 is trash, 1 is all movies, 2 is the
	 * default movie directory or a search, and higher values index the location list at mode - 2.
	 */
	public int mode;
	public final boolean showCoverList;
	public final boolean showStreamButton;
	/**
	 * Filmstrip bitmap tinted with the theme color, shown when a row has neither a stored cover
	 * nor a picon.
	 */
	public final Bitmap defaultCover;
	public final boolean hideCover;

	// Sort order shared by all movie lists, -1 until read from the preferences
	public static int sortOrder = -1;
	/**
	 * Set by setFilter; a non-null value in mode 2 switches queryCursor to the search query, and a
	 * non-empty value also shows the timer icon on every row.
	 */
	public String searchText;
	/**
	 * Row layout inflated for each view holder in onCreateViewHolder.
	 */
	public final int itemLayoutId;

	/**
	 * The movieList activity supplies strings and preferences and is kept as context for binding,
	 * while the context activity is handed to the superclass.
	 */
	public MovieAdapter(Activity movieList, int itemLayoutId, Activity context,
			DreamFragment movieHelper, View view, String searchText,
			EpgEvent2 movie, String filter, AdapterCallbacks statusUpdateCallback,
			boolean flat, BaseListListener aListener, int type) {
		super(context, movieHelper, (RecyclerView) view,
				statusUpdateCallback, aListener, type);
		// filter is a field of the superclass, not of this adapter.
		this.filter = filter;
		this.searchText = searchText;
		this.itemLayoutId = itemLayoutId;
		this.movie = movie;
		// Always true here; passed to the search query in queryCursor.
		this.matchTitleOnly = true;
		this.hideCover = false;
		this.context = movieList;

		// Must be set before reloadAtVisible at the end of the constructor, because queryCursor
		// branches on it.
		this.mode = view.getId();
		this.flat = flat;
		// Width given to the progress frame when a row shows playback progress; otherwise the
		// frame width is set to 0.
		this.coverWidth = AppController.dpToPx(30);
		this.noDescriptionText = movieList.getString(R.string.no_desc);
		this.updatingText = movieList.getString(R.string.upd_movies);
		this.virtualFolderText = movieList.getString(R.string.virtual_folder);

		this.showProgress = ProfilePreferences.getInstanceFor(movieList)
				.getBoolean2("check_show_progress", true);
		this.virtualFolders = ProfilePreferences.getInstanceFor(movieList)
				.getBoolean2("virtual_folder", true);
		this.piconSize = ProfilePreferences.getInstanceFor(movieList)
				.getIntegerValue(0, "picon_size");
		this.showChannelName = ProfilePreferences.getInstanceFor(movieList)
				.getBoolean2("show_channel_name", false);

		// Chooses the large filmstrip attribute when picons are wide, so the placeholder matches
		// the picon shape.
		int bitmap;
		if (AppController.getInstanceWithContext(movieList).isWidePicon())
			bitmap = R.attr.filmstrip_large;
		else
			bitmap = R.attr.filmstrip;
		boolean cacheInvalid = DreamFragment.invalidateCache;
		AppController.getInstanceWithContext(null);
		// The chosen attribute is resolved through getColor2 and the result is used as the
		// resource id of the image to decode.
		Bitmap filmstrip = BitmapFactory.decodeResource(activity.getResources(),
				AppController.getInstanceWithContext(activity)
						.getColor2(bitmap));
		int filmstripColor = AppController.getInstanceWithContext(activity)
				.resolveColor(null, R.attr.colorFilmstrip);

		// Tint the filmstrip placeholder with the theme color
		Paint paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(filmstripColor,
				PorterDuff.Mode.SRC_IN));
		// Draws the filmstrip into a new ARGB_8888 bitmap of the same size; with SRC_IN the paint
		// keeps the filmstrip's alpha and replaces every visible pixel with filmstripColor.
		Bitmap tinted = Bitmap.createBitmap(filmstrip.getWidth(),
				filmstrip.getHeight(), Bitmap.Config.ARGB_8888);
		new Canvas(tinted).drawBitmap(filmstrip, 0.0f, 0.0f, paint);
		defaultCover = tinted;

		this.showCoverList = ProfilePreferences.getInstance().getBoolean2(
				"check_show_cover_list", false);
		this.showStreamButton = ProfilePreferences.getInstanceFor(null)
				.getBoolean2("show_stream_button", true);
		// Since sortOrder is static, the preference is parsed only by the first adapter that finds
		// it still at -1; a value that does not parse as an integer falls back to 3, as does a
		// missing one.
		if (sortOrder == -1) {
			try {
				sortOrder = Integer.parseInt(ProfilePreferences.getInstanceFor(
						movieList).getString2("movie_sort", "3"));
			} catch (Exception ex) {
				sortOrder = 3;
			}
		}

		this.mode = view.getId();

		// First load; runs queryCursor with the mode and filters set above.
		reloadAtVisible(null, null, false);
	}

    /**
     * Turns a stored location path into display text. With a movie directory of
     * "/media/hdd/movie/", the location "/media/hdd/movie/Kids/" becomes "Kids/", then "<label>
     * Kids/", and finally "<label> Kids" once the trailing slash is cut. Without the label the
     * result starts with a space, as in " Kids". A null location returns only the label, or ""
     * when addLocationLabel is false.
     */
    public static String formatLocation(Context context, String location, boolean addLocationLabel) {

		String movieLocation = context.getString(R.string.movielocation);
		if (!addLocationLabel)
			movieLocation = "";

		if (location != null) {
			String result = "";

			// replace removes every occurrence of the movie directory, not only the leading one.
			if (location.startsWith(AppController.getInstanceWithContext(
					context).getMovieDir(true)))
				location = location.replace(AppController
						.getInstanceWithContext(context).getMovieDir(true), "");
			// An empty remainder means the movie directory itself, and ".Trash" names the trash;
			// both are replaced by localized strings.
			if (location.length() == 0)
				location = context
						.getString(R.string.location_default);
			else if (location.equals(".Trash"))
				location = context
						.getString(R.string.trash);
			result = movieLocation + " " + location;

			if (result.endsWith("/"))
				result = result.substring(0, result.length() - 1);

			return result;
		} else {
			return movieLocation;
		}
	}

    /**
     * Each branch runs one query, stores the row count in a Position, passes the cursor to
     * checkLength and hands the count to runDeferred under a tag naming the list. The result is
     * null when mode points past the known locations or when the query itself throws.
     */
    @Override
    public Cursor queryCursor() {
        Cursor c = null;

        boolean virtualFolders = this.virtualFolders;
        Activity context = activity;

        try {
            // Trash
            if (mode == 0) {
                c = AppController
                        .getInstanceWithContext(context).database
                        .queryMovies(AppController
                                .getInstanceWithContext(context).getTrashDir(), sortOrder, ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther(), false, virtualFolders, this.folderFilter);
                // The count is read before checkLength is called on the cursor.
                Position p = new Position();
                p.position = c.getCount();

                AppController
                        .getInstanceWithContext(context).database
                        .checkLength(c);

                AppController.getInstanceWithContext(context).runDeferred(p, "MOVIES_COUNT_TRASH");

                // All
            } else if (mode == 1) {
                c = AppController
                        .getInstanceWithContext(context).database
                        .queryMovies(null, sortOrder, ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther(), false, virtualFolders, this.folderFilter);
                Position p = new Position();
                p.position = c.getCount();

                AppController
                        .getInstanceWithContext(context).database
                        .checkLength(c);

                AppController.getInstanceWithContext(context).runDeferred(p, "MOVIES_COUNT_ALL");

                // Default
            } else if (mode == 2 && searchText == null) {
                c = AppController
                        .getInstanceWithContext(context).database
                        .queryMovies(AppController
                                        .getInstanceWithContext(context).getMovieDir(true), sortOrder, ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther(), false, virtualFolders, this.folderFilter);
                Position p = new Position();
                p.position = c.getCount();

                AppController
                        .getInstanceWithContext(context).database
                        .checkLength(c);

                AppController.getInstanceWithContext(context).runDeferred(p, "MOVIES_COUNT_DEFAULT");

                // Default filtered
            } else if (mode == 2 && searchText != null) {
                c = AppController
                        .getInstanceWithContext(context).database
                        .getCursorMovieSearch(searchText, movie, matchTitleOnly,
                                sortOrder);
                Position p = new Position();
                p.position = c.getCount();

                AppController
                        .getInstanceWithContext(context).database
                        .checkLength(c);

                AppController.getInstanceWithContext(context).runDeferred(p, "MOVIE_SEARCH_COUNT");

                // Other
            } else {
                // Any mode above 2 selects a location by position: mode 3 reads entry 1, so at
                // least two locations must exist.
                LocationList locations = AppController.getInstanceWithContext(context)
                        .getLocations(null, true, false);

                // When the list has too few locations, no query runs and c stays null.
                if (locations.locations.size() > mode - 2) {
                    c = AppController
                            .getInstanceWithContext(context).database
                            .queryMovies(locations.locations.get(mode - 2), sortOrder, ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther(), false, virtualFolders, this.folderFilter);
                    final Position p = new Position();
                    p.position = c.getCount();
                    AppController
                            .getInstanceWithContext(context).database
                            .checkLength(c);
                    AppController.getInstanceWithContext(context).runDeferred(p, "MOVIES_COUNT_OTHER");
                }
            }
        } catch (Exception ex) {
            AppController.logException("Error in MovieRecyclerViewAdapter",
                    ex);
        }
        return c;
    }

    @Override
    public int getPageSize() {
		// With covers in the list, a page holds 20 rows on the large grid and 10 otherwise;
		// without covers the superclass decides.
		if (showCoverList)
			if (largeGrid)
				return 20;
			else
				return 10;
		return super.getPageSize();
	}

	@Override
	public void showEventDetails(EpgEvent2 event) {
		// A folder row (more than one movie while virtual folders are on) does not open details:
		// its cleaned title becomes folderFilter and scrollTo(mode) clears the pages and reloads,
		// so the list refills with the query that carries the filter. Single movies go to the
		// superclass.
		if (event.movieCount > 1 && virtualFolders) {

			// set folder filter
			folderFilter = AppController.cleanTitle(event.title);

			scrollTo(mode);

			boolean cacheInvalid = DreamFragment.invalidateCache;
			AppController.getInstanceWithContext(null);
			return;

		}
		super.showEventDetails(event);
	}

	@Override
	public boolean isMultiSelect() {
		return true;
	}

    /**
     * Two events count as the same when the superclass says so, or when file, display title,
     * length in whole minutes and size all match. Lengths of 3540 and 3599 seconds both give 59
     * minutes and match; a null file or display title on recentItem never matches here.
     */
    @Override
    public boolean bothNull(EpgEvent2 recentItem, EpgEvent2 newItem) {
        if (super.bothNull(recentItem, newItem))
            return true;

        if (recentItem.file != null && recentItem.file.equals(newItem.file))
            if (recentItem.getDisplayTitle() != null
                    && recentItem.getDisplayTitle().equals(
                    newItem.getDisplayTitle()))
                if ((int) (recentItem.length / 60) == (int) (newItem.length / 60))
                    if (recentItem.size.equals(newItem.size))
                        return true;

        return false;
    }

	@Override
	public void scrollTo(int index) {
		clearPages(index);
		reloadAtVisible(null, null, false);
	}

	@Override
	public void setFilter(String filter) {
		searchText = filter;
	}

	@Override
	public boolean keepCursorOpen() {
		// Cursors stay open unless the adapter was created flat.
		return !flat;
	}

	/**
	 * Fills a row in stages: placeholder check, text sizes, click handling, title and size/date
	 * heading, progress, timer or folder icon, cover or picon, description, colors, location and
	 * stream button. Later stages can overwrite heading text set earlier.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder baseHolder,
			int position) {

		Context context = this.context;
		MovieViewHolder holder = (MovieViewHolder) baseHolder;

		// Placeholder rows are blanked and most of their views hidden; progressBar, streamArea and
		// locationView are null-checked because the layout may not contain them.
		final EpgEvent2 value = getEventAt(position, true);

		// Placeholder
		if (value.placeholder) {
			holder.titleView.setText("");
			holder.infoView.setText("");
			holder.detailsView.setText("");
			if (holder.progressBar != null)
				holder.progressBar.setVisibility(View.GONE);
			holder.coverView.setVisibility(View.GONE);
			if (holder.streamArea != null)
				holder.streamArea.setVisibility(View.GONE);
			holder.coverFrame.setVisibility(View.GONE);
			holder.coverFooter.setVisibility(View.GONE);
			if (holder.locationView != null)
				holder.locationView.setVisibility(View.GONE);
			return;
		}

		// When getIconForListType returns a value other than -1, that value sets the title size in
		// sp and getTimerModeIcon sets the size of details and info; -1 keeps the layout's sizes.
		if (getIconForListType() != -1) {
			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getIconForListType());

			holder.detailsView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getTimerModeIcon());

			holder.infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getTimerModeIcon());
		}

		// movingState comes from the pid column in readEvent; a value of 1 removes click handling
		// and, further down, greys the texts and shows the wait message.
		final boolean inMovingState = value.movingState == 1;

		if (!inMovingState)
			setClickListeners(holder.itemView, value, false);
		else {
			holder.itemView.setOnClickListener(null);
			holder.itemView.setOnLongClickListener(null);
		}

		final View positionFrame = holder.progressFrame;
		final TextView heading = holder.infoView;

		updateSelectionBackground(holder.itemView, value);

		if (value.movieCount > 1 && virtualFolders)
			holder.titleView.setText(AppController.cleanTitle(value.title));
		else
			holder.titleView.setText(value.getDisplayTitle());

		// For folders the details start with the movie count and a newline; the size is appended
		// after the try below.
		if (value.movieCount > 1 && virtualFolders) {
			holder.detailsView.setText(value.movieCount + " "
					+ updatingText + "\n");
		}

		// Date / time
		Date date = null;
		String numberValue = "";
		try {
			date = value.getTime();
			String dateText = AppController
					.getInstanceWithContext(context).formatDate(
							date, false, false, false, true,
							false)
					+ " "
					+ DatabaseHelper.getDateFormat().format(date);

			// Bytes divided by 2^30 and shown with one decimal: 1610612736 bytes gives "1.5", and
			// anything under 0.05 GB shows as "0.0".
			double sizeInGb = Double.valueOf(value.size) / (1024 * 1024 * 1024);
			NumberFormat format = new DecimalFormat("#0.0");
			// Whole minutes from seconds: 5430 seconds gives 90.
			int minutes = (int) (value.length / 60);

			if (value.movieCount > 1 && virtualFolders) {
				numberValue = format.format(sizeInGb) + " GB";
				holder.detailsView.setText(holder.detailsView.getText()
						.toString() + numberValue);
				heading.setText(virtualFolderText);
			} else {
				// A movie with a positive length shows "90 <min> / 1.5 GB" inside parentheses
				// after the date; a length under 60 seconds shows only the size.
				if (minutes > 0 && (!virtualFolders || value.movieCount < 2))
					numberValue = minutes
							+ " "
							+ context.getString(R.string.minutes_short)
							+ " / " + format.format(sizeInGb) + " GB";
				else
					numberValue = format.format(sizeInGb) + " GB";
				heading.setText(dateText + " (" + numberValue + ")");
			}

			// Progress failures leave the row text as it is
			try {
				// A null progress throws here and the empty catch leaves the progress bar as it
				// was.
				int progress = value.progress.intValue();

				if (holder.progressBar != null) {

					// The bar is shown only when enabled, non-zero and not on a folder row; its
					// maximum is the length in minutes, and the frame gets coverWidth so the bar
					// has room.
					if (showProgress && progress != 0
							&& (!virtualFolders || value.movieCount == 1)) {
						holder.progressBar.setMax(minutes);
						holder.progressBar.setProgress(progress);
						holder.progressBar.setVisibility(View.VISIBLE);
						positionFrame.getLayoutParams().width = coverWidth;
					} else {
						holder.progressBar.setVisibility(View.GONE);
						positionFrame.getLayoutParams().width = 0;
					}
				}
			} catch (Exception ex) {
			}
		} catch (Exception ex) {
			// Any failure while formatting the date or size replaces the heading with the unknown
			// text; numberValue may then still be empty.
			heading.setText(R.string.unknown);
		}

		ImageButton timerButton = holder.timerButton;
		final boolean showStreamButton = this.showStreamButton;
		View streamContainer = holder.streamArea;
		final boolean hidePositionFrame;

		if (timerButton != null) {

			// Folder rows reuse the timer button as a count badge: 2 to 9 movies get a matching
			// icon and any higher count the 9-plus icon.
			if (value.movieCount > 1 && virtualFolders) {
				final int icon;
				switch (value.movieCount) {
				case 2:
					icon = R.attr.icon_multiple_2;
					break;

				case 3:
					icon = R.attr.icon_multiple_3;
					break;

				case 4:
					icon = R.attr.icon_multiple_4;
					break;

				case 5:
					icon = R.attr.icon_multiple_5;
					break;

				case 6:
					icon = R.attr.icon_multiple_6;
					break;

				case 7:
					icon = R.attr.icon_multiple_7;
					break;

				case 8:
					icon = R.attr.icon_multiple_8;
					break;

				case 9:
					icon = R.attr.icon_multiple_9;
					break;

				default:
					icon = R.attr.icon_multiple_9_plus;
					break;
				}

				// Folder icon with the number of movies
				timerButton.setImageDrawable(AppController
						.getInstanceWithContext(activity)
						.getDrawableFromAttr(
								icon));
				timerButton.setVisibility(View.VISIBLE);
				if (streamContainer != null)
					streamContainer.setVisibility(View.GONE);
				timerButton.setOnClickListener(new RowButtonClickListener(
						this, value, 2));
				hidePositionFrame = true;

			} else {

				boolean inTimeSpan;
				TimerItem timerEntry = AppController
						.getInstanceWithContext(activity).findTimerForEvent(
								value);

				java.util.Date currDateServer = AppController
						.getServerTime();

				// A timer is running when the server time lies strictly between its start and end.
				inTimeSpan = timerEntry != null
						&& timerEntry.startTime.getTime() < currDateServer
								.getTime()
						&& timerEntry.endTime.getTime() > currDateServer
								.getTime();

				boolean timerIconShown;
				// The timer icon is bound when the timer is running, has priorityLevel 1 or is
				// unset; any other row shows it only while a non-empty search text is set.
				if (inTimeSpan
						|| (timerEntry != null && (timerEntry.priorityLevel == 1)
								|| (timerEntry != null && timerEntry
										.isUnset()))) {
					timerIconShown = bindTimerIcon(timerButton, value,
							inTimeSpan);
				}

				else {
					if (searchText != null && searchText.length() > 0) {
						timerIconShown = bindTimerIcon(timerButton, value,
								inTimeSpan);
					} else {
						timerButton.setVisibility(View.GONE);
						timerIconShown = false;
					}
				}

				if (streamContainer != null)
					streamContainer
							.setVisibility(showStreamButton ? View.VISIBLE
									: View.GONE);

				// The position frame is hidden when a timer icon is bound or when the stream
				// button preference is on, even if this layout has no stream area.
				hidePositionFrame = timerIconShown || showStreamButton;
			}
		} else
			hidePositionFrame = false;

		// With no timer button in the layout, hidePositionFrame is false and the frame stays
		// visible.
		if (positionFrame != null)
			positionFrame
					.setVisibility(hidePositionFrame ? View.GONE
							: View.VISIBLE);

		// Cover
		final View coverFrame = holder.coverFrame;
		final View coverFooter = holder.coverFooter;
		final boolean showCoverList = this.showCoverList;
		final int mode = this.mode;
		final int iconSize = this.iconSize;
		final boolean fixLargeGrid = largeGrid;
		final Integer piconSizeValue = piconSize;

		ImageButton coverView = holder.coverView;
		// A stored cover wins when covers are enabled; width comes from computeIconWidth plus
		// iconSize, and in search mode the height is fixed at 135 or 60, which layout params read
		// as pixels.
		if (showCoverList && value.cover != null) {
			coverFooter.setVisibility(View.GONE);
			coverView.setImageBitmap(value.cover);
			coverFrame.setVisibility(View.GONE);
			coverView.setVisibility(View.VISIBLE);
			coverView.getLayoutParams().height = (int) ViewGroup.LayoutParams.MATCH_PARENT;

			if (AppController.getInstanceWithContext(context)
					.isWidePicon()) {
				coverView.getLayoutParams().width = computeIconWidth(
						piconSizeValue, true, fixLargeGrid)
						+ iconSize;
				if (mode == 2 && searchText != null)
					coverView.getLayoutParams().height = 135;
			} else {
				coverView.getLayoutParams().width = computeIconWidth(
						piconSizeValue, false, fixLargeGrid)
						+ iconSize;
				if (mode == 2 && searchText != null)
					coverView.getLayoutParams().height = 60;
			}
			coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {

			// Without a picon reference on the event, the service id is looked up from the channel
			// name.
			String serviceName = value.getPiconRef();
			if (serviceName == null)
				serviceName = AppController.getInstanceWithContext(context)
						.getServiceIdByName(value.getChannelName());

			// Only a non-empty service id with an existing picon reaches bindChannelCell, which
			// then handles the cover view, frame and footer.
			if (serviceName != null
					&& serviceName.length() != 0
					&& AppController.getInstanceWithContext(context)
							.hasPicon(serviceName)) {
				if (AppController.getInstanceWithContext(context)
						.isWidePicon())
					coverView.getLayoutParams().width = computeIconWidth(
							piconSizeValue, true, fixLargeGrid)
							+ iconSize;
				else
					coverView.getLayoutParams().width = computeIconWidth(
							piconSizeValue, false, fixLargeGrid)
							+ iconSize;
				coverView.getLayoutParams().height = (int) ViewGroup.LayoutParams.MATCH_PARENT;

				bindChannelCell(value.getPiconRef(), value.getChannelName(),
						holder.coverView, holder.coverFrame, position, !hideCover,
						value, holder.coverFooter, false, showChannelName,
						piconSizeValue, largeGrid);
			} else {
				// Otherwise the tinted filmstrip from the constructor fills the cover slot at
				// picon width.
				coverView.setImageBitmap(defaultCover);

				if (AppController.getInstanceWithContext(context)
						.isWidePicon()) {
					coverView.getLayoutParams().width = computeIconWidth(
							piconSizeValue, true, fixLargeGrid)
							+ iconSize;
					coverView.getLayoutParams().height = (int) ViewGroup.LayoutParams.MATCH_PARENT;
				} else {
					coverView.getLayoutParams().width = computeIconWidth(
							piconSizeValue, false, fixLargeGrid)
							+ iconSize;
					coverView.getLayoutParams().height = (int) ViewGroup.LayoutParams.MATCH_PARENT;
				}
				coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				coverFrame.setVisibility(View.GONE);
				coverView.setVisibility(View.VISIBLE);
				coverFooter.setVisibility(View.GONE);
			}
		}

		// Description and extended description are joined by joinTruncated with a limit of 200; an
		// empty result shows the no-description text.
		String descriptionText = AppController.joinTruncated(value.description,
				value.descriptionExtended, 200);

		if (descriptionText.length() == 0)
			descriptionText = noDescriptionText;

		// Folder rows keep their count and size in the details view instead of a description.
		if (value.movieCount < 2 || !virtualFolders)
			holder.detailsView.setText(descriptionText);

		holder.selectionFrame.setVisibility(View.VISIBLE);
		applyBackground(holder.rowBackground);

		// Formatting
		if (inMovingState) {
			boolean cacheInvalid = DreamFragment.invalidateCache;
			holder.titleView.setTextColor(AppController
					.getInstanceWithContext(null).getColor2(
							R.attr.color_text_title_disabled));
			heading.setText(R.string.wait_movie_move);
			holder.detailsView.setTextColor(AppController
					.getInstanceWithContext(null).getColor2(
							R.attr.color_text_title_disabled));
		} else {
			boolean cacheInvalid = DreamFragment.invalidateCache;
			holder.titleView.setTextColor(AppController
					.getInstanceWithContext(null).getColor2(
							R.attr.colorTextMain));
			holder.detailsView.setTextColor(AppController
					.getInstanceWithContext(null).getColor2(
							R.attr.colorTextDescription));
		}

		// Layouts with a location view show the labelled location there; without one, search mode
		// rebuilds the heading from the short date, the unlabelled location and numberValue, for
		// example "<date> / Kids / 1.5 GB", which also replaces the moving text.
		TextView locationView = holder.locationView;
		if (locationView != null)
			locationView.setText(formatLocation(context, value.location,
					true));
		else if (mode == 2 && searchText != null)
			heading.setText(AppController
					.getInstanceWithContext(context).formatDate(
							date, true)
					+ " /" + formatLocation(context, value.location, false) + " / "
					+ numberValue);

		// Handle click on stream button
		if (showStreamButton && streamContainer != null
				&& streamContainer.getVisibility() == View.VISIBLE)
			streamContainer.setOnClickListener(new ItemClickHandler(this, value));
	}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {

        // Inflates itemLayoutId without attaching it to the parent, which the RecyclerView does
        // itself.
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(itemLayoutId, parent, false);

        return new MovieViewHolder(view);
    }

    /**
     * Resolves every column index once per cursor for readEvent. getColumnIndexOrThrow throws
     * IllegalArgumentException when a column is missing, so _id is checked without being stored.
     */
    @Override
    public ColumnIndices createPageInfo(Cursor c) {
        final ColumnIndexHolder columns
                = new ColumnIndexHolder();

        c.getColumnIndexOrThrow("_id");

        columns.titleIndex = c
                .getColumnIndexOrThrow("title");

        columns.fileIndex = c.getColumnIndexOrThrow("file");
        columns.sizeIndex = c.getColumnIndexOrThrow("size");

        columns.serviceRefIndex = c
                .getColumnIndexOrThrow("serviceref");

        columns.serviceRefFileIndex = c
                .getColumnIndexOrThrow("servicereffile");

        columns.lengthIndex = c.getColumnIndexOrThrow("length");

        columns.serviceNameIndex = c.getColumnIndexOrThrow("servicename");

        columns.descriptionIndex = c.getColumnIndexOrThrow("description");

        columns.descriptionExtIndex = c.getColumnIndexOrThrow("descriptionext");

        columns.locationIndex = c.getColumnIndexOrThrow("location");

        columns.timeIndex = c.getColumnIndexOrThrow("time");

        columns.coverIndex = c.getColumnIndexOrThrow("cover");
        columns.pidIndex = c.getColumnIndexOrThrow("pid");
        columns.seenIndex = c.getColumnIndexOrThrow("seen");
        columns.seenSecondsIndex = c.getColumnIndexOrThrow("seenseconds");
        // groupCount is optional: getColumnIndex returns -1 when the query has no such column, and
        // readEvent then leaves movieCount untouched.
        columns.groupCountIndex = c
                .getColumnIndex("groupCount");
        columns.tagsIndex = c.getColumnIndexOrThrow("tags");

        return columns;
    }

    @Override
    public int getMenuRes() {
        return R.menu.menu_actionbar_movie;
    }

    @Override
    public int getEmptyTextResId() {
        return R.string.no_movies_found;
    }

    /**
     * Builds an event from the current cursor row using the indices from createPageInfo. An
     * unparsable time is ignored and leaves the time unset.
     */
    @Override
    public EpgEvent2 readEvent(Cursor c, ColumnIndices columnIndices) {

        final EpgEvent2 event = new EpgEvent2();

        ColumnIndexHolder columns = (ColumnIndexHolder) columnIndices;
        try {
            event.setTime(parseDate(c
                    .getString(columns.timeIndex)));
        } catch (ParseException e) {
            // no time
        }

        event.setTitle(c.getString(columns.titleIndex));
        event.setDescription(c.getString(columns.descriptionIndex));

        event.setDescriptionExtended(c.getString(columns.descriptionExtIndex));

        event.seriesName = null;

        event.setServiceName(c
                .getString(columns.serviceNameIndex));
        event.setServiceRef(c.getString(columns.serviceRefIndex));

        try {
            event.setTime(parseDate(c
                    .getString(columns.timeIndex)));
        } catch (ParseException e) {
            // no time
        }
        // length is in seconds (onBindViewHolder divides it by 60), and computeDerived is called
        // once time and length are set.
        event.length = c.getInt(columns.lengthIndex);
        event.computeDerived();

        String location = c.getString(columns.locationIndex);
        event.setLocation(location);

        event.file = c.getString(columns.fileIndex);
        event.serviceRefFile = c
                .getString(columns.serviceRefFileIndex);

        event.size = c.getLong(columns.sizeIndex);

        event.tags = c.getString(columns.tagsIndex);

        event.setSeen(c.getInt(columns.seenIndex));
        // A zero or negative seen position is stored as 0.
        Integer seenSeconds = Integer.valueOf((int) c.getInt(columns.seenSecondsIndex));
        if (seenSeconds != null && seenSeconds > 0)
            event.seenSeconds = seenSeconds;
        else
            event.seenSeconds = 0;

        // The pid column becomes movingState, which onBindViewHolder treats as moving when it is
        // 1.
        event.movingState = c.getInt(columns.pidIndex);

        if (columns.groupCountIndex >= 0)
            event.movieCount = c.getInt(columns.groupCountIndex);

        // Cover blobs are decoded only when covers are shown; a null or empty blob leaves cover
        // null, and BitmapFactory returns null for data it cannot decode.
        if (showCoverList) {
            byte[] cover = c
                    .getBlob(columns.coverIndex);
            ByteArrayInputStream imageStream;
            if (cover != null && cover.length > 0) {
                imageStream = new ByteArrayInputStream(cover);
                event.cover = BitmapFactory.decodeStream(imageStream);
            }
        }

        // The end time is computed last, after time and length are set.
        event.setEndTime(event.computeEndTime());

        return event;
    }
}
