package com.telbero.android.lib.model.commands.server;

/**
 * The body of a "getPage" command: the source of the requested page.
 */
class GetPageSrc {
    // transient so the owning command is not serialized into the payload
    final transient SGgetPage getPage;
    /**
     * This is the only field that is written, so the payload is {"src": value}.
     */
    private String src;

    public GetPageSrc(SGgetPage getPage, String src) {
        this.getPage = getPage;
        this.src = src;
    }
}
