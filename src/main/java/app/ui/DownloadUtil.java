/*
 * Streams an HTTP response into a local file and reports progress through a notification and, for
 * recordings, through a FileInfo record saved to the database. download opens the connection in
 * one of three ways and takes the expected size from the content length or a caller estimate. It
 * then copies the data in 1 KB reads, splits recordings into numbered part files and checks free
 * space every so often. The static flag AppController.pendingPermission works as a stop signal for
 * recordings: download clears it at start, sets it when space runs out and clears it again before
 * returning false.
 */
package app.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StatFs;

import androidx.core.app.NotificationCompat;

import app.epg2.AppController;
import app.epg2.DreamEpgConnection;
import app.model2.FileInfo;
import de.zenrotec.dvbc.tv.player.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public final class DownloadUtil {

	public static String lastError="";
	public File downloadDir = null;

	/**
	 * Returns true when the stream ended normally, and false after any exception or a stopped
	 * recording. When isRecording is set, fileInfo must be non-null, because the recording
	 * branches write to it directly.
	 */
	public final boolean download(Context context, String url, String dir, String filename, NotificationCompat.Builder notify, NotificationManager notifManager2, int downloadId, long estSize, boolean isRecording, FileInfo fileInfo) {
		if (isRecording)
			AppController.pendingPermission = false;

		File userfile = null;
		OutputStream output = null;
		InputStream inputStream = null;
		HttpURLConnection conn = null;

		// Cleared on each call, so after a true result callers read an empty message rather than
		// an older one.
		lastError = "";

		try {
			AppController.log("DownloadUtil: Start downloading: " + url, false, false, false);

			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int currentProgress;
			long totalBytesRead;
			long bytesAvailable;

			downloadDir = new File(dir);
			downloadDir.mkdirs();

			// With a dialog open, a stream URL built from the auth prefix and the filename is
			// passed to openConnection together with url. Otherwise recordings open url directly,
			// and other downloads go through the shared connection with the base URL. Each path
			// uses a 5 s connect timeout and a 6 h read timeout (21,600,000 ms).
			if (AppController.getInstanceWithContext(context).dialogOpen) {
				// Build download URL
				String tempUrl = DreamEpgConnection.getAuthPrefix(context, false, true);
				tempUrl = DreamEpgConnection.getInstance().getStreamUrl(tempUrl, null, filename, false, false);

				int timeout = 5000;
				int readTimeout = 6 * 60 * 60 * 1000;

				conn = DreamEpgConnection.getInstance().openConnection(tempUrl, url, ProfilePreferences.getInstance().getString2("session_token", ""), false, ProfilePreferences.getInstance().getBoolean2("check_useauthentication_internal", false), ProfilePreferences.getInstance().getString2("edittext_user_internal", ""),
						ProfilePreferences.getInstance().getString2("edittext_password_internal", ""), false, timeout, readTimeout);

			} else if (isRecording) {
				URL tempUrlStr = new URL(url);
				conn = (HttpURLConnection) tempUrlStr.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setReadTimeout(6 * 60 * 60 * 1000);
			} else {
				conn = DreamEpgConnection.getInstance().openConnection(DreamEpgConnection.getInstance().getBaseUrl(), url, ProfilePreferences.getInstance().getString2("session_token", ""), false, ProfilePreferences.getInstance().getBoolean2("check_useauthentication_internal", false), ProfilePreferences.getInstance().getString2("edittext_user_internal", ""),
						ProfilePreferences.getInstance().getString2("edittext_password_internal", ""), false, 5 * 1000, 6 * 60 * 60 * 1000);
			}

			AppController.log("DownloadUtil: Download start: " + conn.getURL().toString(), false, false, false);

			conn.setRequestMethod("GET");

			// Put our HTTP auth credentials into the request
			if (fileInfo != null) {
				// User info in the description URI (user:password) is sent Base64-encoded as an
				// HTTP Basic Authorization header.
				if (Uri.parse(fileInfo.description).getUserInfo() != null) {
					conn.setRequestProperty("Authorization", "Basic " + new String(java.util.Base64.getEncoder().encode(Uri.parse(fileInfo.description).getUserInfo().getBytes())));
				}
			}

			conn.connect();

			currentProgress = 0;
			totalBytesRead = 0;

			// set the output path where we want to save the file
			downloadDir = new File(dir);
			downloadDir.mkdirs();

			userfile = new File(downloadDir, filename);
			output = new FileOutputStream(userfile);

			inputStream = conn.getInputStream();

			int length = conn.getContentLength();
			// bytesAvailable counts 100-byte units, so a content length of 52,428,800 gives
			// 524,288. An unknown length of -1 divides to 0, which brings in the caller's
			// estimate.
			bytesAvailable = length / 100;

			if (bytesAvailable <= 0)
				bytesAvailable = Math.abs(estSize) / 100L;

			if (isRecording && fileInfo != null) {
				fileInfo.bitrate = 0;

				if (bytesAvailable > 0) {
					// Converts back to megabytes: 524,288 * 100 / 1024 / 1024 = 50. With no usable
					// size, getNonZeroSize is scaled by 1024 * 1024 / 100, the inverse of this
					// formula.
					fileInfo.sizeMb = (int) (bytesAvailable * 100L / 1024 / 1024);
				} else {
					if (fileInfo.getNonZeroSize() != null) {
						bytesAvailable = (long) Math.abs(fileInfo.getNonZeroSize() * 1024d * 1024 / 100d);
					} else
						bytesAvailable = 0;
				}

				AppController.getInstanceWithContext(context).database.updateDownload(fileInfo);
				AppController.getInstanceWithContext(context).runDeferred(fileInfo, "DOWNLOAD_UPDATED");
			}

			if (notify != null) {
				if (bytesAvailable > 0) {
					// The bar maximum is in 100-byte units. With no size known the bar is
					// indeterminate.
					notify.setProgress((int) (long) bytesAvailable, 0, false);
				} else {
					notify.setProgress(0, 0, true);
				}
			}

			// Check available space, extra 300MB as buffer
			if (isRecording && bytesAvailable > 0 && !isFreeSpaceAvailable(dir, bytesAvailable * 100L + (300L * 1024L * 1024L))) {
				fileInfo.bitrate = 0;
				fileInfo.priority = -1;
				fileInfo.name = context.getString(R.string.download_not_enough_space);
				AppController.getInstanceWithContext(context).database.updateDownload(fileInfo);
				AppController.getInstanceWithContext(context).runDeferred(fileInfo, "DOWNLOAD_UPDATED");
				AppController.pendingPermission = true;
			}

			int updateCounter = 0;
			int freeSpaceCounter = 0;

			// By default a recording part is limited to 4 GiB, the FAT32 file size limit, less 200
			// MB: 4,294,967,296 - 209,715,200 = 4,085,252,096 bytes. With fat32_recording off, the
			// limit is half the free space less 200 MB. Splitting happens only inside the
			// recording branch.
			long splitBorder = (4294967296L);
			if (isRecording) {
				if (!ProfilePreferences.getInstanceFor(context).getBoolean2("fat32_recording", true)) {
					splitBorder = getAvailableBytes(new File(dir));
					splitBorder = splitBorder / 2L;
				}

				// Extra 200MB as buffer
				splitBorder = splitBorder - (200L * 1024L * 1024L);
			} else {
				splitBorder = Integer.MAX_VALUE;
			}

			// Bytes written to the current part file
			long loopBorder = 0;
			// The first extra part is named filename-[2], and each further part raises the index
			// by one.
			int split = 2;

			// Ends at end of stream, or once a recording's stop flag is set.
			while ((currentProgress = inputStream.read(buffer)) > 0) {
				if (!(isRecording && AppController.pendingPermission)) {
					output.write(buffer, 0, currentProgress);

					loopBorder += currentProgress;
					totalBytesRead += currentProgress;

					updateCounter++;

					// Every 500 reads, at most about 500 KB, the notification is refreshed. The
					// notification position uses the bytes of the current part only.
					if (updateCounter >= 500) {
						freeSpaceCounter++;

						if (notify != null) {
							notify.setProgress((int) (long) bytesAvailable, (int) (loopBorder / 100), false);

							if (notifManager2 != null) {
								notifManager2.notify(downloadId, notify.build());
							}
						}

						if (isRecording) {
							// Check available space, if less than 300MB abort recording
							if (freeSpaceCounter > 100 && !isFreeSpaceAvailable(dir, 300L * 1024L * 1024L)) {
								fileInfo.bitrate = 0;
								fileInfo.priority = -1;
								fileInfo.name = context.getString(R.string.download_not_enough_space);
								AppController.getInstanceWithContext(context).database.updateDownload(fileInfo);
								AppController.getInstanceWithContext(context).runDeferred(fileInfo, "DOWNLOAD_UPDATED");
								AppController.pendingPermission = true;
							} else if (loopBorder > splitBorder) {
								// Close file and open with a new index
								output.close();

								// Next file
								userfile = new File(downloadDir, filename + "-[" + split + "]");
								output = new FileOutputStream(userfile);
								split++;
								loopBorder = 0;
							}

							if (bytesAvailable > 0) {
								if (freeSpaceCounter > 100) {
									// Update progress in percent
									double progress = (totalBytesRead / (bytesAvailable * 100d) * 100);

									currentProgress = (int) progress;
									fileInfo.bitrate = currentProgress;
									AppController.getInstanceWithContext(context).database.updateDownload(fileInfo);
									AppController.getInstanceWithContext(context).runDeferred(fileInfo, "DOWNLOAD_UPDATED");
									freeSpaceCounter = 0;
								}
							}

						}

						updateCounter = 0;
					}
				} else {
					break;
				}
			}

			// close output stream
			output.close();

			// The flag is cleared so that the next recording does not stop at once.
			if (isRecording && AppController.pendingPermission) {
				if (isRecording) {
					AppController.pendingPermission = false;
				}
				return false;
			}

			if (userfile != null && !isRecording) {
				File f = userfile;

				// Only plain downloads are announced to the media scanner.
				Intent intent = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(f);
				intent.setData(contentUri);
				context.sendBroadcast(intent);
			}

			if (isRecording) {
				// Priority 9 marks a finished recording; 1,073,741,824 bytes read gives sizeMb
				// 1024.
				fileInfo.priority = 9;
				fileInfo.sizeMb = (int) (totalBytesRead / 1024 / 1024);
				fileInfo.bitrate = 0;

				AppController.getInstanceWithContext(context).database.updateDownload(fileInfo);
				AppController.getInstanceWithContext(context).runDeferred(fileInfo, "DOWNLOAD_STATUS_CHANGED");
				AppController.getInstanceWithContext(context).runDeferred(fileInfo, "DOWNLOAD_CHECK_STATUS");
			}

			return true;
		} catch (Exception e) {

			AppController.logException("DownloadUtil: Error in DownloadUtil", e);
			lastError = e.getMessage();

			// The exception message becomes the record's name, together with failure priority -1.
			if (isRecording) {
				fileInfo.priority = -1;
				fileInfo.name = lastError;
				AppController.getInstanceWithContext(context).database.updateDownload(fileInfo);
				AppController.getInstanceWithContext(context).runDeferred(fileInfo, "DOWNLOAD_STATUS_CHANGED");
				AppController.getInstanceWithContext(context).runDeferred(fileInfo, "DOWNLOAD_CHECK_STATUS");
			}

			return false;
		} finally {
			// Errors while closing the input stream are ignored, so disconnect still runs.
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Exception ignored) {
			}
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Bytes available to the app: StatFs free blocks times block size.
	 */
	public static long getAvailableBytes(File root) {
		StatFs stat = new StatFs(root.getAbsolutePath());
		long bytes = (stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
		return bytes;
	}

	public static HashMap cache;

	/**
	 * Compares whole megabytes with a strict greater-than, so a 300 MB request needs at least 301
	 * MB free. Any exception counts as not enough space.
	 */
	public static boolean isFreeSpaceAvailable(String path, long bytes) {
		try {
			File file = new File(path);
			long maxAllowed = bytes / 1024L / 1024L;

			return (file.getFreeSpace() / 1024 / 1024 > maxAllowed);
		} catch (Exception e) {
			AppController.logException("isFreeSpaceAvailable", e);
			return false;
		}
	}

}
