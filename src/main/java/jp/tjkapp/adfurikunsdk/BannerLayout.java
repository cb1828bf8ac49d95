/*
 * Hosts one or two ad banner slots for a key and drives their rotation from the main thread.
 * setKey detaches and resets the old slots' views, then builds new AdBanner slots that share the
 * main handler, a per-layout worker thread handler and a forwarding listener, adds their views
 * hidden, and posts a RestartFetchTask. start needs a non-empty key, so it only runs rotateTask
 * after setKey has set one. destroy cancels rotation, tears down every slot's view and quits the
 * worker looper. Subclasses supply only the layout params for each slot view.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.shared.util.SdkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public abstract class BannerLayout extends FrameLayout {
    protected String key;
    protected AdLoader3 store;
    /**
     * AdBanner slots, two when doubleSlot is true and otherwise one; setKey refills this list and
     * destroy empties it.
     */
    protected ArrayList slots;
    /**
     * Bound to a thread started in the constructor and given to every slot as its post handler;
     * its looper is quit in destroy.
     */
    protected Handler workHandler;
    protected AdSettings adInfo;
    int retryCount;
    int bgColor;
    private TextView debugLabel;
    int appliedBgColor;
    private AdEventListener2 listener;
    /**
     * Set by start and cleared by destroy, so repeated start calls do not queue rotateTask twice.
     */
    boolean animating;
    private Context context;
    private AdLogger logger;
    Handler mainHandler;
    private boolean doubleSlot;

    public BannerLayout(Context context, boolean doubleSlot) {
        super(context);
        listener = new ListenerForwarder(this);
        retryCount = 0;
        this.context = context;
        this.doubleSlot = doubleSlot;
        this.key = "";
        this.store = new AdLoader3(this.context);
        this.logger = AdLogger.getInstance(this.context);
        this.mainHandler = new Handler();
        // The thread name ends with the current epoch milliseconds, so each layout gets its own
        // worker thread with a distinct name.
        HandlerThread handlerthread = new HandlerThread((new StringBuilder()).append("adfurikun_layout_").append((new Date()).getTime()).toString());
        handlerthread.start();
        this.workHandler = new Handler(handlerthread.getLooper());
        this.slots = new ArrayList();
        bgColor = 0xff000000;
        appliedBgColor = 0;
        // setLayerType exists only from API 11, so older devices keep the default layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            this.setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        // A clickable layout consumes touch events, so taps on it are not passed to views behind
        // it.
        setClickable(true);
    }

    // No outer listener is attached, so forwarded events are dropped.
    static AdEventListener2 outerListener(BannerLayout layout) {
        return null;
    }

    /**
     * Does nothing unless a debug label exists; null or empty text hides the label, and any other
     * text shows it above the slot views.
     */
    private void showDebugText(String s, int bgcolor, int colorcode) {
        if (debugLabel != null) {
            if(s == null) s = "";
            StringBuilder sb = new StringBuilder();
            sb.append("info:").append(s);
            sb.append(", bgcolor:").append(bgcolor);
            sb.append(", textColor:").append(colorcode);
            debugLabel.setText(s);
            debugLabel.setBackgroundColor(bgcolor);
            debugLabel.setTextColor(colorcode);
            if (!TextUtils.isEmpty(s)) {
                debugLabel.setVisibility(View.VISIBLE);
            } else {
                debugLabel.setVisibility(View.GONE);
            }
            try {
                debugLabel.bringToFront();
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Yellow background in both cases; a highlighted ad gets amber text and any other gets black
     * text.
     */
    void showNetworkLabel(AdBanner adbanner) {
        AdNetworkSetting config = adbanner.adView.getNetworkSetting();
        if (config != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("adnetworkKey is ").append(config.adNetworkKey);
            if (adbanner.adView.isHighlighted()) {
                showDebugText(config.adNetworkKey, 0xffffff00, 0xffffcc00);
            } else {
                showDebugText(config.adNetworkKey, 0xffffff00, 0xff000000);
            }
        }
    }

    /**
     * Called once for each new slot view when setKey adds it.
     */
    protected abstract LayoutParams createLayoutParams();

    public final void setKey(String s) {
        synchronized (this) {
            // Calling with the current key changes nothing, so slots are only rebuilt when the key
            // really changes.
            if (!this.key.equals(s)) {
                this.key = s;
                int i;
                if (this.slots != null && !this.slots.isEmpty()) {
                    for (Iterator iterator = this.slots.iterator(); iterator.hasNext();) {
                        AdBanner adbanner = (AdBanner) iterator.next();
                        try {
                            View adwebview = adbanner.adView;
                            ViewGroup viewgroup = (ViewGroup) adwebview.getParent();
                            // Only views still attached to a parent are hidden and have their
                            // banner reset.
                            if (viewgroup != null) {
                                viewgroup.removeView(adwebview);
                                adwebview.setVisibility(View.INVISIBLE);
                                adbanner.reset();
                            }
                        } catch (Exception exception) {
                            exception.getMessage();
                        }
                    }
                }
                ArrayList obj;
                if (this.slots == null) {
                    obj = new ArrayList();
                } else {
                    obj = this.slots;
                    if (!obj.isEmpty()) {
                        obj.clear();
                    }
                }
                if (doubleSlot) {
                    i = 2;
                } else {
                    i = 1;
                }
                int j = 0;
                // Adds one slot per pass until j reaches the slot count, then finishes setup and
                // returns from inside the loop.
                do {
                    if (j >= i) {
                        if (logger.isDebugMode()) {
                            if (debugLabel == null) {
                                // Horizontal padding is 16dp; at density 2.0 that is 32 pixels on
                                // each side.
                                float f = getResources().getDisplayMetrics().density * 16F;
                                android.widget.FrameLayout.LayoutParams layoutparams = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                debugLabel = new TextView(context);
                                debugLabel.setTextSize(16F);
                                debugLabel.setPadding((int) f, 0, (int) f, 0);
                                addView(debugLabel, layoutparams);
                            }
                            debugLabel.bringToFront();
                        } else {
                            // Outside debug mode the label reference is dropped, so showDebugText
                            // becomes a no-op.
                            debugLabel = null;
                        }
                        // Posted rather than run directly, so the fetch restarts after this
                        // synchronized call has returned.
                        mainHandler.post(new RestartFetchTask(this));
                        showDebugText("default", 0xffffff00, 0xffffcc00);
                        return;
                    }
                    AdBanner adbanner1 = new AdBanner(context);
                    adbanner1.setAdId(key);
                    adbanner1.setHandler(mainHandler);
                    adbanner1.setPostHandler(workHandler);
                    adbanner1.setListener(listener);
                    // Each new view starts invisible; later slots are added after earlier ones and
                    // so draw above them.
                    adbanner1.adView.setVisibility(View.INVISIBLE);
                    addView(adbanner1.adView, createLayoutParams());
                    obj.add(adbanner1);
                    j++;
                } while (true);
            }
        }
    }

    public final synchronized void start() {
        if (!animating && !TextUtils.isEmpty(key)) {
            animating = true;
            tickCount = 0;
            // Removing first keeps at most one rotateTask queued on the main handler.
            mainHandler.removeCallbacks(rotateTask);
            mainHandler.post(rotateTask);
        }
    }

    /**
     * Hides the first visible slot only; rotateTask stays scheduled and animating stays set.
     */
    public final void stopAnimation() {
        for (Iterator iterator = slots.iterator(); iterator.hasNext();) {
            AdBanner adbanner = (AdBanner) iterator.next();
            if (adbanner.isVisible()) {
                adbanner.hideAd(null);
                break;
            }
        }
    }

    public final boolean isCached() {
        Context context = this.context;
        String s = this.key;
        // The cache path comes from the context and the current key, so the result changes when
        // setKey changes the key.
        return (new File(SdkUtils.getCachePath(context, s))).exists();
    }

    public final void destroy() {
        mainHandler.removeCallbacks(rotateTask);
        animating = false;
        if (slots != null && !slots.isEmpty()) {
            // This also removes the debug label along with every slot view.
            removeAllViews();
            for (Iterator iterator = slots.iterator(); iterator.hasNext();) {
                AdBanner adbanner = (AdBanner) iterator.next();
                // Each slot is marked paused, then its view stops loading, goes to a blank page,
                // loses its client, history and cache, and is destroyed.
                adbanner.paused = true;
                adbanner.adView.cleanUp();
                adbanner.adView.stopLoading();
                adbanner.adView.loadUrl("about:blank");
                adbanner.adView.setWebViewClient(null);
                adbanner.adView.clearHistory();
                adbanner.adView.clearCache(true);
                adbanner.adView.destroy();
            }

            slots.clear();
        }
        // Runs even with no slots; once the looper quits, anything later posted to workHandler is
        // dropped.
        workHandler.getLooper().quit();
    }

    /**
     * Both tasks are created with the layout itself, and start and destroy schedule and cancel
     * rotateTask on the main handler.
     */
    Runnable fetchTask = new InfoFetchTask(this);

    Runnable rotateTask = new RotateTask(this);

    /**
     * Reset to zero by start each time rotation begins.
     */
    int tickCount;
}
