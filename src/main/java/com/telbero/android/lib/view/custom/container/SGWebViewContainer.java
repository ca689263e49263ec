/*
 * Layout that inflates the web view container layout and exposes its loading overlay and three web
 * view slots. This class looks up only the loading wrapper and its text. The controller, main and
 * preview fields are left for subclasses to set, and until then their getters return null.
 */
package com.telbero.android.lib.view.custom.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.IdResources;
import com.telbero.android.lib.LayoutResources;
import com.telbero.android.lib.ResourceIds;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.view.custom.SGWebView;

public class SGWebViewContainer extends RelativeLayout implements HtmlPatterns
{
    protected SGWebView controllerWebView;
    protected SGWebView mainWebView;
    protected SGWebView previewWebView;
    protected TextView loadingText;
    protected ViewGroup loadingWrapper;
    
    public SGWebViewContainer(Context context)
    {
        super(context);
        this.initView();
    }
    
    public SGWebViewContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.initView();
    }
    
    public SGWebViewContainer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.initView();
    }
    
    /**
     * Called from every constructor, so the child views exist right after construction. Inflating
     * with this container as the root attaches the layout's children directly to it.
     */
    protected void initView()
    {
        View.inflate(this.getContext(), LayoutResources.sg_webview_container, this);
        
        // Both ids must exist in the inflated layout, or the casts or the setText call below fail.
        this.loadingWrapper = (ViewGroup) this.findViewById(IdResources.rlLoadingWrapper);
        this.loadingText = (TextView) this.findViewById(IdResources.tvLoadingText);
        // Needs the string resolver at construction time, including in layout previews.
        this.loadingText.setText(ControllerRegistry.getStringResolver().getString(ResourceIds.dataIsLoading));
    }
    
    public SGWebView getControllerWebView()
    {
        return this.controllerWebView;
    }
    
    /**
     * The class never changes this overlay's visibility; callers show or hide it themselves.
     */
    public ViewGroup getLoadingWrapper()
    {
        return this.loadingWrapper;
    }
    
    public SGWebView getMainWebView()
    {
        return this.mainWebView;
    }
    
    public SGWebView getPreviewWebView()
    {
        return this.previewWebView;
    }
}
