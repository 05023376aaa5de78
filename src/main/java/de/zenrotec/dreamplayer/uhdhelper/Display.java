/*
 * Holds one display mode's id, physical size and refresh rate as immutable values, with a
 * resolution key built once in the constructor so that modes can be grouped by size.
 */
package de.zenrotec.dreamplayer.uhdhelper;

/**
 * The display modes a TV offers, as the player's refresh-rate switching sees them.
 */
public final class Display {

    public static final class Mode {
        public final int modeId;
        public final int physicalWidth;
        public final int physicalHeight;
        public final float refreshRate;
        /** "width x height", the key under which modes of one resolution are compared. */
        public final String resolution;

        public Mode(int modeId, int physicalWidth, int physicalHeight, float refreshRate) {
            this.modeId = modeId;
            this.physicalWidth = physicalWidth;
            this.physicalHeight = physicalHeight;
            this.refreshRate = refreshRate;
            // Built eagerly, so every mode of the same width and height shares an equal key, for
            // example "3840x2160".
            this.resolution = physicalWidth + "x" + physicalHeight;
        }

        /** For example "1920x1080 50.00hz". */
        public final String getDescription() {
            // Locale.US keeps a decimal point on every device, so 59.94 prints as "59.94hz" and 50
            // as "50.00hz", never with a comma.
            return resolution + " " + String.format(java.util.Locale.US, "%.2f", refreshRate) + "hz";
        }
    }
}
