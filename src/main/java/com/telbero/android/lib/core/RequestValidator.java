package com.telbero.android.lib.core;

import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.view.SGActivityAbstract;

public class RequestValidator implements HtmlPatterns {
    private static RequestValidator sInstance = null;

    private RequestValidator() {
    }

    public static synchronized RequestValidator getInstance() {
        if (sInstance == null) {
            sInstance = new RequestValidator();
        }
        return sInstance;
    }

    /**
     * Validate the ressource url and responsedata for non-igored file extension.
     *
     * @param _ressourceUrl  to validate
     * @param _responseData string to validate, may be null
     * @return true if no malformed syntax could be found; else returns false
     */
    public boolean isValid(String _ressourceUrl, String _responseData) {
        boolean result = true;
        // check if url is non ignored and available at all.
        boolean isTrusted = (_ressourceUrl==null) ||  (!SGActivityAbstract.isTrustedUrl(_ressourceUrl));
        if (!isTrusted) {
            // response data must be present and at least 10 characters long
            if ((_responseData == null) || (_responseData.length() < 10)) {
                result = false;
            }
        }
        return result;
    }
}
