package jp.melnozo.amber_project_1;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import jp.tjkapp.adfurikunsdk.AdLoadState;
import jp.tjkapp.adfurikunsdk.AdWebView;
import jp.tjkapp.adfurikunsdk.server.LocalAdServer;

/** The banner below the game shows the ad that the ad service's local stand-in delivers. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /** The banner's web views that have been given the served ad. */
    private static List<AdWebView> servedAds(GameHarness game) {
        List<AdWebView> served = new ArrayList<>();
        for (int child = 0; child < game.activity.banner.getChildCount(); child++) {
            View view = game.activity.banner.getChildAt(child);
            if (view instanceof AdWebView && Shadows.shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
                served.add((AdWebView) view);
            }
        }
        return served;
    }

    /** The banner's first web view once it has been given the served ad, else null. */
    private static AdWebView servedAd(GameHarness game) {
        List<AdWebView> served = servedAds(game);
        return served.isEmpty() ? null : served.get(0);
    }

    private static boolean beaconSent() {
        List<String> requests = GameHarness.AD_SERVER.requests();
        return !requests.isEmpty() && requests.get(requests.size() - 1).startsWith("/beacon?frame_id=amber_banner");
    }

    @Test
    public void theBannerLoadsTheServedAdAndShowsItWithItsBeacon() {
        GameHarness game = new GameHarness();
        game.await(() -> servedAd(game) != null); // the config arrives, then the banner loads its ad
        AdWebView ad = servedAd(game);
        assertEquals(LocalAdServer.AD_HTML, Shadows.shadowOf((WebView) ad).getLastLoadDataWithBaseURL().data);

        // The WebView engine is the device's: here the test says the page has finished, under
        // the base URL it was loaded with, as a device reports it.
        Shadows.shadowOf((WebView) ad).getWebViewClient().onPageFinished(ad,
                Shadows.shadowOf((WebView) ad).getLastLoadDataWithBaseURL().baseUrl);
        game.await(BannerTest::beaconSent);
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    @Test
    public void theBannerLoadsTheAdIntoBothOfItsTwoSlots() {
        GameHarness game = new GameHarness();
        game.await(() -> servedAds(game).size() == 2);
    }

    @Test
    public void anAdPageThatFailsStaysFailedWhenTheBlankPageLoadedAfterTheErrorFinishes() {
        GameHarness game = new GameHarness();
        game.await(() -> servedAd(game) != null);
        AdWebView ad = servedAd(game);
        WebViewClient client = Shadows.shadowOf((WebView) ad).getWebViewClient();
        client.onReceivedError(ad, WebViewClient.ERROR_CONNECT, "refused",
                Shadows.shadowOf((WebView) ad).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("about:blank", Shadows.shadowOf((WebView) ad).getLastLoadedUrl());
        client.onPageFinished(ad, "about:blank");
        Object listener = GameHarness.field(AdWebView.class, ad, "listener");
        Object banner = GameHarness.field(listener.getClass(), listener, "ad");
        assertEquals(AdLoadState.AD_FAILED, GameHarness.field(banner.getClass(), banner, "state"));
    }
}
