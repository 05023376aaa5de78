/*
 * Describes one service entry in a bouquet, with its reference, display path and marker status.
 * setServiceRef decides whether the entry is a marker, which Bouquet uses to build its marker-free
 * list. equals and hashCode make two entries alike by reference, subtitle, bouquet name and path,
 * and equals also requires the inherited state to match.
 */
package app.model2;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class Service2 extends EpgEvent2 {

    public String bouquetName;
    public boolean isHidden = false;
    public boolean isMarker = false;
    public boolean isFree = false;
    public int number;
    public String path;
    public String subtitle;
    public String serviceRef;
    public String filePath;
    public String ref;
    public String alternativeRef;
    public boolean provider;

    @Override
    public final boolean isMarker() {
        return isMarker;
    }

    @Override
    public final String getPath() {
        return path;
    }

    @Override
    public final void setPath(String value) {
        this.path = normalizeText(value);
    }

    /**
     * Stored references may keep ':' encoded as "%3A". Reading decodes them, so "1%3A0" reads as
     * "1:0", while the field itself keeps the raw form.
     */
    @Override
    public final String getServiceRef() {
        String retval;
        retval = serviceRef;
        if (retval != null) {
            return retval.replace("%3A", ":");
        } else {
            return retval;
        }
    }

    /**
     * Requires the exact same class, then compares the raw fields, not the decoded reference. So
     * "1%3A0" and "1:0" are not equal, although getServiceRef returns the same text for both.
     */
    @Override
    public final boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        if (object == this) {
            return true;
        }

        if (object.getClass() != this.getClass()) {
            return false;
        }

        Service2 castObject = (Service2) object;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.appendSuper(super.equals(object));
        equalsBuilder.append(
                serviceRef,
                (castObject.serviceRef));
        equalsBuilder.append(
                subtitle,
                (castObject.subtitle));
        equalsBuilder.append(
                bouquetName,
                (castObject.bouquetName));
        equalsBuilder.append(
                path,
                (castObject.path));
        return equalsBuilder.isEquals();
    }

    public String title;

    /**
     * Hashes a subset of the fields equals compares, so equal entries always hash alike.
     */
    @Override
    public final int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        hashCodeBuilder.append(serviceRef);
        hashCodeBuilder.append(subtitle);
        hashCodeBuilder.append(bouquetName);
        hashCodeBuilder.append(path);
        return hashCodeBuilder.toHashCode();
    }

    /**
     * References starting with "1:64:" or "1:832:" mark the entry, and so do paths starting with
     * "####", "====" or "----". The path is read at this moment, so setPath must come before this
     * call for a path-based marker; a later setPath does not re-check. A null reference always
     * clears the flag.
     */
    @Override
    public final void setServiceRef(String value) {
        this.serviceRef = value;
        boolean isMkr = false;
        if (value != null) {
            if (value != null && (value.startsWith("1:64:") || this.serviceRef.startsWith("1:832:"))) {
                isMkr = true;
            } else if (this.path != null && this.path.startsWith("####")) {
                isMkr = true;
            } else if (this.path != null && this.path.startsWith("====")) {
                isMkr = true;
            } else if (this.path != null && this.path.startsWith("----")) {
                isMkr = true;
            }
        }
        this.isMarker = isMkr;
    }

    public final String getType() {
        return ref;
    }

    @Override
    public final String toString() {
        return path;
    }
}
