package com.telbero.android.lib.core.stream;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.controller.logging.Logger;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import java.lang.reflect.Field;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

/**
 * Class that is responsible for transferring the cookies between the
 * cookie store of the HTTP client and the CookieManager and CookieSyncManager.
 */
public class CookieSync {

	/**
	 * Sync the cookies stored for the given url with the system CookieManager.
	 * 
	 * @param url url whose cookies are copied
	 */
	private synchronized static void syncCookies(String url){
		//Copy all cookies from CookieStore
		HttpUrl httpUrl = HttpUrl.parse(url);
		// Only cookies matching the url are copied; the loadAll result on the next line is
		// discarded.
		List<Cookie> cookieList = ControllerRegistry.getCategoryController().getCookieStore().loadForRequest(httpUrl);
		ControllerRegistry.getCategoryController().getCookieStore().loadAll();
		
		// With no matching cookies the sync managers are never touched.
		if (cookieList.size() != 0) {
			CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
			CookieManager cookieManager = CookieManager.getInstance();
	        for (Cookie cookie : cookieList) {
	            // The loop stops at the first cookie named "$Version", so any cookies after it are
	            // not copied.
	            if("$Version".equals(cookie.name()))
	                break;
	            // Only name, value and domain reach the system CookieManager; path, expiry, secure
	            // and httpOnly are dropped.
	            String cookieValue = cookie.name()+"="+cookie.value()+"; Domain="+cookie.domain();
	            cookieManager.setCookie(cookie.domain(), cookieValue);
	        }
	        cookieSyncManager.sync();
		}
	}

	/**
	 * Store cookies received from the server in the cookie store of the
	 * HTTP client and sync them with the system CookieManager.
	 * 
	 * @param setCookieList Cookie (Set-Cookie) headers from server
	 * @param domain domain the cookies are received from
	 * @param url url the cookies are stored for
	 */
	public static void storeCookies(List<String> setCookieList, String domain, String url) {
		
    	// Every cookie parsed from all headers goes into one list, which is saved in a single
    	// call.
    	List<Cookie> cookieList = new ArrayList<Cookie>();

    	for (int i = 0; i < setCookieList.size(); i++) {

        	// One Set-Cookie header can yield several cookies, so each header gets its own inner
        	// loop.
        	List<HttpCookie> httpCookies = HttpCookie.parse(setCookieList.get(i));

        	for (int index = 0; index < httpCookies.size(); index++) {
        		
        		HttpCookie currentCookie = httpCookies.get(index);
        		
        		Cookie.Builder cookieBuilder = new Cookie.Builder();
        		// getMaxAge is in seconds, -1 for a session cookie, which keeps no expiry; a cookie
        		// without a Path gets "/". The domain used is the one passed in, not the cookie's own.
        		cookieBuilder.name(currentCookie.getName()).value(currentCookie.getValue()).domain(domain)
        				.path(currentCookie.getPath() != null ? currentCookie.getPath() : "/");
        		if (currentCookie.getMaxAge() != -1) {
        			cookieBuilder.expiresAt(System.currentTimeMillis() + currentCookie.getMaxAge() * 1000);
        		}
        		
        		// Secure and httpOnly are optional flags, set on the builder only when present.
        		if(currentCookie.getSecure()){
        			cookieBuilder.secure();
        		}
        		
        		if(isHttpOnly(currentCookie)){
        			cookieBuilder.httpOnly();
        		}
        		
        		Cookie cookie = cookieBuilder.build();
        		        		
        		cookieList.add(cookie);
        		
        	}        	
        }

        // Transfer the cookies to the cookie jar of the HTTP client
    	HttpUrl httpUrl = HttpUrl.parse(url);
    	
        // Cookies must be in the client's store before syncCookies, since that method reads them
        // back from the store.
        ControllerRegistry.getCategoryController().getHttpClient().cookieJar().saveFromResponse(
        		httpUrl, cookieList);
        
        syncCookies(url);
   		
	}
	
	/**
	 * (Hack) Get if cookie has httpOnly attribute,
	 * read by reflection due to its private access.
	 * 
	 * @param cookie cookie to inspect
	 * @return the httpOnly flag, false if it cannot be read
	 */
	private static boolean isHttpOnly(HttpCookie cookie){
		
	    // This default stays in place when the field cannot be read.
	    boolean httpOnly = false;

	    try {
	        // The field name "httpOnly" is looked up by reflection; a platform where it differs
	        // falls through to the catch.
	        Field field = cookie.getClass().getDeclaredField("httpOnly");
	        field.setAccessible(true);
	        httpOnly = (Boolean) field.get(cookie);
	    } catch (Exception e) {
	        Logger.error(e.toString());
	        httpOnly = false;
	    }

	    return httpOnly;
	}
}
