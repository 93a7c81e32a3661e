/*
 * Robolectric tests that start each screen through its intent and drive it against a local HTTP
 * server. The server listens on the port in RetrofitClient.BASE_URL, so the app's own Retrofit
 * client reaches it. The main looper is paused, so await mixes real sleeps, which give the io
 * threads time to answer, with looper idling, which delivers results observed on the main thread.
 * Each test begins with a fresh server and an expired centres cache entry.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.common.CacheManager;
import com.lormevio.data.SupportCity;
import com.lormevio.data.SupportOrgs;
import com.lormevio.retrofit.RetrofitClient;
import com.sb.shsbgjjcx.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Server;

/** The screens' jobs, each from the screen's start, against the stub server at the app's address. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private HttpServer server;

    /**
     * CacheManager is a process-wide singleton, so without this reset a test would see centres
     * cached by an earlier one. put with 0 seconds sets the expiry to now, and get treats an
     * expiry at or before now as absent.
     */
    @Before
    public void startServerWithEmptyCache() throws Exception {
        server = Server.start(URI.create(RetrofitClient.BASE_URL).getPort());
        // An entry that has already expired leaves the cache without centres.
        CacheManager.getInstance().put("CACHE_KEY_ORGS", null, 0);
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server at once, freeing the port for the next test's server.
        server.stop(0);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs whatever falls due; SystemClock
        // readings move with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for up to five seconds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 100 rounds of a 50 ms sleep plus 50 ms of looper time; the final assert fails the
        // test if the condition never held.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue(condition.call());
    }

    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup drives the activity through create, start and resume, so onCreate has run when
        // this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static GjjOrgsChooseActivity chooser(int businessType) {
        return start(GjjOrgsChooseActivity.class, new Intent(RuntimeEnvironment.getApplication(), GjjOrgsChooseActivity.class)
                .putExtra("PARAM_DEFAULT_BUSINESS_TYPE", businessType));
    }

    private static int sections(Activity chooser) {
        // The group count of the list's adapter, that is the number of letter sections shown.
        return ((ExpandableListView) chooser.findViewById(R.id.list)).getExpandableListAdapter().getGroupCount();
    }

    private static GjjOrgsChooseActivity loadedChooser(int businessType) throws Exception {
        GjjOrgsChooseActivity chooser = chooser(businessType);
        // Waits for the centres to arrive and be laid out into letter sections.
        await(() -> sections(chooser) > 0);
        return chooser;
    }

    private static String picked(Activity chooser) {
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The result carries the bare corgname, while the rows show it inside the centre string.
        return ((SupportOrgs.ListEntity) shadowOf(chooser).getResultIntent().getSerializableExtra("entity")).getCorgname();
    }

    private static TextView nearby(Activity chooser) {
        // The first cell of the nearby grid; getChildAt needs the RecyclerView to have been laid
        // out.
        return (TextView) ((RecyclerView) chooser.findViewById(R.id.city_grid)).getChildAt(0);
    }

    @Test
    public void chooserLoadsNearbyGridAndLetterSections() throws Exception {
        GjjOrgsChooseActivity chooser = loadedChooser(0);
        // The header lives elsewhere in the same window, hence the lookup from the root view.
        assertEquals("附近的公积金中心", text(nearby(chooser).getRootView(), R.id.city_hot_header));
        assertEquals("南京公积金中心", nearby(chooser).getText());
        assertEquals(5, sections(chooser)); // B, H, N, S, W
    }

    @Test
    public void chooserKeepsTheCentresForADay() throws Exception {
        loadedChooser(0);
        // With the server gone, the next chooser's five sections come from the cache.
        server.stop(0);
        assertEquals(5, sections(chooser(0)));
        // 86400000 ms is 24 × 60 × 60 × 1000, one day; after it the cached centres have expired
        // and the next chooser finds none.
        idle(86400000);
        assertEquals(0, sections(chooser(0)));
    }

    @Test
    public void pickingANearbyOrListedCentreReturnsIt() throws Exception {
        GjjOrgsChooseActivity chooser = loadedChooser(1);
        // With business type 1, the nearby cell's centre comes back as the result.
        nearby(chooser).performClick();
        assertEquals("南京", picked(chooser));

        chooser = loadedChooser(1);
        ExpandableListView list = chooser.findViewById(R.id.list);
        list.expandGroup(0);
        // idle(0) runs the queued layout so the expanded rows exist before getChildAt.
        idle(0);
        // Rows: the nearby header, section B, its centre.
        TextView row = (TextView) list.getChildAt(2);
        assertEquals("北京社保中心", row.getText());
        row.performClick();
        assertEquals("北京", picked(chooser));
    }

    @Test
    public void searchNarrowsTheLoadedCentresByName() throws Exception {
        GjjOrgsChooseActivity chooser = loadedChooser(0);
        chooser.findViewById(R.id.tv_search_city).performClick();
        // The chooser's search button starts an activity; that intent is replayed here to build
        // the search screen with the loaded city list.
        SearchCityActivity search = start(SearchCityActivity.class, shadowOf(chooser).getNextStartedActivity());
        ListView results = search.findViewById(R.id.list);
        // Empty text matches all 8 city names.
        assertEquals(8, results.getCount());
        ((EditText) search.findViewById(R.id.et_search)).setText("州");
        // Of the 8 names, 2 contain 州, and position 1 is the second of them.
        assertEquals(2, results.getCount());
        results.performItemClick(null, 1, 1);
        assertEquals("苏州", ((SupportCity.ListEntity) shadowOf(search).getResultIntent().getSerializableExtra("entity")).getCcityname());
    }

    @Test
    public void businessTypeOneUsesSocialSecurityWording() throws Exception {
        GjjOrgsChooseActivity chooser = loadedChooser(1);
        // Business type 1 switches every wording to the 社保 strings: header, search hint and row
        // text.
        assertEquals("附近的社保中心", text(nearby(chooser).getRootView(), R.id.city_hot_header));
        assertEquals("搜索社保中心", ((TextView) chooser.findViewById(R.id.tv_search_city)).getHint());
        assertEquals("南京社保中心", nearby(chooser).getText());
    }

    @Test
    public void failedLoadHidesLoadingAndSearchOpensNothing() throws Exception {
        // Stopping the server first makes the centres request fail from the start.
        server.stop(0);
        GjjOrgsChooseActivity chooser = chooser(0);
        // The latest dialog is the loading dialog; the wait ends once the failure has dismissed
        // it.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        chooser.findViewById(R.id.tv_search_city).performClick();
        // With no centres loaded, the search button starts no activity.
        assertNull(shadowOf(chooser).getNextStartedActivity());
    }

    /** Shanghai's balances: 10003 3000, 10001 12000, 10002 56000, 10004 88000. */
    private static GjjQueryArenaActivity arena(String accountId) {
        // createIntent builds the launch intent from the account id and city code; a null account
        // id is passed through as it is.
        return start(GjjQueryArenaActivity.class, GjjQueryArenaActivity.createIntent(RuntimeEnvironment.getApplication(), accountId, "310000"));
    }

    private static LinearLayout loadedOffers(Activity arena) throws Exception {
        LinearLayout offers = arena.findViewById(R.id.gjj_arena_loan_list_layout);
        // Waits until at least one row has been added to the offer list.
        await(() -> offers.getChildCount() > 0);
        return offers;
    }

    private static int icon(View offer) {
        // getCreatedFromResId tells which drawable resource the icon was set from.
        return shadowOf(((ImageView) offer.findViewById(R.id.gjj_arena_loan_icon)).getDrawable()).getCreatedFromResId();
    }

    private static AlertDialog shownDialog(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, text(dialog.getWindow().getDecorView(), android.R.id.message).toString());
        return dialog;
    }

    @Test
    public void arenaShowsTheStandingOnThePie() throws Exception {
        GjjQueryArenaActivity arena = arena("10002");
        TextView rate = arena.findViewById(R.id.gjj_arena_rate_desc);
        await(() -> rate.length() > 0);
        // Account 10002 yields 50.0%, which the screen formats into gjj_arena_rate_desc.
        assertEquals(arena.getString(R.string.gjj_arena_rate_desc, "50.0%"), rate.getText());
        assertEquals(arena.getString(R.string.gjj_arena_desc_2), text(rate.getRootView(), R.id.gjj_arena_desc));
    }

    @Test
    public void arenaListsTheOffersForTheStanding() throws Exception {
        // 75% lies in all three offers' ranges: a spacer before each offer and one after the last.
        LinearLayout offers = loadedOffers(arena("10004"));
        assertEquals(7, offers.getChildCount());
        // Children alternate spacer and offer: indexes 1, 3 and 5 are the offers and 0, 2, 4 and 6
        // the spacers, so child 5 is the last offer.
        View first = offers.getChildAt(1);
        assertEquals("30", text(first, R.id.gjj_arena_loan_num));
        assertEquals("万", text(first, R.id.gjj_arena_loan_unit));
        assertEquals(R.drawable.gjj_query_arena_loan_hot, icon(first));
        assertEquals(R.drawable.gjj_query_arena_loan_most, icon(offers.getChildAt(5)));
        // The container two levels above the list must be visible once offers are shown.
        assertEquals(View.VISIBLE, ((View) offers.getParent().getParent()).getVisibility());
    }

    @Test
    public void tappingAnOfferOpensItsPageAndLogsTheSide() throws Exception {
        GjjQueryArenaActivity arena = arena("10002");
        LinearLayout offers = loadedOffers(arena);
        // Child 1, the first offer, opens its page in LoanWebActivity with the offer's title and
        // link.
        offers.getChildAt(1).performClick();
        LoanWebActivity page = start(LoanWebActivity.class, shadowOf(arena).getNextStartedActivity());
        assertEquals("公积金信用贷", page.getSupportActionBar().getTitle());
        // The WebView is the whole content view, as LoanWebActivity sets it.
        assertEquals("https://example.com/loan/credit", shadowOf((WebView) shadowOf(page).getContentView()).getLastLoadedUrl());
        // Child 3 is the second offer; the log records the first tap as left and this one as
        // right.
        offers.getChildAt(3).performClick();
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("AnalyticsUtils");
        assertEquals("query_arena_loan_left", events.get(0).msg);
        assertEquals("query_arena_loan_right", events.get(1).msg);
    }

    @Test
    public void tipMenuExplainsTheStanding() {
        GjjQueryArenaActivity arena = arena("10002");
        // The tip menu item opens a dialog that holds gjj_arena_tip.
        shadowOf(arena).clickMenuItem(R.id.gjj_arena_tip);
        shownDialog(arena.getString(R.string.gjj_arena_tip));
    }

    @Test
    public void noStandingShowsADialogThatEndsTheScreen() throws Exception {
        GjjQueryArenaActivity arena = arena("10003");
        // Account 10003 has no standing, and the screen answers with an AlertDialog instead of
        // offers.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = shownDialog(arena.getString(R.string.gjj_arena_fail_tip));
        // Not cancelable, so the positive button is the way out of it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The second of looper time lets the dismiss and finish run.
        idle(1000);
        assertTrue(arena.isFinishing());
        // No offer rows were added.
        assertEquals(0, ((LinearLayout) arena.findViewById(R.id.gjj_arena_loan_list_layout)).getChildCount());
    }

    @Test
    public void failedArenaRequestHidesLoadingAndToastsTheReason() throws Exception {
        // Without an account id the server answers with a non-success code and its message.
        arena(null);
        // The server's message reaches the toast: the non-success code becomes a ServerException
        // whose message onFailure passes on.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("accountId and cityCode are needed", ShadowToast.getTextOfLatestToast());

        // A stopped server gives a transport error, which onError turns into onFailure(-1, null),
        // so the screen's fallback string is toasted.
        server.stop(0);
        GjjQueryArenaActivity arena = arena("10002");
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(arena.getString(R.string.gjj_friendly_error_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkTheArenaRequestsNothing() {
        // With no active network, checkNetwork returns false and toasts network_unavailable.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        GjjQueryArenaActivity arena = arena("10002");
        assertEquals(arena.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        // No dialog at all, because the loading dialog was never shown.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
