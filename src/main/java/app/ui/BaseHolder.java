/*
 * License adapter that forwards every licenses dialog query to a library license chosen by index.
 * The index comes from casting this to IndexHolder, so every concrete subclass must also be an
 * IndexHolder or each getter throws.
 */
package app.ui;

import android.content.Context;

import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.licenses.BSD2ClauseLicense;
import de.psdev.licensesdialog.licenses.BSD3ClauseLicense;
import de.psdev.licensesdialog.licenses.GnuLesserGeneralPublicLicense21;
import de.psdev.licensesdialog.licenses.License;
import de.psdev.licensesdialog.licenses.MITLicense;

/**
 * The licence a notice names by its index: 0 BSD 3-clause, 1 Apache 2.0, 2 BSD 2-clause,
 * 3 LGPL 2.1, any other MIT.
 */
public abstract class BaseHolder extends License {

    /**
     * A new License is created on every call, and each getter calls this again, so nothing is
     * cached. Example: index 2 yields the BSD 2-clause texts, index 7 falls back to MIT.
     */
    private License license() {
        switch (((IndexHolder) this).index) {
            case 0:
                return new BSD3ClauseLicense();
            case 1:
                return new ApacheSoftwareLicense20();
            case 2:
                return new BSD2ClauseLicense();
            case 3:
                return new GnuLesserGeneralPublicLicense21();
            default:
                return new MITLicense();
        }
    }

    @Override
    public String getName() {
        return license().getName();
    }

    @Override
    public String readSummaryTextFromResources(Context context) {
        return license().getSummaryText(context);
    }

    @Override
    public String readFullTextFromResources(Context context) {
        return license().getFullText(context);
    }

    @Override
    public String getVersion() {
        return license().getVersion();
    }

    @Override
    public String getUrl() {
        return license().getUrl();
    }
}
