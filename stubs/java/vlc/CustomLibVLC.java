package vlc;

import android.content.Context;

import org.videolan.libvlc.LibVLC;

import java.util.List;

/*
 * Stand-in for the custom libVLC build the player was written for, which no registry serves.
 * That build switches its teletext output on logcat with setCustomProperty("TLX_ON"/"TLX_OFF");
 * the served libVLC has no such output, so the property is only recorded here.
 */
public class CustomLibVLC extends LibVLC {
    public String customProperty;

    public CustomLibVLC(Context context, List<String> options) {
        super(context, options);
    }

    public void setCustomProperty(String property) {
        this.customProperty = property;
    }
}
