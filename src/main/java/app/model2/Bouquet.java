/*
 * Groups services under a titled bouquet and keeps three views of them: a capped list, the same
 * capped list without marker entries, and an uncapped list of every service added. On the first
 * getServices call the lists load from the app database, unless addService, setServices or
 * removeService has already set servicesInitialized. containsService and indexOfService match by
 * service reference, while removeService matches by Service2.equals. setTitle also fills the
 * inherited name and flags radio groups.
 */
package app.model2;

import app.epg2.AppController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Bouquet extends EpgEvent2 {

    /**
     * Caps services and servicesWithoutMarker; unlimitedServices ignores it.
     */
    public final int serviceLimit;
    public int position = 0;
    public final boolean enabled = true;
    public String title;
    public final ArrayList<Service2> services = new ArrayList<>();
    public final ArrayList<Service2> servicesWithoutMarker = new ArrayList<>();
    public final ArrayList<Service2> unlimitedServices = new ArrayList<>();
    /**
     * Set by add, set, remove and load; once true, getServices never reloads, even if the lists
     * are empty.
     */
    public boolean servicesInitialized = false;
    public Integer listId;
    public String catId;
    public String type;
    public int rowId;
    public boolean isRadio = false;

    public Bouquet(int defaultServiceLimit) {
        serviceLimit = defaultServiceLimit;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final void setTitle(String value) {
        this.title = normalizeText(value);
        // The name the lists and the player show; IPTV groups set their own afterwards.
        this.name = title;
        // Only sets the flag; a later title without the prefix does not clear it.
        if (title.startsWith("Radio:")) {
            isRadio = true;
        }
    }

    /**
     * The cap is checked against services, so markers count toward it. With a limit of 2 and three
     * services added, services holds the first two, unlimitedServices all three, and only the
     * first two get bouquetTitle.
     */
    public final void addService(Service2 service) {
        try {
            servicesInitialized = true;
            try {
                if (services.size() < serviceLimit) {
                    service.bouquetTitle = title;
                    services.add(service);
                    if (!service.isMarker) {
                        servicesWithoutMarker.add(service);
                    }
                }
                unlimitedServices.add(service);
            } catch (Exception ex) {
                AppController.logException("Error in addService", ex);
            }
        } catch (Exception ex) {
            AppController.logException("Error in addService", ex);
        }
    }

    /**
     * Clears all three lists first, so the cap applies from zero, and skips null elements. An
     * empty list still marks the bouquet initialized, so no database load follows.
     */
    public final void setServices(List newServices) {
        servicesInitialized = true;
        services.clear();
        servicesWithoutMarker.clear();
        unlimitedServices.clear();
        Iterator i = newServices.iterator();
        while (i.hasNext()) {
            Service2 s = (Service2) i.next();
            if (s != null) {
                addService(s);
            }
        }
    }

    /**
     * Loads from the database only on the first call, and only if nothing has filled the lists
     * yet.
     */
    public final ArrayList<Service2> getServices() {
        if (!servicesInitialized) {
            loadServices();
        }
        return services;
    }

    public final ArrayList getServicesWithoutMarker() {
        // Called for its lazy-load side effect; its return value is ignored.
        getServices();
        return servicesWithoutMarker;
    }

    public final String getType() {
        if (type == null) {
            return "TV";
        } else {
            return type;
        }
    }

    /**
     * Asks the database for this bouquet's services, ordered by pos in premium mode and by _id
     * otherwise, then replaces all lists through setServices.
     */
    public final void loadServices() {
        AppController.getInstance();
        String sortFieldName = "_id";
        if (AppController.isPremiumMode()) {
            sortFieldName = "pos";
        }
        List svc = AppController.getInstance().database.getServicesOfBouquet(0, false, sortFieldName, this);
        setServices(svc);
    }

    /**
     * Compares decoded service references rather than equals, so an entry with the same reference
     * but a different path still matches; triggers the lazy load.
     */
    public final boolean containsService(Service2 service) {
        boolean found = false;
        ArrayList<Service2> svc = getServices();
        for (Service2 s : svc) {
            if (s.getServiceRef().equals(service.getServiceRef())) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Gives the position among non-marker services only, or -1 for a null argument or no match. It
     * reads servicesWithoutMarker directly, so it triggers no load. If services is [A, marker, B],
     * B is at index 1.
     */
    public final int indexOfService(Service2 service) {
        int retval = -1;
        int c = 0;
        if (service != null) {
            ArrayList<Service2> svc = servicesWithoutMarker;
            for (Service2 s : svc) {
                if (s == null) {
                    AppController.log("ERROR: svc was null", false, false, false);
                }
                if (service.getServiceRef() == null) {
                    AppController.log("ERROR: serviceref was null", false, false, false);
                }
                if (s.getServiceRef() == null) {
                    AppController.log("ERROR: svcref was null", false, false, false);
                }
                if (service.getServiceRef().equals(s.getServiceRef())) {
                    retval = c;
                    break;
                }
                c++;
            }
        }
        return retval;
    }

    @Override
    public final String toString() {
        // Prints the scalar fields only; the service lists are left out.
        StringBuilder sb = new StringBuilder();
        sb.append("Bouquet{");
        sb.append("title='");
        sb.append(title).append('\'');
        sb.append(", serviceLimit=");
        sb.append(serviceLimit);
        sb.append(", enabled=");
        sb.append(enabled);
        sb.append(", servicesInitialized=");
        sb.append(servicesInitialized);
        sb.append(", listId=");
        sb.append(listId);
        sb.append(", catId='");
        sb.append(catId).append('\'');
        sb.append(", type='");
        sb.append(type).append('\'');
        sb.append(", rowID=");
        sb.append(rowId);
        sb.append(", isRadio=");
        sb.append(isRadio);
        sb.append(", position=");
        sb.append(position);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Removes every entry equal to svc from each list, walking backwards so a removal never shifts
     * an entry not yet checked. Setting servicesInitialized first keeps a later getServices from
     * reloading the removed entry.
     */
    public final void removeService(Service2 svc) {
        try {
            servicesInitialized = true;
            try {
                for (int i = services.size() - 1; i >= 0; i--) {
                    if (svc.equals(services.get(i))) {
                        services.remove(i);
                        AppController.log("Service removed from services "+svc.path, false, false, false);
                    }
                }
                for (int i = servicesWithoutMarker.size() - 1; i >= 0; i--) {
                    if (svc.equals(servicesWithoutMarker.get(i))) {
                        servicesWithoutMarker.remove(i);
                        AppController.log("Service removed from servicesWithoutMarker "+svc.path, false, false, false);
                    }
                }
                for (int i = unlimitedServices.size() - 1; i >= 0; i--) {
                    if (svc.equals(unlimitedServices.get(i))) {
                        AppController.log("Service removed from unlimitedservice "+svc.path, false, false, false);
                        unlimitedServices.remove(i);
                    }
                }
            } catch (Exception ex) {
                AppController.logException("Error in removeService", ex);
            }
        } catch (Exception ex) {
            AppController.logException("Error in removeService", ex);
        }
    }
}
