/*
 * Runs repeatedly on the layout's main handler after start to bring one banner into view. Each run
 * either shows the first ready banner when none is visible, swaps a visible banner for a ready
 * hidden one, or retries 500 ms later; the first successful show ends the chain. Runs stop after
 * 20 attempts or once animating is cleared.
 */
package jp.tjkapp.adfurikunsdk;

import android.text.TextUtils;

import java.util.Iterator;

final class RotateTask implements Runnable {
    private BannerLayout owner;

    RotateTask(BannerLayout layout) {
        super();
        this.owner = layout;
    }

    @Override
    public final void run() {
        // start resets tickCount to 0, so runs with counts 0 through 19 try to show a banner and
        // the next one stops, giving at most 20 attempts.
        if (owner.tickCount > 19) {
            owner.animating = false;
            return;
        }

        boolean bool = true;
        owner.tickCount++;
        // If animating was cleared elsewhere the run does nothing and is not rescheduled.
        if (owner.animating) {
            // first visible banner and first hidden banner
            AdBanner adbanner = null;
            AdBanner adbanner1 = null;
            for (Iterator iterator = owner.slots.iterator(); iterator.hasNext();) {
                AdBanner adbanner3 = (AdBanner) iterator.next();
                // continue keeps the chosen visible banner from also being picked as the hidden
                // one.
                if (adbanner3.isVisible() && adbanner == null) {
                    adbanner = adbanner3;
                    continue;
                }
                if (!adbanner3.isVisible() && adbanner1 == null) {
                    adbanner1 = adbanner3;
                }
            }

            if (adbanner == null) {
                Iterator iterator1 = owner.slots.iterator();
                AdBanner adbanner4;
                do {
                    if (!iterator1.hasNext()) {
                        adbanner4 = null;
                        break;
                    }
                    adbanner4 = (AdBanner) iterator1.next();
                } while (!adbanner4.isReady());
                if (adbanner4 != null) {
                    adbanner4.showAd(null);
                    AdSettings adsettings = adbanner4.adConfig;
                    if (adsettings != null) {
                        int i;
                        // The settings color is hex text forced to full alpha, e.g. "ff0000" gives
                        // 0xffff0000; text that does not parse, including eight digits above
                        // 7fffffff, falls back to opaque black, and an empty value yields 0.
                        if (!TextUtils.isEmpty(adsettings.bgColor)) {
                            try {
                                i = 0xff000000 | Integer.parseInt(adsettings.bgColor, 16);
                            } catch (NumberFormatException e) {
                                i = 0xff000000;
                            }
                        } else {
                            i = 0;
                        }
                        owner.bgColor = i;
                        boolean bool1 = adsettings.taOff;
                        long l = adsettings.cycleTime;
                        try {
                            // Only calls setBackgroundColor when the color changed since it was
                            // last applied.
                            if (owner.appliedBgColor != owner.bgColor) {
                                owner.setBackgroundColor(owner.bgColor);
                                owner.appliedBgColor = owner.bgColor;
                                StringBuilder stringbuilder1 = new StringBuilder();
                                stringbuilder1.append("\u80cc\u666f\u8272\u3092\u5909\u66f4\u3057\u305f: ");
                                stringbuilder1.append(owner.appliedBgColor);
                                stringbuilder1.append(" -> ");
                                stringbuilder1.append(owner.bgColor);
                            }
                        } catch (Exception exception) {
                            StringBuilder stringbuilder = new StringBuilder();
                            stringbuilder.append("\u80cc\u666f\u8272\u3092\u5909\u66f4\u3067\u304d\u306a\u3044\uff1f: ");
                            stringbuilder.append(owner.appliedBgColor);
                            stringbuilder.append(" -> ");
                            stringbuilder.append(owner.bgColor);
                            StringBuilder stringbuilder2 = new StringBuilder();
                            stringbuilder2.append("set background color: ");
                            stringbuilder2.append(exception.getMessage());
                        }
                    }
                    owner.showNetworkLabel(adbanner4);
                    bool = false;
                }
            } else if (adbanner1 != null && adbanner1.isReady()) {
                adbanner.hideAd(null);
                adbanner1.showAd(null);
                owner.showNetworkLabel(adbanner1);
                bool = false;
            }
            if (bool) {
                owner.mainHandler.postDelayed(owner.rotateTask, 500L);
                return;
            }
            owner.animating = false;
        }
    }
}
