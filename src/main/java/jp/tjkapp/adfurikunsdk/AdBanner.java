/*
 * Drives one banner through a load cycle whose stage is held in state. advanceState starts a load
 * with startTask, hands a fetched result to the UI handler, restarts after a flip, and schedules
 * retryTask after 500 ms in the frame-check stage. The paused flag halts every one of these steps.
 * showAd and hideAd switch the AdWebView's visibility: showing sends a beacon, and hiding resets
 * the banner and starts the next load. isEmptyAd draws the view into a small bitmap, and
 * isBlankBitmap decides from its colour spread whether the ad drew anything.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 広告バナーの読み込み状態と表示を管理するクラス
 *
 */
final class AdBanner {
	/**
	 * Created in a field initializer, so it already exists when the constructor hands it to the
	 * AdWebView.
	 */
	private AdEventListener2 viewListener = new AdLifecycleListener (this);
	Runnable retryTask = new FrameCheckRunnable (this);
	private Runnable startTask = new RetryLoadRunnable (this);
	/* context */
	protected Context context;
	/* グローバル変数 */
	public AdSettings adConfig;
	protected String adId;
	public AdWebView adView;
	public AdLoader2 imageLoader;
	private int width, height;
	private float scale;
	private float pixelSize;
	/**
	 * When unset, advanceState runs startTask on a new thread instead.
	 */
	private Handler postHandler;  // This could be null
	/**
	 * Must be set through setHandler before postLoad or the frame-check stage runs, since both
	 * post to it without a null check.
	 */
	Handler handler;
	public AdResult currentAd;
	public boolean paused;
	boolean ready;
	int state;

	AdEventListener2 listener;
	
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());

	public static void noopFirst() {}

	public static void noopSecond() {}

	/**
	 * @brief コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	public AdBanner (Context context) {
		this.context = context;
		adView = new AdWebView (this.context, viewListener);
		ready = false;
		imageLoader = new AdLoader2 (this.context);
		float density = this.context.getResources().getDisplayMetrics().density;
		// scale shrinks the view for the blank check, and pixelSize comes out the same at any
		// density. For example, density 2 gives scale 0.375, and 50 × 2 × 0.375 + 0.5 = 38.
		scale = 0.75f / density;
		pixelSize = (int) (50f * density * scale + 0.5f);
		AdLogger.init(this.context);
		state = AdLoadState.AD_START;
	}

	final void postLoad () {
		if (!paused) {
			handler.post (new ResultDeliverRunnable (this));
		}
	}

	/**
	 * @brief 状態を進める
	 */
	public final synchronized void advanceState () {
		// Every branch requires paused to be false, so a paused banner ignores the call until
		// resume.
		if (!paused && state == AdLoadState.AD_START) {
			if (postHandler != null) {
				postHandler.post (startTask);
			} else {
				new Thread (startTask).start();
			}
			// The stage moves to loading right after posting, so a second call before the task
			// reports back matches no branch and does nothing.
			state = AdLoadState.AD_LOADING;
		} else if (!paused && state == AdLoadState.AD_FETCHED) {
			postLoad();
		} else if (!paused && state == AdLoadState.AD_FLIPPED) {
			// reset returns state to AD_START, so the recursive call starts a new load at once.
			reset();
			advanceState();
		} else if (!paused && state == AdLoadState.AD_FRAME_CHECK) {
			handler.postDelayed (retryTask, 500);
		}
	}

	/**
	 * @brief バナーの幅と高さの設定
	 *
	 * @param x 幅
	 * @param y 高さ
	 */
	public final void setSize (int x, int y) {
		width = x;
		height = y;
	}

	/**
	 * @brief handlerの設定
	 *
	 * @param handler ハンドラ
	 */
	public final void setHandler (Handler handler) {
		this.handler = handler;
	}

	/**
	 * @brief 広告の表示開始
	 *
	 * @param animation 広告を表示するときのアニメーション
	 */
	public final synchronized void showAd (Animation animation) {
		try {
			// Shows only an ad that is hidden and fully ready. Any exception here, including one
			// from the beacon thread setup, is swallowed.
			if (!isVisible() && isReady()) {
				if (adView.getAd() == null) {
					adView.setAd (currentAd);
				}
				if (animation != null) {
					adView.startAnimation(animation);
				}
				adView.setVisibility (View.VISIBLE);
				BeaconThread thread = new BeaconThread (context, currentAd.key, currentAd.setting.adNetworkKey, 1, adView.getBeaconInfo(), adView.getBeaconDetail(), adView.getBeaconExtra(), null, false);
				thread.start();
			}
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * @brief 広告IDの設定
	 *
	 * @param id 広告ID
	 */
	public final void setAdId (String id) {
		adId = id;
	}

	/**
	 * @brief AdEventListener2インターフェースを設定する
	 */
	public final void setListener (AdEventListener2 l) {
		listener = l;
	}

	/**
	 * @brief 内部用ポストハンドラの設定
	 */
	public final void setPostHandler (Handler postHandler) {
		this.postHandler = postHandler;
	}

	/**
	 * @brief 広告の非表示
	 *
	 * @param animation 広告を非表示にするときのアニメーション
	 */
	public final synchronized void hideAd (Animation animation) {
		if (isVisible()) {
			if (animation != null) {
				adView.startAnimation(animation);
			}
			adView.setVisibility (View.INVISIBLE);
			// Hiding also discards the current ad and starts loading the next one.
			reset();
			advanceState();
		}
	}

	/**
	 * @brief 広告の表示準備状態を返す
	 *
	 * @return 広告の表示準備が済んでいるときはtrue, そうでないときはfalse
	 */
	public final boolean isReady () {
		return (adView != null && currentAd != null && ready && state == AdLoadState.AD_READY);
	}

	/**
	 * @brief 広告の表示状態を返す
	 *
	 * @return 広告の表示状態
	 */
	public final boolean isVisible () {
		return (adView.getVisibility() == View.VISIBLE);
	}

	/**
	 * @brief 広告の状態を初期状態に戻す
	 */
	public final void reset () {
		// Only clears; the caller must call advanceState to begin a new load.
		ready = false;
		currentAd = null;
		adView.clear();
		state = AdLoadState.AD_START;
	}

	/**
	 * @brief 一時停止を解除して状態を進める
	 */
	public final synchronized void resume () {
		paused = false;
		advanceState();
	}

	// 広告が空かどうか判定する
	protected final boolean isEmptyAd () {
		new StringBuilder ("start isEmptyAd -> ").append (timeFormat.format (new Date()));
		try {
			int w = width;
			int h = height;
			// Without a size nothing can be measured, so the ad counts as not empty.
			if (w == 0 || h == 0) {
				return false;
			}
			adView.layout (0, 0, w, h);
			// 広告部分に入っている可能性のある幅を見積もる
			int fullWidth = (int) (w * scale + 0.5f);
			int wx = fullWidth;
			if (wx >= 200) {
				wx = 200;
			}
			int hx = (int) (h * scale + 0.5f);
			if (hx >= 160) {
				hx = 160;
			}
			int dx = 0;
			int dy = 0;
			// For banner kinds in group 2, the sample is instead shifted down by pixelSize and
			// taken from the left edge.
			if (currentAd.config != null && AdSettings.groupIndexOf (currentAd.config.bannerKind) == 2) {
				dy = (int) pixelSize;
			} else {
				dx = (fullWidth - wx) / 2;
			}
			if (hx == 0) {
				hx = 100;
			}
			// Stays true if no bitmap can be allocated, so an allocation failure counts as an
			// empty ad.
			boolean ab = true;
			Bitmap bitmap = null;
			// 広告部分を切り出して判定する
			try {
				bitmap = Bitmap.createBitmap (wx, hx, Bitmap.Config.RGB_565);
			} catch (IllegalArgumentException e) {
				// do nothing
			} catch (OutOfMemoryError e) {
				// do nothing
			}
			Bitmap bitmap2 = null;
			if (bitmap != null) {
				Canvas canvas = new Canvas(bitmap);
				adView.layout (0, 0, w, h);
				canvas.save();
				canvas.translate (-dx, -dy);
				canvas.scale (scale, scale);
				adView.draw (canvas);
				canvas.restore();
				try {
					// Shrinking to 32 × 32 keeps the blank check cheap; if that fails, the full
					// sample is checked instead.
					bitmap2 = Bitmap.createScaledBitmap (bitmap, 32, 32, false);
				} catch (IllegalArgumentException e) {
					// do nothing
				} catch (OutOfMemoryError e) {
					// do nothing
				}
			}
			if (bitmap2 != null) {
				ab = isBlankBitmap (bitmap2);
			} else if (bitmap != null) {
				ab = isBlankBitmap (bitmap);
			}
			if (bitmap != null) {
				bitmap.recycle();
			}
			if (bitmap2 != null) {
				bitmap2.recycle();
			}
			return ab;
		} catch (Exception e) {
			// 判定できないときは空の広告として扱う
			return true;
		} finally {
			new StringBuilder ("end isEmptyAd -> ").append (timeFormat.format (new Date()));
		}
	}

	// 渡されたBitmapがブランク画像か否かを判定する
	private static boolean isBlankBitmap (Bitmap bitmap) {
		// A null bitmap counts as not blank.
		if (bitmap == null) {
			return false;
		}
		// image width, height
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// x0 collects distinct pixel colours and y0 collects distinct row sums. With five or fewer
		// of each, the column sums must also take five or fewer values for the bitmap to count as
		// blank, so a flat or nearly flat image is blank.
		Set<Integer> x0 = new HashSet<>();
		Set<Integer> y0 = new HashSet<>();
		/* horizontal extent */
		int s;
		int[] pixels = new int[w];
		for (int j = 0; j < h; ++j) {
			s = 0;
			bitmap.getPixels (pixels, 0, w, 0, j, w, 1);
			for (int i = 0; i < w; ++i) {
				x0.add (pixels[i]);
				s += pixels[i];
			}
			y0.add (s);
		}
		/* vertical extent */
		if (x0.size() <= 5 && y0.size() <= 5) {
			Set<Integer> x = new HashSet<>();
			pixels = new int[h];
			for (int i = 0; i < w; ++i) {
				s = 0;
				bitmap.getPixels (pixels, 0, 1, i, 0, 1, h);
				for (int j = 0; j < h; ++j) {
					s += pixels[j];
				}
				x.add (s);
			}
			return (x.size() <= 5);
		}
		return false;
	}
}
