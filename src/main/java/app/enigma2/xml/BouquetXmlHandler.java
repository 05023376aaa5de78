/*
 * Parses e2bouquet elements into Bouquet objects of the type given to the constructor, each
 * holding its Service2 entries. Inside e2servicelist, each e2service opens a new Service2 whose
 * name and reference fill its path and serviceRef; outside the list the same tags set the
 * bouquet's title and serviceRef. A service is added only when its reference was set.
 */
package app.enigma2.xml;

import org.xml.sax.Attributes;

import app.model2.Bouquet;
import app.model2.Service2;

public final class BouquetXmlHandler extends BaseXmlHandler {
    /**
     * Decides whether name and reference tags belong to the current service or to the bouquet
     * itself.
     */
    public boolean inServiceList = false;
    public Service2 service;

    public final int serviceType;

    // Constructor
    public BouquetXmlHandler(int selType) {
        super("e2bouquet");

        // Save
        serviceType = selType;
    }

    @Override
    public void createContent() {
        content = new Bouquet(serviceType);
    }

    @Override
    public void endElement(final String arg0, final String arg1,
                           final String arg2) {
        if (content != null) {
            if ("e2service".equals(arg1)) {
                if (service.getServiceRef() != null) {
                    ((Bouquet) content).addService(service);
                }
            } else if ("e2servicename".equals(arg1)) {
                if (inServiceList) {
                    service.setPath(readText());
                } else {
                    ((Bouquet) content).setTitle(readText());
                }
            } else if ("e2servicereference".equals(arg1)) {
                if (inServiceList) {
                    service.setServiceRef(readText());
                } else {
                    ((Bouquet) content).serviceRef = readText();
                }
            } else if (arg1.equals("e2servicelist")) {
                inServiceList = false;
            }
        }

        // Finish
        super.endElement(arg0, arg1, arg2);

        // Reset here - single event only
        if ("e2bouquet".equals(arg1)) {
            // Once the base class has stored the bouquet, clearing content makes endElement ignore
            // everything until the next e2bouquet opens.
            content = null;
        }
    }

    @Override
    public void startElement(final String arg0, final String arg1,
                             final String arg2, final Attributes arg3) {
        // Default
        super.startElement(arg0, arg1, arg2, arg3);

        if (arg1.equals("e2service")) {
            service = new Service2();
        } else if (arg1.equals("e2servicelist")) {
            inServiceList = true;
        }
    }
}
