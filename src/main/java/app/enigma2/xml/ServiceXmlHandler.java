/*
 * Turns each e2service element into a Bouquet of the constructor's type, with its title taken from
 * e2servicename and its serviceRef from e2servicereference; the base class adds it to items when
 * e2service closes.
 */
package app.enigma2.xml;

import org.xml.sax.Attributes;

import app.model2.Bouquet;

public final class ServiceXmlHandler extends BaseXmlHandler {
    public final int type;

    // Constructor
    public ServiceXmlHandler(int selType) {
        super("e2service");

        type = selType;
    }

    @Override
    public void createContent() {
        content = new Bouquet(type);
    }

    @Override
    public void endElement(final String arg0, final String arg1,
                           final String arg2) {
        // content stays set after e2service closes, so name or reference tags that come before the
        // next e2service are written into the last stored Bouquet.
        if (content != null) {
            if ("e2servicename".equals(arg1)) {
                ((Bouquet) content).setTitle(readText());
            } else if ("e2servicereference".equals(arg1)) {
                ((Bouquet) content).serviceRef = readText();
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
    }
}
