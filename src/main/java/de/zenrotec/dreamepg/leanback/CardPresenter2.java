/*
 * Binds three kinds of items onto channel cards in a leanback row: EPG events, file downloads and
 * interactive TV portal entries. EPG events cover timers, live channel entries and a set of fixed
 * navigation cards recognised by marker keys such as "REFRESH#" or "FOLDER_BACK#".
 * onCreateViewHolder reads three theme colours into static fields, and applyCardBackground paints
 * them onto cards, so those colours stay 0 until a holder has been created. onBindViewHolder first
 * resets the card size, then each branch overwrites text, progress, badge and main image.
 * onUnbindViewHolder clears both images so a recycled card never shows the previous item's
 * pictures.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.preference.R;
import androidx.leanback.widget.Presenter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import app.database.DatabaseHelper;
import app.epg2.AppController;
import app.locations.EpgRowAdapter;
import app.locations.MovieCursorAdapter;
import app.model2.EpgEvent2;
import app.model2.FileInfo;
import app.model2.HbbtvEntry;
import app.ui.ProfilePreferences;
import app.ui.TimerHelper;

import java.util.Date;
import java.util.HashSet;

public final class CardPresenter2 extends Presenter
{
	/**
	 * Theme colours shared by every instance. Each onCreateViewHolder call overwrites them, and
	 * applyCardBackground reads them.
	 */
	public static int selectedColor;
	public static int outerColor;
	public static int normalColor;
	public final Activity activity;
	public final int height;
	public final int width;
	/**
	 * Only ever set to false by the shown constructor, so the timer branch in onBindViewHolder
	 * always takes the path that writes the movie label into the channel text.
	 */
	public final boolean channelLayout;
	public final int widthSelected;
	/**
	 * When true, timers always get the timer bookmark, and non-timer entries get no blue bookmark
	 * badge.
	 */
	public boolean badgesHidden = false;

	/**
	 * Uses 450 px as the focused card width.
	 */
	public CardPresenter2(Activity activity)
	{
		this(activity, 450);
	}

	public CardPresenter2(Activity activity, int size)
	{

		this.activity = activity;
		badgesHidden = android.support.v4.media.g_2.B();
		// The unfocused size is fixed at 320 x 176 px; the size argument only sets the focused
		// width.
		width = 320;
		height = 176;
		this.widthSelected = size;
		channelLayout = false;
	}

	@Override
	public final void onBindViewHolder(ViewHolder viewHolder, Object item)
	{
		// Sizes are reset on every bind because the marker-card branches below narrow the card to
		// 250 px; without this reset, a recycled view would keep that narrow size for an ordinary
		// item.
		ChannelCardView cardView = (ChannelCardView) viewHolder.view;
		cardView.setWidth(width);
		cardView.setWidthSelected(widthSelected);
		cardView.setHeight(height);
		cardView.setMainImageDimensions(width, height);

		if (item instanceof EpgEvent2)
		{
			final EpgEvent2 epgNow = (EpgEvent2) item;
			// Only entries whose key has no '#' and the channel-list marker card get a long-click
			// menu. Every other card, including one with a null key, has its listener cleared, so
			// a recycled view never keeps an old listener.
			if (epgNow.getKey() != null && ("CHANNELLIST#".equals(epgNow.getKey()) || !epgNow.getKey().contains("#")))
				cardView.setOnLongClickListener(new CardLongClickListener(this, epgNow));
			else
				cardView.setOnLongClickListener(null);

			if (epgNow.isTimer())
			{
				// Timer progress is picked in order: an explicit percent first, then elapsed
				// minutes against the duration in minutes (5400 s gives a maximum of 90), then an
				// empty bar for entries with a plain key, and otherwise no bar.
				if (epgNow.progressPercent != null && epgNow.progressPercent > 0)
				{
					cardView.setProgressMax(100);
					cardView.setProgress((int) ((float) epgNow.progressPercent));
					cardView.setProgressVisible(true);
				}
				else if (epgNow.hasDuration && ((int) (epgNow.duration / 60)) > 0)
				{
					cardView.setProgressMax((int) (epgNow.duration / 60));
					cardView.setProgress(epgNow.elapsedMinutes);
					cardView.setProgressVisible(true);
				}
				else if (epgNow.getKey() != null && !epgNow.getKey().contains("#"))
				{
					cardView.setProgressMax(100);
					cardView.setProgress(0); // 0%
					cardView.setProgressVisible(true);
				}
				else
					cardView.setProgressVisible(false);

				cardView.setTitleText(epgNow.getTitle());

				// The time prefix starts as the weekday of the start time. It is replaced when
				// both start and end times are known.
				String time = "";
				if (epgNow.startTime != null)
					time = DatabaseHelper.getWeekdayFormat().format(epgNow.startTime) + " ";
				if (epgNow.endTime != null && epgNow.startTime != null)
				{
					// For a timer whose end lies ahead, the bar is recomputed as used / full * 100
					// seconds and overrides the choice made above; for example, 900 used of 3600
					// full gives 25. The prefix then names only the end time, while a finished
					// timer shows its start - end range.
					if (epgNow.endTime.after(new Date()))
					{
						int durationSeconds = (int) ((epgNow.endTime.getTime() - epgNow.startTime.getTime()) / 1000);
						double used = (double) ((int) ((android.support.v4.media.g_2.c() - epgNow.startTime
								.getTime()) / 1000)) * 1.0;
						double full = (double) durationSeconds * 1.0;
						double average = (used / full) * 100;
						cardView.setProgressMax(100);
						cardView.setProgress((int) average);
						cardView.setProgressVisible(true);
						time = this.activity.getString(de.zenrotec.dvbc.tv.player.R.string.timer_until) + " "  + DatabaseHelper.getMonthFormat().format(epgNow.endTime) + " ";
					}
					else
						time = DatabaseHelper.getMonthFormat().format(epgNow.startTime) + " - "
								+ DatabaseHelper.getMonthFormat().format(epgNow.endTime) + " ";
				}
				// A DOWNLOAD status overrides the time prefix whatever the dates are.
				if ("DOWNLOAD".equals(epgNow.getStatus()))
					time = "Download ";

				cardView.setContentText(android.support.v4.media.g_2.o(time).append(epgNow.getChannelName()).toString());

				if (channelLayout)
				{
					cardView.setChannelText(android.support.v4.media.g_2.o(time).append(epgNow.getChannelName()).toString());
					cardView.findViewById(androidx.leanback.R.id.content_text).setVisibility(View.GONE);
					((TextView) cardView.findViewById(R.id.title_text)).setLines(2);
				}
				else
					cardView.setChannelText(this.activity.getString(de.zenrotec.dvbc.tv.player.R.string.card_movie));
			}
			else
			{
				// The channel number is shown only when the preference is on (default true) and
				// the number is positive.
				boolean showChannelNumber = ProfilePreferences.getInstanceFor(this.activity).getBoolean2("show_channel_no_card", true);
				if (showChannelNumber && epgNow.channelNumber > 0)
					cardView.setChannelText(epgNow.channelNumber + " - " + epgNow.getChannelName());
				else
					cardView.setChannelText(epgNow.getChannelName());
				cardView.setTitleText(epgNow.getTitle());

				// Progress counts whole minutes since the start against the duration in minutes.
				// For example, an event that started 30 minutes ago with a duration of 3600 s
				// shows 30 of 60. Without a start time the bar is hidden.
				int durationSeconds = epgNow.duration;
				cardView.setProgressMax((int) durationSeconds / 60);
				Date startTime = epgNow.startTime;
				Date endTime = new Date();
				int dur = 0;
				if (startTime != null)
					dur = Long.valueOf(endTime.getTime() - startTime.getTime()).intValue() / 1000 / 60;
				cardView.setProgress(dur);
				cardView.setProgressVisible(epgNow.startTime != null);
				// The content line shows the following event's title, prefixed with its start date
				// only when that title is not blank.
				if (epgNow.nextEvent != null)
				{
					String title2 = epgNow.nextEvent.getTitle();
					if (epgNow.nextEvent.startTime != null && title2 != null && title2.trim().length() > 0)
						title2 = DatabaseHelper.getDateFormat().format(epgNow.nextEvent.startTime) + " " + title2;
					cardView.setContentText(title2);
				}
			}

			Bitmap bitmap;
			// Timers reuse their cached bitmap and everything else looks up a picon by its channel's
			// reference. Only the final else branch below uses the result.
			if (epgNow.isTimer() && epgNow.cachedBitmap != null)
				bitmap = epgNow.cachedBitmap;
			else
				bitmap = AppController.getInstanceWithContext(this.activity).getPiconBitmap(epgNow.getServiceRef(), false, false);

			// Marker cards replace texts and image with fixed resources, clear the badge and
			// narrow the card to 250 x 176 px; the bitmap looked up above is not used here.
			if (("REFRESH#".equals(epgNow.getKey())))
			{
				// A key still listed in the adapter's pending keys gets the in-progress texts and
				// image instead of the idle ones.
				if (MovieCursorAdapter.pendingKeys.contains(epgNow.cacheKey))
				{
					cardView.setContentText(this.activity.getResources().getString(de.zenrotec.dvbc.tv.player.R.string.refresh_directory_3_progress));
					cardView.setTitleText(this.activity.getResources().getString(de.zenrotec.dvbc.tv.player.R.string.refresh_directory_2_progress));
					cardView.setMainImage(this.activity.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.refresh_progress_large));
				}
				else
				{
					cardView.setContentText(this.activity.getResources().getString(de.zenrotec.dvbc.tv.player.R.string.refresh_directory_3));
					cardView.setTitleText(this.activity.getResources().getString(de.zenrotec.dvbc.tv.player.R.string.refresh_directory_2));
					cardView.setMainImage(this.activity.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.refresh_large));
				}
				cardView.setBadgeImage(null);
				cardView.setChannelText(this.activity.getResources().getString(de.zenrotec.dvbc.tv.player.R.string.refresh_directory_1));
				cardView.setWidth(250);
				cardView.setWidthSelected(250);
				cardView.setHeight(height);
				cardView.setMainImageDimensions(250, 176);
			}
			else if (("LIST#".equals(epgNow.getKey())))
			{
				cardView.setMainImage(this.activity.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.ic_sort_large));
				cardView.setBadgeImage(null);
				cardView.setChannelText(this.activity.getResources().getString(de.zenrotec.dvbc.tv.player.R.string.open_list_1));
				cardView.setTitleText(this.activity.getResources().getString(de.zenrotec.dvbc.tv.player.R.string.open_list_2));
				cardView.setContentText(this.activity.getResources().getString(de.zenrotec.dvbc.tv.player.R.string.open_list_3));
				cardView.setWidth(250);
				cardView.setWidthSelected(250);
				cardView.setHeight(height);
				cardView.setMainImageDimensions(250, 176);
			}
			else if (("FOLDER_SUBDIR#".equals(epgNow.getKey())))
			{
				// A folder counts as protected when its path is in protected_dirs and not in
				// unlocked_dirs; it then shows the shield icon instead of the folder icon.
				boolean protectedDir = ProfilePreferences.getInstance().getStringSet2("protected_dirs", new HashSet<String>()).contains(
						epgNow.getPath())
						&& !ProfilePreferences.getInstance().getStringSet2("unlocked_dirs", new HashSet<String>()).contains(
								epgNow.getPath());

				if (protectedDir)
					cardView.setMainImage(this.activity.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.ic_verified_user_large));
				else
					cardView.setMainImage(this.activity.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.ic_folder_large));
				cardView.setBadgeImage(null);
				cardView.setChannelText(this.activity.getResources().getString(de.zenrotec.dvbc.tv.player.R.string.open_folder_1));
				cardView.setTitleText(epgNow.cacheKey);
				cardView.setContentText(null);
				cardView.setWidth(250);
				cardView.setWidthSelected(250);
				cardView.setHeight(height);
				cardView.setMainImageDimensions(250, 176);
			}
			else if (("FOLDER_MENU#".equals(epgNow.getKey())))
			{
				cardView.setMainImage(this.activity.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.ic_folder_new_large));
				cardView.setBadgeImage(null);
				cardView.setChannelText(epgNow.getPath() + " " + this.activity.getResources().getString(de.zenrotec.dvbc.tv.player.R.string.open_menu_folder_1));
				cardView.setTitleText(this.activity.getResources().getString(de.zenrotec.dvbc.tv.player.R.string.open_menu_folder_2));
				cardView.setContentText(this.activity.getResources().getString(de.zenrotec.dvbc.tv.player.R.string.open_menu_folder_3));
				cardView.setWidth(250);
				cardView.setWidthSelected(250);
				cardView.setHeight(height);
				cardView.setMainImageDimensions(250, 176);
			}
			else if (("FOLDER_BACK#".equals(epgNow.getKey())))
			{
				cardView.setMainImage(this.activity.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.ic_subdirectory_large));
				cardView.setBadgeImage(null);
				cardView.setChannelText(this.activity.getResources().getString(de.zenrotec.dvbc.tv.player.R.string.back_folder_1));
				// A back card whose target is the movie directory shows the default-location label
				// rather than the cache key.
				if (epgNow.getPath().equals(AppController.getInstanceWithContext(this.activity).getMovieDir(true)))
					cardView.setTitleText(this.activity.getString(de.zenrotec.dvbc.tv.player.R.string.location_default));
				else
					cardView.setTitleText(epgNow.cacheKey);
				cardView.setContentText(null);
				cardView.setWidth(250);
				cardView.setWidthSelected(250);
				cardView.setHeight(height);
				cardView.setMainImageDimensions(250, 176);
			}
			else if (("FOLDER_CLOSE#".equals(epgNow.getKey())))
			{
				cardView.setMainImage(this.activity.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.ic_folder_open_large));
				cardView.setBadgeImage(null);
				cardView.setChannelText(this.activity.getResources().getString(de.zenrotec.dvbc.tv.player.R.string.close_folder_1));
				cardView.setTitleText(this.activity.getResources().getString(de.zenrotec.dvbc.tv.player.R.string.close_folder_2));
				cardView.setContentText(this.activity.getResources().getString(de.zenrotec.dvbc.tv.player.R.string.close_folder_3));
				cardView.setWidth(250);
				cardView.setWidthSelected(250);
				cardView.setHeight(height);
				cardView.setMainImageDimensions(250, 176);
			}
			else if (("TIMELINE#".equals(epgNow.getKey())))
			{
				cardView.setMainImage(this.activity.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.ic_view_list_white_48dp));
				cardView.setBadgeImage(null);
				cardView.setChannelText(this.activity.getResources().getString(de.zenrotec.dvbc.tv.player.R.string.open_timeline_1));
				cardView.setTitleText(this.activity.getResources().getString(de.zenrotec.dvbc.tv.player.R.string.open_timeline_2));
				cardView.setContentText(this.activity.getResources().getString(de.zenrotec.dvbc.tv.player.R.string.open_timeline_3));
				cardView.setWidth(250);
				cardView.setWidthSelected(250);
				cardView.setHeight(height);
				cardView.setMainImageDimensions(250, 176);
			}
			else if (("CHANNELLIST#".equals(epgNow.getKey())))
			{
				cardView.setMainImage(this.activity.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.ic_sort_large));
				cardView.setBadgeImage(null);
				cardView.setChannelText(this.activity.getResources().getString(de.zenrotec.dvbc.tv.player.R.string.open_channellist_1));
				cardView.setTitleText(this.activity.getResources().getString(de.zenrotec.dvbc.tv.player.R.string.open_channellist_2));
				cardView.setContentText(this.activity.getResources().getString(de.zenrotec.dvbc.tv.player.R.string.open_channellist_3));
				cardView.setWidth(250);
				cardView.setWidthSelected(250);
				cardView.setHeight(height);
				cardView.setMainImageDimensions(250, 176);
			}
			else
			{
				// Timers get a blue bookmark while their file is missing from loadedFiles (with
				// badges shown) and the timer bookmark otherwise. Non-timers get the blue bookmark
				// only when no listener is registered under the key bouquet + "_" + serviceRef;
				// otherwise their badge is left as it is.
				if (epgNow.isTimer())
				{
					if (!this.badgesHidden)
					{
						if (!MovieCursorAdapter.loadedFiles.contains(epgNow.file))
							cardView.setBadgeImage(this.activity.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.bookmark_blue));
						else
							cardView.setBadgeImage(this.activity.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.bookmark_timer));
					}
					else
						cardView.setBadgeImage(this.activity.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.bookmark_timer));
					// A failed timer has its bookmark replaced by the warning badge.
					if ("FAILED".equals(epgNow.getStatus()))
					{
						cardView.setBadgeImage(this.activity.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.baseline_warning_amber_white_48));
						cardView.setMainImage(this.activity.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.baseline_warning_amber_white_48));
					}
				}
				else if (!this.badgesHidden && !EpgRowAdapter.listeners.contains(epgNow.bouquet + "_" + epgNow.serviceRef))
					cardView.setBadgeImage(this.activity.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.bookmark_blue));
				// Without a bitmap, the card falls back to a movie image for timers and a channel
				// image for everything else.
				if (bitmap == null)
				{
					if (epgNow.isTimer())
						cardView.setMainImage(this.activity.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.movie_large));
					else
						cardView.setMainImage(this.activity.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.channel_large));
				}
				else
					cardView.setMainImage(new BitmapDrawable(bitmap));
			}
		}
		else if (item instanceof FileInfo)
		{
			FileInfo file = (FileInfo) item;

			// The bitrate value drives a 0-100 bar. Priority 9 marks a finished download, a
			// negative priority an error that shows the file name, and any other value a running
			// download.
			cardView.setProgressMax(100);
			cardView.setProgress(file.bitrate);
			cardView.setProgressVisible(true);
			cardView.setChannelText(this.activity.getString(de.zenrotec.dvbc.tv.player.R.string.download));
			cardView.setTitleText(file.title);
			if (file.getPriority() == 9)
			{
				cardView.setContentText(this.activity.getString(de.zenrotec.dvbc.tv.player.R.string.download_completed) + " (" + file.getSizeText() + ")");
				cardView.setBadgeImage(this.activity.getResources().getDrawable(
						de.zenrotec.dvbc.tv.player.R.drawable.baseline_download_for_offline_white_48));
				// A finished download looks its picon up by the file's extension, with the
				// download icon as the fallback.
				Bitmap bitmap = AppController.getInstanceWithContext(this.activity).getPiconBitmap(file.extension, false, false);
				if (bitmap != null)
					cardView.setMainImage(new BitmapDrawable(bitmap));
				else
					cardView.setMainImage(this.activity.getResources().getDrawable(
							de.zenrotec.dvbc.tv.player.R.drawable.baseline_download_for_offline_white_48));
			}
			else if (file.getPriority() < 0)
			{
				cardView.setContentText(file.name);
				cardView.setBadgeImage(this.activity.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.baseline_warning_amber_white_48));
				cardView.setMainImage(this.activity.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.baseline_warning_amber_white_48));
			}
			else
			{
				cardView.setContentText(this.activity.getString(de.zenrotec.dvbc.tv.player.R.string.downloading_file) + " " + file.getSizeText());
				cardView.setBadgeImage(this.activity.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.baseline_downloading_white_48));
				cardView.setMainImage(this.activity.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.baseline_downloading_white_48));
			}
		}
		else if (item instanceof HbbtvEntry)
		{
			HbbtvEntry hbbtv = (HbbtvEntry) item;

			// The maximum is set, but the bar stays hidden for portal entries.
			cardView.setProgressMax(100);
			cardView.setProgressVisible(false);
			cardView.setChannelText("HbbTV");
			cardView.setTitleText(hbbtv.title);
			cardView.setMainImage(this.activity.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.baseline_downloading_white_48));

			boolean licensed = TimerHelper.getInstance().isLicensed();
			// Without a licence, every entry gets the blue bookmark except the one named portal
			// entry and titles containing "EPG".
			if (!licensed && !"ARD Portal".equals(hbbtv.title) && !hbbtv.title.contains("EPG"))
			{
				cardView.setBadgeImage(this.activity.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.bookmark_blue));
			}

			// Icon
			if (!ProfilePreferences.getInstanceFor(this.activity).getBoolean2("check_usepicons", true))
				return;

			// Any exception while building or starting the load is ignored (an entry without a logo
			// among them), and the card keeps the downloading image set above.
			try
			{
				// Picon names not starting with "http" are appended to a fixed base address; full
				// addresses are used unchanged.
				String icon = hbbtv.picon;
				if (!icon.startsWith("http"))
					icon = "https://app.example/hbbtv/logo/".concat(icon);

				// The signature comes from the hbbtv_update preference (default "1"). Changing
				// that value changes Glide's cache key, so cached logos are fetched again.
				RequestBuilder<Drawable> requestBuilder = Glide.with(this.activity).load(icon)
						.signature(new ObjectKey(ProfilePreferences.getInstanceFor(this.activity).getString2("hbbtv_update", "1"))).transition(new DrawableTransitionOptions());

				Drawable placeholder = this.activity.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.channel_large);
				// The channel image is shown while the logo loads, and the listener is handed the
				// resolved address.
				requestBuilder.apply(new RequestOptions().placeholder(placeholder)).listener(new IconLoadListener(icon))
						.into(cardView.getMainImageView());
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			// Any other item type gets placeholder texts and the default image size.
			cardView.setTitleText("Title");
			cardView.setContentText("Text");
			cardView.setMainImageDimensions(width, height);
		}
	}

	@Override
	public final ViewHolder onCreateViewHolder(ViewGroup parent)
	{
		// The colours are re-read on every holder creation, so cards created after a theme change
		// use the new values.
		normalColor = AppController.getInstanceWithContext(this.activity).getColor2(de.zenrotec.dvbc.tv.player.R.attr.cardview_background);
		selectedColor = AppController.getInstanceWithContext(this.activity).getColor2(de.zenrotec.dvbc.tv.player.R.attr.cardview_selected_background);
		outerColor = AppController.getInstanceWithContext(this.activity).getColor2(de.zenrotec.dvbc.tv.player.R.attr.cardview_outer);

		parent.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.lb_card);

		// The card is made focusable for both D-pad and touch and is painted in its unfocused
		// colours.
		SelectableCardView myCardView = new SelectableCardView(parent.getContext());
		myCardView.setFocusable(true);
		myCardView.setFocusableInTouchMode(true);
		applyCardBackground(myCardView, false);
		return new ViewHolder(myCardView);
	}

	@Override
	public final void onUnbindViewHolder(ViewHolder viewHolder)
	{
		// Both images are cleared so a recycled card does not show the previous item's badge or
		// picture.
		ChannelCardView cardView = (ChannelCardView) viewHolder.view;
		cardView.setBadgeImage(null);
		cardView.setMainImage(null);
	}

	/**
	 * A focused card gets selectedColor and others get normalColor, while the info and channel
	 * field areas always get outerColor. If either child is missing, the resulting exception is
	 * swallowed after the card colour is already set.
	 */
	public static void applyCardBackground(final ChannelCardView view, boolean selected)
	{
		try
		{
			if (selected)
			{
				view.setBackgroundColor(selectedColor);
			}
			else
			{
				view.setBackgroundColor(normalColor);
			}
			view.findViewById(R.id.info_field).setBackgroundColor(outerColor);

			view.findViewById(de.zenrotec.dvbc.tv.player.R.id.channelfieldlayout).setBackgroundColor(outerColor);
		}
		catch (Exception e)
		{
		}

	}
}
