/*
 * Checks the intents the app starts for sharing, for external pages and for a page's mailto:, tel:
 * and sgapi: links. Links go through the page's WebViewClient.shouldOverrideUrlLoading, where true
 * means the app took the link over. Each started intent is read back once from the activity's
 * shadow. tel: links pass through a CALL_PHONE permission request with request code 3 before any
 * call intent. sgapi: links ask the backend for the page and show it in the main content frame.
 */
package com.telbero.android.lib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.telbero.android.FreshProcess;
import com.telbero.android.PageCommands;
import com.telbero.android.app12815.R;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.start.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** shareItem, openPageExtern and a page's mailto:, tel: and sgapi: links. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCommands.Scripts.class)
public class LinksTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    @Rule
    public final PageCommands app = new PageCommands();

    private void tap(String link) {
        // Fails unless shouldOverrideUrlLoading returns true, meaning the app handles the link
        // itself.
        assertTrue("the app handles " + link, shadowOf(app.page).getWebViewClient().shouldOverrideUrlLoading(app.page, link));
    }

    private Intent nextStarted() {
        // Each call takes the next intent off the shadow's queue, so started intents must be read
        // in order, and null means none was started.
        return shadowOf(app.activity).getNextStartedActivity();
    }

    @Test
    public void shareItemOpensTheChooserAndExternalPagesAndMailLeaveTheApp() throws Exception {
        app.start("", "");
        app.send("{'c':'shareItem','p':{'title':'Shoes','imageURL':'http://localhost/shoes.png','deepLink':'shop://shoes'}}");
        // shareItem starts a chooser that wraps the ACTION_SEND intent as EXTRA_INTENT.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Shoes", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("shop://shoes", share.getStringExtra(Intent.EXTRA_TEXT));
        // The title becomes the subject, the deep link the text, and the image URL the stream.
        assertEquals(Uri.parse("http://localhost/shoes.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));

        app.send("{'c':'openPageExtern','p':{'src':'http://localhost/terms.html'}}");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://localhost/terms.html"), view.getData());

        tap("mailto:shop@localhost");
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:shop@localhost"), mail.getData());
        // The + in the address must reach the mail intent unchanged.
        tap("mailto:shop+orders@localhost");
        assertEquals(Uri.parse("mailto:shop+orders@localhost"), nextStarted().getData());
        // false means the web view loads this link itself instead of the app taking it over.
        assertFalse("a link with a lone % loads in the page", shadowOf(app.page).getWebViewClient()
                .shouldOverrideUrlLoading(app.page, "http://localhost/sale?off=50%"));
    }

    private void answerPhonePermission(int result) {
        // Reads the permission request the tel: link started and checks its code 3 and CALL_PHONE
        // before answering it.
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Only a granted answer changes the permission state, so after a denied answer
            // CALL_PHONE stays ungranted.
            shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        }
        // the framework ends the request before it hands the answer over
        org.robolectric.util.ReflectionHelpers.setField(app.activity, "mHasCurrentPermissionsRequest", false);
        // Hands the answer to the activity with the same permission array and one result, as the
        // system would.
        app.activity.onRequestPermissionsResult(3, request.requestedPermissions, new int[] {result});
    }

    private static boolean isCall(Intent intent, String number) {
        // A null intent, another action or another number all count as no call.
        return intent != null && Intent.ACTION_CALL.equals(intent.getAction()) && Uri.parse(number).equals(intent.getData());
    }

    @Test
    public void telLinksCallOnceThePhonePermissionIsGranted() throws Exception {
        app.start("", "");
        tap("tel:0123");
        // Without the permission, the first intent started is the system's permission request
        // rather than a call.
        assertTrue("asks first", nextStarted().getAction().endsWith("REQUEST_PERMISSIONS"));
        answerPhonePermission(PackageManager.PERMISSION_DENIED);
        assertNull("denied: no call", nextStarted());

        tap("tel:0456");
        // Drops the permission-request intent, so the next intent read is the call.
        nextStarted();
        answerPhonePermission(PackageManager.PERMISSION_GRANTED);
        assertTrue(isCall(nextStarted(), "tel:0456"));

        // The permission is held now, so no request comes between the tap and the call.
        tap("tel:0789");
        assertTrue("granted before: calls at once", isCall(nextStarted(), "tel:0789"));
        tap("tel:+49301234");
        assertTrue("the international prefix stays", isCall(nextStarted(), "tel:+49301234"));
    }

    @Test
    public void sgapiLinksOpenThePageTheBackendSends() throws Exception {
        // getPage is answered with a setPage named after the requested src and holding
        // <p>news</p>.
        app.start(",'getPage':[{'c':'setPage','p':{'pageId':'${p.src}','content':'<p>news</p>','baseUrl':'${base}'}}]", "");
        SGWebView first = app.page;
        tap("sgapi:news");
        // The backend gets the link without its sgapi: scheme as src.
        assertEquals("news", app.await("getPage").get("src"));
        SGWebView[] shown = new SGWebView[1];
        // The one-element array lets the lambda pass out the view it found. The wait ends on a
        // main-frame web view other than the first page that has loaded data.
        assertTrue(AppStart.runUntil(() -> (shown[0] = PageCommands.find(app.activity.findViewById(R.id.flMainContentSmartphone), SGWebView.class)) != first
                && shadowOf(shown[0]).getLastLoadDataWithBaseURL() != null, 10000));
        assertEquals("<p>news</p>", shadowOf(shown[0]).getLastLoadDataWithBaseURL().data);
        // The new page lands on the main navigation stack.
        assertEquals("main", shown[0].getNavigationStackTarget());
    }
}
