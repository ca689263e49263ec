package com.telbero.android.google.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.wallet.Address;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.ProxyCard;
import com.google.android.gms.wallet.Wallet;
import com.telbero.android.FreshProcess;
import com.telbero.android.PageCommands;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The wallet commands of a page against the wallet stand-in, each in a fresh process (no earlier wallet request). */
@RunWith(RobolectricTestRunner.class)
public class GoogleWalletTest {

    /**
     * Clears the app's static singletons before each test, so no wallet request or controller from
     * an earlier test carries over.
     */
    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    @Rule
    public final PageCommands app = new PageCommands();

    /** The app started against the backend stand-in, with its first page loaded and listening for wallet errors. */
    @Before
    public void openFirstPage() throws Exception {
        // start waits up to 10 s for the first page in the main content; finishLoading then
        // reports that the page has finished loading and holds the page library.
        PageCommands.finishLoading(app.start(PageCommands.STAND_IN_REPLIES));
        // The page registers for googleWalletError, whose events the cancel and error test reads
        // from the page's last evaluated script.
        send("{'c':'registerEvents','p':{'events':['googleWalletError']}}");
    }

    /** The page sends the commands and the app runs for 100 ms. */
    private void send(String commands) {
        PageCommands.sgcmd(app.page, commands);
        // Lets real time and the main looper run for 100 ms, longer than the 20 ms of
        // PageCommands.send.
        PageCommands.idle(100);
    }

    /** What the wallet stand-in was asked, in order. */
    private static List<String> walletRequests() {
        List<String> asked = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Wallet")) {
            asked.add(item.msg);
        }
        return asked;
    }

    private static Address address(String name) {
        // Only the name varies; the postal code 10115 is later checked in the billing address.
        return new Address(name, "Main St 1", "", "", "DE", "Berlin", "BE", "10115", "+49 30 1", "Shop Ltd");
    }

    @Test
    public void startAsksForAMaskedWalletAndADeliveredOneUpdatesTheBackend() throws Exception {
        // Sets the masked wallet that the next wallet request returns.
        Wallet.deliverNext(new MaskedWallet("tx-1", new String[] {"Visa 1234"}, "buyer@example.com",
                address("Bill Payer"), address("Ship Receiver")));
        send("{'c':'googleWalletStart','p':{'totalPrice':'12.50','currencyCode':'EUR','merchantName':'Shop'}}");

        // The request text carries the merchant, total and currency exactly as the page sent them.
        assertEquals(List.of("masked wallet for Shop: 12.50 EUR"), walletRequests());
        // Waits up to 10 s for the backend to get the command and returns the parameters of the
        // first one.
        Map<String, Object> update = app.await("googleWalletUpdate");
        assertNotNull("googleWalletUpdate sent", update);
        assertEquals("buyer@example.com", update.get("email"));
        assertEquals("Ship Receiver", ((Map<?, ?>) update.get("shippingAddress")).get("name"));
        assertEquals("Bill Payer", ((Map<?, ?>) update.get("billingAddress")).get("name"));
        assertEquals("10115", ((Map<?, ?>) update.get("billingAddress")).get("postalCode"));
        assertEquals(List.of("Visa 1234"), update.get("paymentDescriptions"));
        assertEquals("tx-1", update.get("googleTransactionId"));
    }

    @Test
    public void changeAsksAgainWithoutAnEarlierStart() throws Exception {
        Wallet.deliverNext(new MaskedWallet("tx-2", new String[] {"Visa 5678"}, "buyer@example.com",
                address("Bill Payer"), address("Ship Receiver")));
        // A change with no earlier start still makes one request, for the transaction id given.
        send("{'c':'googleWalletChangeMaskedWallet','p':{'googleTransactionId':'tx-2'}}");

        assertEquals(List.of("change of masked wallet tx-2"), walletRequests());
        Map<String, Object> update = app.await("googleWalletUpdate");
        assertNotNull("googleWalletUpdate sent", update);
        assertEquals(List.of("Visa 5678"), update.get("paymentDescriptions"));
    }

    @Test
    public void fullWalletRequestCarriesTheCartAndItsCardGoesToTheBackend() throws Exception {
        Wallet.deliverNext(new FullWallet(new ProxyCard("4111111111111111", "123", 12, 2030)));
        send("{'c':'googleWalletSendFullWalletRequest','p':{'googleTransactionId':'tx-3','totalPrice':'15.50',"
                + "'currencyCode':'EUR','lineItems':["
                + "{'description':'Shirt','quantity':'2','unitPrice':'5.00','totalPrice':'10.00','role':'regular'},"
                + "{'description':'Post','quantity':'1','unitPrice':'4.50','totalPrice':'4.50','role':'shipping'},"
                + "{'description':'VAT','quantity':'1','unitPrice':'1.00','totalPrice':'1.00','role':'tax'}]}}");

        // Worked example: the roles regular, tax and shipping become 0, 1 and 2. Only the regular
        // item carries its quantity and unit price into the request, so Post and VAT show null x
        // null.
        assertEquals(List.of("full wallet for tx-3: 15.50 EUR [Shirt 2 x 5.00 = 10.00 role 0]"
                + " [Post null x null = 4.50 role 2] [VAT null x null = 1.00 role 1]"), walletRequests());
        Map<String, Object> card = app.await("googleWalletFullWalletResponse");
        assertNotNull("googleWalletFullWalletResponse sent", card);
        assertEquals("4111111111111111", card.get("pan"));
        assertEquals("123", card.get("cvn"));
        // Numbers come back from the parsed JSON as doubles, so month 12 is compared as 12.0.
        assertEquals(12.0, card.get("expirationMonth"));
        assertEquals(2030.0, card.get("expirationYear"));
    }

    @Test
    public void cancelAndErrorsReachThePageAsGoogleWalletError() throws Exception {
        // With no result set for this request, the page gets GoogleWalletErrorBuyerCancelled for
        // the masked wallet.
        send("{'c':'googleWalletStart','p':{'totalPrice':'1.00','currencyCode':'EUR','merchantName':'Shop'}}");
        assertEquals("SGEvent.__call(\"googleWalletError\",[{\"error\":\"GoogleWalletErrorBuyerCancelled\","
                + "\"occurence\":\"maskedWallet\",\"errorDescription\":\"\"}]);", shadowOf(app.page).getLastEvaluatedJavascript());

        // The failure code 402 reaches the page as GoogleWalletErrorServiceUnavailable, with the
        // occurence fullWallet.
        Wallet.failNext(402);
        send("{'c':'googleWalletSendFullWalletRequest','p':{'googleTransactionId':'tx-4','totalPrice':'1.00','currencyCode':'EUR',"
                + "'lineItems':[{'description':'Pen','quantity':'1','unitPrice':'1.00','totalPrice':'1.00','role':'regular'}]}}");
        assertEquals("SGEvent.__call(\"googleWalletError\",[{\"error\":\"GoogleWalletErrorServiceUnavailable\","
                + "\"occurence\":\"fullWallet\",\"errorDescription\":\"\"}]);", shadowOf(app.page).getLastEvaluatedJavascript());
        // Neither failure sends an update or a card to the backend.
        assertNull("nothing goes to the backend", app.backend.awaitCommand("googleWalletUpdate", 0));
        assertNull("nothing goes to the backend", app.backend.awaitCommand("googleWalletFullWalletResponse", 0));
    }

    @Test
    public void endNotifiesTheTransactionStatus() throws Exception {
        send("{'c':'googleWalletEnd','p':{'success':true,'googleTransactionId':'tx-5'}}");
        // A successful end is notified as status 1 and a failed one as status 6.
        assertTrue(walletRequests().toString(), walletRequests().contains("transaction tx-5 status 1"));
        send("{'c':'googleWalletEnd','p':{'success':false,'googleTransactionId':'tx-6','errorReason':'declined'}}");
        assertTrue("a failed payment is no success", walletRequests().contains("transaction tx-6 status 6"));
    }
}
