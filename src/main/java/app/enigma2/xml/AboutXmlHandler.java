/*
 * Builds Category2 summaries from e2about elements in a SAX stream: the base class creates a new
 * Category2 when e2about opens and adds it to items when it closes. Between those events,
 * startElement adds a NameValuePair to routes for each e2nim and a DiskEntry to the Category2's
 * items for each e2hddinfo, and sets the inTuner or inHdd flag. endElement then writes the
 * collected text into the open entry, or into the name, url and imageUrl fields of the Category2.
 */
package app.enigma2.xml;

import app.background.NameValuePair;
import app.model2.Category2;
import app.model2.DiskEntry;

import org.xml.sax.Attributes;

public final class AboutXmlHandler extends BaseXmlHandler {
    /**
     * True from the start to the end of e2tunerinfo; while set, endElement looks only at name and
     * type and skips every other tag.
     */
    public boolean inTuner = false;
    public boolean inHdd = false;

    /**
     * Most recently opened e2nim entry, so name and type text always goes to the latest tuner and
     * those tags need an e2nim before them.
     */
    public NameValuePair tuner;
    /**
     * Most recent e2hddinfo entry, filled from the capacity, model and free tags.
     */
    public DiskEntry hdd;

    // Constructor
    public AboutXmlHandler() {
        super("e2about");
    }

    @Override
    public void createContent() {
        content = new Category2();
    }

    @Override
    public void endElement(final String arg0, final String arg1,
                           final String arg2) {
        // Elements before the first e2about have no Category2 to fill and are skipped here, though
        // the base class still gets the event.
        if (content != null) {
            // Save tuner stuff
            if (inTuner) {
                if ("name".equals(arg1)) {
                    tuner.name = readText();
                } else if ("type".equals(arg1)) {
                    tuner.value = readText();
                }
            } else if (inHdd) {
                if ("capacity".equals(arg1)) {
                    hdd.capacity = readText();
                } else if ("model".equals(arg1)) {
                    hdd.model = readText();
                } else if ("free".equals(arg1)) {
                    hdd.free = readText();
                }
            } else if ("e2enigmaversion".equals(arg1)) {
                // The version, network and service detail tags from here on are read and their
                // text dropped; only e2webifversion, e2model and e2servicename are stored.
                readText();
            } else if ("e2imageversion".equals(arg1)) {
                readText();
            } else if ("e2webifversion".equals(arg1)) {
                ((Category2) content).name = readText();
            } else if ("e2fpversion".equals(arg1)) {
                readText();
            } else if ("e2model".equals(arg1)) {
                ((Category2) content).url = readText();
            } else if ("e2lanmac".equals(arg1)) {
                readText();
            } else if ("e2landhcp".equals(arg1)) {
                readText();
            } else if ("e2lanip".equals(arg1)) {
                readText();
            } else if ("e2lanmask".equals(arg1)) {
                readText();
            } else if ("e2langw".equals(arg1)) {
                readText();
            } else if ("e2servicename".equals(arg1)) {
                ((Category2) content).imageUrl = readText();
            } else if ("e2servicenamespace".equals(arg1)) {
                readText();
            } else if ("e2serviceaspect".equals(arg1)) {
                readText();
            } else if ("e2serviceprovider".equals(arg1)) {
                readText();
            } else if ("e2videowidth".equals(arg1)) {
                readText();
            } else if ("e2videoheight".equals(arg1)) {
                readText();
            } else if ("e2servicevideosize".equals(arg1)) {
                readText();
            } else if ("e2apid".equals(arg1)) {
                readText();
            } else if ("e2vpid".equals(arg1)) {
                readText();
            } else if ("e2pcrpid".equals(arg1)) {
                readText();
            } else if ("e2pmtpid".equals(arg1)) {
                readText();
            } else if ("e2txtpid".equals(arg1)) {
                readText();
            } else if ("e2tsid".equals(arg1)) {
                readText();
            } else if ("e2onid".equals(arg1)) {
                readText();
            } else if ("e2sid".equals(arg1)) {
                readText();
            }

            // Exit subelement
            if (arg1.equals("e2tunerinfo")) {
                // The flags are cleared only when the wrapper element closes, so every name and
                // type, or capacity, model and free tag in between lands in the same entry.
                inTuner = false;
            } else if (arg1.equals("e2hddinfo")) {
                inHdd = false;
            }
        }

        // Finish
        super.endElement(arg0, arg1, arg2);
    }

    @Override
    public void startElement(final String arg0, final String arg1,
                             final String arg2, final Attributes arg3) {
        // Default
        super.startElement(arg0, arg1, arg2, arg3);

        // A new entry is created for every e2nim, but it joins routes only while an e2about is
        // open.
        if (arg1.equals("e2nim")) {
            tuner = new NameValuePair();
            if (content != null) {
                ((Category2) content).routes.add(tuner);
            }
        } else if (arg1.equals("e2tunerinfo")) {
            inTuner = true;
        } else if (arg1.equals("e2hddinfo")) {
            // Disk entries go into the Category2's own items list, not into the handler's items,
            // which hold whole Category2 objects.
            hdd = new DiskEntry();
            if (content != null) {
                ((Category2) content).items.add(hdd);
            }

            inHdd = true;
        }
    }
}
