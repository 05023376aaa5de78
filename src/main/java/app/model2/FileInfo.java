/*
 * Describes one media file with its path, type, size, duration and offsets. Getters turn the size
 * into text or drop a zero size, and make sure priority is never null.
 */
package app.model2;

import java.text.DecimalFormat;
import java.util.Date;

public final class FileInfo {
    public Integer priority = 0;
    public String path;
    public String name;
    public String extension;
    public String mimeType;
    public Date created;
    public String id;
    public Integer bitrate;
    public String description;
    public String title;
    public Integer sizeMb;
    public Integer durationSeconds;
    public Integer startOffset;
    public Integer endOffset;

    /**
     * Treats 0 like an unknown size: both 0 and null give null.
     */
    public final Integer getNonZeroSize() {
        if (sizeMb == null) {
            return sizeMb;
        } else if (sizeMb == 0) {
            return null;
        } else {
            return sizeMb;
        }
    }

    /**
     * Sizes below 1000 MB print as MB. Larger ones divide by 1024 with two decimals, so 1536 gives
     * "1.50 GB" and 1000 gives "0.98 GB".
     */
    public final String getSizeText() {
        if (sizeMb < 1000) {
            return sizeMb + " MB";
        } else {
            DecimalFormat df = new DecimalFormat("0.00");
            double sz = sizeMb;
            sz = sz / 1024;
            return df.format(sz) + " GB";
        }
    }

    public final Integer getPriority() {
        if (priority == null) {
            // Stores the default back into the field, so later reads of priority see 0.
            priority = 0;
        }
        return priority;
    }

    public FileInfo(String newId, String newTitle, String newDescription, String newPath, String newExtension, String newMimetype) {
        title = newTitle;
        description = newDescription;
        path = newPath;
        extension = newExtension;
        mimeType = newMimetype;
        id = newId;
        // Only this constructor stamps created with the current time; the empty one leaves it
        // null.
        created = new Date();
    }

    public FileInfo() {

    }
}
