/*
 * Declares a subclass that adds nothing and inherits all its behavior from
 * AbstractDownloadService.
 */
package de.zenrotec.dreamepg;

import app.ui.AbstractDownloadService;

public class FetchDownloadServiceTV extends AbstractDownloadService {

}
