/*
 * Checks how AdLoader3 gets a frame's config. The LocalAdServer's URL is handed to SdkUtils before
 * the loader is built. The first loadAd finds no cache, returns null and starts a download. Later
 * calls read the cached file until it is older than fifteen minutes.
 */
package jp.tjkapp.adfurikunsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.shared.util.SdkUtils;

import jp.tjkapp.adfurikunsdk.server.LocalAdServer;

/** A frame's config comes from the ad service's local stand-in and is cached for 15 minutes. */
@RunWith(RobolectricTestRunner.class)
public class AdLoader3Test {
    private LocalAdServer server;
    private AdLoader3 loader;

    @Before
    public void setUp() throws IOException {
        server = new LocalAdServer();
        SdkUtils.setServerUrl(server.url());
        loader = new AdLoader3(RuntimeEnvironment.getApplication());
    }

    /**
     * loadAd returns at once. Joining loadThread, when one was started, waits until the download
     * has written the cache file.
     */
    private AdSettings load() throws InterruptedException {
        AdSettings settings = loader.loadAd("frame_1");
        if (loader.loadThread != null) {
            loader.loadThread.join();
        }
        return settings;
    }

    @Test
    public void aServedConfigIsFetchedCachedAndParsedIntoASettingToPick() throws InterruptedException {
        assertNull(load()); // nothing cached yet: the download starts
        // The single request carries the app id and the frame id.
        assertEquals("/getinfo?app_id=jp.melnozo.amber_project_1&frame_id=frame_1", server.requests().get(0));
        assertTrue(new File(SdkUtils.getCachePath(RuntimeEnvironment.getApplication(), "frame_1")).exists());

        AdNetworkSetting setting = load().pickSetting(true);
        assertEquals(1, setting.deliveryType);
        assertEquals(LocalAdServer.AD_HTML, setting.adTag);
        // The count is still one request, because the second load read the cached file.
        assertEquals(1, server.requests().size()); // served from the cache
    }

    @Test
    public void aCacheOlderThanFifteenMinutesIsFetchedAgain() throws InterruptedException {
        load();
        File cache = new File(SdkUtils.getCachePath(RuntimeEnvironment.getApplication(), "frame_1"));
        // The file's time is moved back 16 minutes, past the 15-minute limit. The next load
        // therefore returns null and fetches again, and the third load finds the fresh file.
        cache.setLastModified(System.currentTimeMillis() - 16 * 60 * 1000);
        assertNull(load());
        assertEquals(2, server.requests().size());
        assertTrue(load() != null);
    }
}
