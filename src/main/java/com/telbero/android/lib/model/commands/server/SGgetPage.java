package com.telbero.android.lib.model.commands.server;

import com.telbero.android.lib.model.commands.SGServerCommand;
import com.telbero.android.lib.ui.ServerCommand;

/**
 * Requests a page by URL through the "getPage" command.
 */
public class SGgetPage extends SGServerCommand implements ServerCommand {

    // site url
    private String mSrc;

    public SGgetPage(String url) {
        mSrc = url;
        createAndSetParameters();
    }

    private void createAndSetParameters() {
        super.setParametersForCompleteJson("getPage", new GetPageSrc(this, mSrc));
    }


}
