package com.telbero.android.lib.model.commands.server;

import com.telbero.android.lib.model.commands.SGServerCommand;
import com.telbero.android.lib.ui.ServerCommand;

/**
 * Requests a page by its id through the "getPage" command.
 */
public class SGgetPage extends SGServerCommand implements ServerCommand {

    // the page id, sent as src
    private String mSrc;

    public SGgetPage(String pageId) {
        mSrc = pageId;
        createAndSetParameters();
    }

    private void createAndSetParameters() {
        super.setParametersForCompleteJson("getPage", new GetPageSrc(this, mSrc));
    }


}
