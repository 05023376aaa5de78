package licenses;

import android.content.Context;

import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

/**
 * Writes the notices of the libraries the app uses as HTML: name and link, copyright, and the
 * licence text (the full text with showAll, else its summary).
 */
public final class LicensesBuilder {
    public final Context context;
    public boolean showAll;
    public Notices notices;
    public String style;

    public LicensesBuilder(Context context) {
        this.context = context;
    }

    public void appendNotice(StringBuilder sb, Notice notice) {
        sb.append("<ul><li>").append(notice.getName());
        String url = notice.getUrl();
        // The URL is written twice, as the link target and as its visible text; a null or empty
        // URL adds no link at all.
        if (url != null && url.length() > 0)
            sb.append(" (<a href=\"").append(url).append("\" target=\"_blank\">").append(url).append("</a>)");
        sb.append("</li></ul><pre>");
        String copyright = notice.getCopyright();
        if (copyright != null && copyright.length() > 0)
            sb.append(copyright).append("<br/><br/>");
        if (notice.getLicense() != null)
            sb.append(showAll ? notice.getLicense().getFullText(context) : notice.getLicense().getSummaryText(context));
        sb.append("</pre>");
    }
}
