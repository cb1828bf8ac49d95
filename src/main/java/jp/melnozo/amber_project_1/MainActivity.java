/*
 * Builds the GameEngine, makes its ad layout the content, adds a bottom banner and the listeners
 * for the reward video and the interstitial, then starts billing setup. Scenes call the public
 * methods, which open other activities, dialogs or ads. Results come back through onActivityResult
 * or listeners and reach the battle scene as queued command numbers, or reach popups on the
 * engine's GameScreen overlay. Lifecycle callbacks pass pause, resume and destroy on to the engine
 * and the banner.
 */
package jp.melnozo.amber_project_1;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.google.android.gms.plus.PlusOneButton;

import jp.melnozo.amber_project_1.battle3.BattleFlow;
import jp.melnozo.amber_project_1.billing.BillingHelper;
import jp.melnozo.amber_project_1.popup.CompanionOverlay;
import jp.melnozo.amber_project_1.popup.FaceLoadPopup;
import jp.melnozo.amber_project_1.popup.GameScreen;
import jp.melnozo.amber_project_1.popup.NameEntryPopup;
import jp.melnozo.engine.GameEngine;
import jp.tjkapp.adfurikunsdk.AdContainerView;
import jp.tjkapp.adfurikunsdk.AdfurikunIntersAd;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;

/**
 * The game's activity: builds the engine, shows its views, and joins the scenes to what only an
 * activity can do: permissions, name entry, the store, ads and links.
 */
public final class MainActivity extends Activity {
	/** The product that unlocks the full version. */
	private static final String FULL_VERSION_PRODUCT = "option_item_1";
	/**
	 * Request codes that onActivityResult tells apart from the name entry codes 1 to 3.
	 */
	private static final int REQUEST_PURCHASE = 10;
	private static final int REQUEST_TWITTER = 20;
	/** The ad frame of the banner below the game. */
	static final String AD_FRAME_ID = "amber_banner";

	/**
	 * Built in onCreate; every bridge method reaches the input, overlay and scene manager through
	 * it.
	 */
	GameEngine controller;
	BillingHelper billing;
	InventoryResultHandler purchaseCallback;
	/** The purchase's state, 0 when bought and -1 when it failed. */
	int pendingRequestCode = -1;
	/** The order id of the last purchase. */
	String pendingText;
	/** True once a reward video was watched to the end, until the next exploration. */
	boolean rewardFlag;

	private AdfurikunMovieReward movieReward;
	AdContainerView banner;
	private PlusOneButton plusOneButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = new GameEngine(this);
		setContentView(controller.getAdLayout());
		// Full screen from the start; the purchase result dialog and hideLoading call this again
		// when they close.
		hideSystemUI();

		banner = new AdContainerView(this, false);
		RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pinned full width to the bottom edge of the engine's ad layout.
		bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		controller.getAdLayout().addView(banner, bannerParams);
		banner.setKey(AD_FRAME_ID);

		movieReward = new AdfurikunMovieReward(new MovieRewardListener(this));
		AdfurikunIntersAd.intersListener = new AdCallbackListener(this);

		billing = new BillingHelper();
		purchaseCallback = new InventoryResultHandler(this);
		billing.startSetup(new QueryResultHandler(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The engine is paused and resumed with the activity; the banner is started on every
		// resume but destroyed only in onDestroy.
		controller.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		controller.resume();
		banner.start();
	}

	@Override
	protected void onDestroy() {
		banner.destroy();
		controller.destroy();
		super.onDestroy();
	}

	/** Full screen: the bars hide and come back only for a moment on a swipe. */
	public final void hideSystemUI() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Every scene notification goes through here. It needs the engine's input to be a BattleFlow,
	 * and the cast throws otherwise.
	 */
	private void queueCommand(int command) {
		((BattleFlow) controller.getInput()).getScene().queueCommand(command);
	}

	/** Explains and asks for the storage permission. */
	public final void showPurchaseDialog() {
		// Posted to the UI thread, so it works from whichever thread the scene calls it on.
		runOnUiThread(new PermissionDialogRunnable(this, this));
	}

	/** Granted or not, the boot goes on. */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		queueCommand(7500000);
	}

	/** Opens name entry: 1 the player, 2 a new adventurer, 3 a new name. */
	public final void startEditActivity(int type) {
		// The type doubles as the request code, which is how onActivityResult sends 1 to 3 back to
		// the name popups.
		startActivityForResult(new Intent(this, EditActivity.class).putExtra(EditActivity.EXTRA_TYPE, type), type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
		case 2:
		case 3:
			// The popup whose name field opened the entry shows what was entered.
			NameEntryPopup popup = (NameEntryPopup) ((GameScreen) controller.getOverlay()).getView(requestCode == 3 ? 3 : 1);
			// resultCode is not checked here, so the popup refreshes after both OK and Cancel;
			// view 3 serves type 3, and view 1 serves types 1 and 2.
			popup.refresh();
			popup.enableTouch();
			break;
		case REQUEST_TWITTER:
			queueCommand(7000000);
			break;
		case FaceLoadPopup.REQUEST_PICTURE:
		case FaceLoadPopup.REQUEST_PHOTO:
			if (resultCode == RESULT_OK && data != null) {
				// A REQUEST_PHOTO result carries its Bitmap in the "data" extra; the other request
				// decodes the returned URI.
				setPortrait(requestCode == FaceLoadPopup.REQUEST_PHOTO ? (Bitmap) data.getExtras().get("data") : loadPicture(data.getData()));
			}
			break;
		}
	}

	private Bitmap loadPicture(Uri uri) {
		// try-with-resources closes the stream even when decoding fails; an unreadable or
		// undecodable URI gives null, which setPortrait ignores.
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The picture becomes the portrait of the adventurer whose detail is open, 64 by 64. */
	private void setPortrait(Bitmap picture) {
		if (picture == null) {
			return;
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Scaling ignores the aspect ratio, so a 640 by 480 photo is squeezed to 64 by 64. PNG is
		// lossless, so the quality value of 100 has no effect.
		Bitmap.createScaledBitmap(picture, 64, 64, true).compress(Bitmap.CompressFormat.PNG, 100, png);
		GameScreen screen = (GameScreen) controller.getOverlay();
		((CompanionOverlay) screen.getView(2)).applyFaceImage(png.toByteArray());
		screen.getView(3).setActive(false);
	}

	/** Buys the full version. Every attempt ends in 8000002 for the scene. */
	public final boolean startPurchase() {
		// Returns false only when billing was never created; otherwise it launches the flow and
		// queues 8000002 at once, before the store answers.
		if (billing == null) {
			return false;
		}
		billing.launchPurchaseFlow(this, FULL_VERSION_PRODUCT, REQUEST_PURCHASE, new PurchaseResultHandler(this));
		queueCommand(8000002);
		return true;
	}

	public final boolean isMovieRewardPrepared() {
		return movieReward.isPrepared();
	}

	public final void showMovieReward() {
		movieReward.play();
	}

	public final boolean isRewardEarned() {
		return rewardFlag;
	}

	public final boolean isRewardPlayed() {
		return rewardFlag;
	}

	/** A reward lasts until the party sets out. */
	public final void onExplorationStart() {
		rewardFlag = false;
	}

	/** The free version shows an interstitial after a stay at the inn. */
	public static boolean isCloudSaveEnabled() {
		// True exactly while the full version has not been bought.
		return !SceneManager.isFullVersion();
	}

	/** Shows the interstitial; its close reaches the scene as 8000000. */
	public final void startCloudSave() {
		AdfurikunIntersAd.show();
	}

	/** Shares the game; the scene hears 7000000 when the user is back. */
	public final void showError() {
		runOnUiThread(new OpenTwitterRunnable(this));
	}

	/** Opens the game's store page for a review, then lets the script go on. */
	public final void onBillingReady() {
		try {
			// The package name picks this app's details page. With no app to handle the URI, the
			// error is logged and the command below is still queued.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		queueCommand(7000000);
	}

	/** Back to the full-screen game once the notice is answered. */
	public final void hideLoading() {
		hideSystemUI();
	}

	public final PlusOneButton getPlusOneButton() {
		// Built on the first request; the same button is returned after that.
		if (plusOneButton == null) {
			plusOneButton = new PlusOneButton(this);
		}
		return plusOneButton;
	}
}
