package jp.melnozo.amber_project_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import jp.tjkapp.adfurikunsdk.AdWebView;
import jp.tjkapp.adfurikunsdk.server.LocalAdServer;

/** The banner below the game shows the ad that the ad service's local stand-in delivers. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void theBannerLoadsTheServedAdAndShowsItWithItsBeacon() {
        GameHarness game = new GameHarness();
        AdWebView ad = null;
        for (int i = 0; i < 50 && ad == null; i++) {
            game.run(100); // the config arrives, then the banner loads its ad
            for (int child = 0; child < game.activity.banner.getChildCount(); child++) {
                View view = game.activity.banner.getChildAt(child);
                if (view instanceof AdWebView
                        && Shadows.shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
                    ad = (AdWebView) view;
                }
            }
        }
        assertEquals(LocalAdServer.AD_HTML, Shadows.shadowOf((WebView) ad).getLastLoadDataWithBaseURL().data);

        // The WebView engine is the device's: here the test says the page has finished.
        Shadows.shadowOf((WebView) ad).getWebViewClient().onPageFinished(ad, "about:blank");
        game.run(2000);
        assertEquals(View.VISIBLE, ad.getVisibility());
        List<String> requests = GameHarness.AD_SERVER.requests();
        assertTrue(requests.toString(), requests.get(requests.size() - 1).startsWith("/beacon?frame_id=amber_banner"));
    }
}
