/*
 * Builds and drives the Android view layer that sits over the game's GL surface: a root
 * RelativeLayout holding the GL view, a centred main panel of HUD panels sized from a 480x720
 * design, numbered popup layers over a shared dim shade, and a full-screen blackout. Game code
 * calls the public methods, and most of them only hand the real view change to the UI thread
 * through runOnUiThread with a small Runnable that reads this object's fields. configure stores
 * the scale and screen size, and refreshScreen then creates the panels, the popup map and the
 * shades that nearly every other method touches. Popups live in a SparseArray keyed by layer
 * index. A close call stores the layer in viewIndex and a pending action in pendingType, pendingId
 * and pendingSubType. When scaleOutAnimation ends, onSlideOutDone uses these to remove the layer
 * and then either queue a command to the battle scene or open the next screen, which for a new
 * save includes drawing a 64x64 portrait.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.view.ViewGroup;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.amber_project_1.battle2.Actor;
import jp.melnozo.amber_project_1.battle2.GameSession;
import jp.melnozo.amber_project_1.battle2.SkillData;
import jp.melnozo.amber_project_1.battle3.BattleFlow;
import jp.melnozo.amber_project_1.guildnavi.BannerPanel;
import jp.melnozo.amber_project_1.guildnavi.LogPanel;
import jp.melnozo.amber_project_1.guildnavi.MapPanel;
import jp.melnozo.amber_project_1.guildnavi.MessagePanel;
import jp.melnozo.amber_project_1.guildnavi.NotifyPanel;
import jp.melnozo.amber_project_1.guildnavi.OptionPanel;
import jp.melnozo.amber_project_1.guildnavi.PartyPanel;
import jp.melnozo.amber_project_1.guildnavi.StatusPanel;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Preferences;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;
import jp.melnozo.overlay.ShadeView;
import jp.melnozo.overlay.ShieldLayout;

public final class GameScreen implements Animation.AnimationListener, com.google.android.gms.ads.internal.overlay.m {
  /**
   * Top of the view tree, handed out by getRootLayout: the GL view is child 0, the main panel
   * child 1, and the dim, the blackout and each popup are added above them.
   */
  RelativeLayout rootLayout;
  GameEngine game;
  Context context;
  /**
   * Container for every HUD panel, sized 480x720 design pixels times scale and centred vertically;
   * showTicker and hideTicker check whether the ticker is its child.
   */
  ShieldLayout mainPanel;
  StatusPanel statusPanel;
  MessagePanel messagePanel;
  NotifyPanel notifyPanel;
  BannerPanel bannerPanel;
  /**
   * Opaque black full-screen shade (alpha 255), created hidden; waitVisible and checkAndShowStatus
   * decide by its visibility.
   */
  ShadeView blackoutView;
  PartyPanel partyPanel;
  LogPanel logPanel;
  ItemSelectView shopView;
  ListView mainMenuList;
  SkillSelectView detailView;
  /**
   * Translucent full-screen shade (alpha 120) that showView raises just before it adds a popup,
   * and that restoreLayer hides again once layer 1 closes.
   */
  ShadeView dimView;
  SkillTargetView statusView;
  PrologueView infoView;
  /**
   * Open popups keyed by layer index; a layer holds at most one popup, because showView ignores a
   * request for a layer that is already taken.
   */
  SparseArray<BaseOverlayLayout> views;
  OptionPanel optionPanel;
  MenuButtonView dialogView;
  MapPanel mapPanel;
  TextView tickerText;
  /**
   * Multiplier from design pixels to screen pixels; with scale 1.5 the 480x720 main panel becomes
   * 720x1080 pixels.
   */
  float scale;
  int screenWidth;
  int screenHeight;
  /**
   * Command that onSlideOutDone queues to the battle scene when pendingType is 1;
   * closeViewWithPending sets it.
   */
  private int pendingId = -1;
  /**
   * Picks the follow-up screen when pendingType is 2; startPageAnimation sets it.
   */
  private int pendingSubType = -1;
  /**
   * Tells onSlideOutDone what to do after a layer closes: -1 only removes the layer, 1 queues
   * pendingId, 2 opens the screen chosen by pendingSubType.
   */
  private int pendingType = -1;
  /**
   * One instance shared by every popup that showView adds with animate set to true.
   */
  Animation scaleInAnimation;
  /**
   * initOverlays registers this object as its listener, so when this animation ends onSlideOutDone
   * runs.
   */
  Animation scaleOutAnimation;
  /**
   * Layer that is currently closing; onSlideOutDone removes exactly this key.
   */
  int viewIndex;
  /**
   * Highest tip id; buildTips shows ids 1 through this value, so 21 tips.
   */
  private int maxTips = 21;
  /**
   * Reused by each buildTips call and emptied at the start of it.
   */
  private StringBuffer tipsBuffer = new StringBuffer();
  /** The battle log, newest last; the log window shows the last few lines. */
  private final List<String> logLines = new ArrayList<String>();

  /**
   * Only the root and the GL view exist after this; the panels, views and shades come from
   * refreshScreen, so methods that use them need that to have run first.
   */
  public GameScreen(GameEngine g, Context c, GLSurfaceView gv) {
    game = g;
    context = c;
    rootLayout = new RelativeLayout(context);
    rootLayout.setBackgroundColor(Color.rgb(0, 0, 0));
    // Index 0 keeps the GL view under everything added later; createPanels then puts the main
    // panel at index 1, directly above it.
    rootLayout.addView((View)gv, 0);
  }

  /**
   * Always puts StatusPopup2 on layer 1 with the scale-in animation, 448x592 design pixels;
   * layerIndex is passed only to the popup itself.
   */
  private void showNewCharacter(int layerIndex) {
    int w = (int)(448.0F * scale);
    int h = (int)(592.0F * scale);
    StatusPopup2 ov = new StatusPopup2(context, game, scale, layerIndex);
    showView(1, ov, w, h, true);
  }

  // Builds the ticker text from all tips in random order.
  private String buildTips() {
    // Holds the ids 1 through maxTips, which the shuffle then puts in random order, so each tip
    // appears exactly once per build.
    List list = new ArrayList();
    for (int i = 1; i <= maxTips; i++) {
      list.add(Integer.valueOf(i));
    }
    Collections.shuffle(list);
    // Empties the shared buffer, because without this each call would append to the previous
    // ticker text.
    tipsBuffer.setLength(0);

    for (Object item : list) { int tipId = ((Integer)item).intValue();
      // Each id is looked up together with the "tips_" prefix through ResourceHelper.
      tipsBuffer.append(ResourceHelper.getStringByNameIndex("tips_", tipId));
      // The separator string follows every tip, including the last, so the scrolling text does not
      // run straight back into its start.
      tipsBuffer.append(ResourceHelper.getString(R.string.tips_space));
    }

    return tipsBuffer.toString();
  }

  /**
   * Package-level hooks through which the helper runnables and listeners reach this screen's
   * fields and layout code.
   */
  static RelativeLayout.LayoutParams layoutParamsFor(GameScreen screen, int w, int h) {
    return createLayoutParams(w, h);
  }

  static TextView clearTickerText(GameScreen screen, TextView view) {
    // Drops the screen's ticker reference so that the next showTicker builds a new TextView; it
    // always returns null.
    screen.tickerText = null;
    return null;
  }

  static PrologueView clearInfoView(GameScreen screen, PrologueView view) {
    // Clears infoView so that the next openInfo starts from no view; it always returns null.
    screen.infoView = null;
    return null;
  }

  static SkillTargetView clearStatusView(GameScreen screen, SkillTargetView view) {
    screen.statusView = null;
    return null;
  }

  static ItemSelectView clearShopView(GameScreen screen, ItemSelectView view) {
    screen.shopView = null;
    return null;
  }

  static SkillSelectView clearDetailView(GameScreen screen, SkillSelectView view) {
    screen.detailView = null;
    return null;
  }

  /**
   * Gives the GL view the same 480x720 scaled size and vertical centring as the main panel, so the
   * GL picture and the HUD line up.
   */
  static void layoutSurfaceView(GameScreen screen) {
    RelativeLayout.LayoutParams fp = createLayoutParams((int)(480.0F * screen.scale), (int)(720.0F * screen.scale));
    fp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    screen.game.getGlView().setLayoutParams(fp);
  }

  /**
   * Passes panelId straight to the battle scene's command queue; game.getInput must be a
   * BattleFlow, or the cast throws ClassCastException.
   */
  static void showHostPanel(GameScreen screen, int panelId) {
    ((BattleFlow)screen.game.getInput()).getScene().queueCommand(panelId);
  }

  static void showViewFor(GameScreen screen, int layerIndex, BaseOverlayLayout view, int w, int h, boolean animate) {
    screen.showView(layerIndex, view, w, h, animate);
  }

  static void createBlackoutView(GameScreen screen) {
    // Sized to the whole screen as given to configure; it is added after the dim view, so it draws
    // above the dim.
    screen.blackoutView = new ShadeView(screen.context, screen.screenWidth, screen.screenHeight, 255, 0, 0, 0);
    screen.blackoutView.setVisibility(View.GONE);
    screen.rootLayout.addView(screen.blackoutView);
  }

  // Layer 1 is the lowest overlay, so the dim view is hidden; otherwise the layer below comes to the front.
  static void restoreLayer(GameScreen screen, int layerIndex) {
    switch (layerIndex) {
    case 1:
      screen.dimView.setVisibility(View.GONE);
      break;
    default:
      ((BaseOverlayLayout)screen.views.get(layerIndex - 1)).bringToFront();
      break;
    }
  }

  /**
   * Each margin is a top offset in design pixels inside the 720-high main panel: banner 144, map
   * 242, message 392, notify and option 432, status 444 (120 high), party 656. The log panel keeps
   * default placement at the top left. With scale 2, for example, the party panel starts 1312
   * pixels down. Every panel starts GONE until a show method posts it visible.
   */
  static void createPanels(GameScreen screen) {
    int w = (int)(screen.scale * 480.0F);
    int h = (int)(720.0F * screen.scale);
    RelativeLayout.LayoutParams fp = createLayoutParams(w, h);
    fp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    screen.mainPanel = new ShieldLayout(screen.context, w, h);
    // Index 1 puts the main panel above the GL view and below the dim, the blackout and the popups
    // added later.
    screen.rootLayout.addView(screen.mainPanel, 1, fp);
    screen.statusPanel = new StatusPanel(screen.context, screen.scale);
    screen.statusPanel.setVisibility(View.GONE);
    RelativeLayout.LayoutParams statusParams = createLayoutParams((int)(screen.scale * 480.0F), (int)(120.0F * screen.scale));
    statusParams.setMargins(0, (int)(444.0F * screen.scale), 0, 0);
    screen.mainPanel.addView(screen.statusPanel, statusParams);
    screen.messagePanel = new MessagePanel(screen.context, screen.scale);
    screen.messagePanel.setVisibility(View.GONE);
    RelativeLayout.LayoutParams messageParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    messageParams.setMargins(0, (int)(392.0F * screen.scale), 0, 0);
    screen.mainPanel.addView(screen.messagePanel, messageParams);
    screen.notifyPanel = new NotifyPanel(screen.context, screen.game, screen.scale);
    screen.notifyPanel.setVisibility(View.GONE);
    RelativeLayout.LayoutParams notifyParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    notifyParams.setMargins(0, (int)(screen.scale * 432.0F), 0, 0);
    screen.mainPanel.addView(screen.notifyPanel, notifyParams);
    screen.bannerPanel = new BannerPanel(screen.context, screen.scale);
    screen.bannerPanel.setVisibility(View.GONE);
    RelativeLayout.LayoutParams bannerParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    bannerParams.setMargins(0, (int)(144.0F * screen.scale), 0, 0);
    screen.mainPanel.addView(screen.bannerPanel, bannerParams);
    screen.mapPanel = new MapPanel(screen.context, screen.scale);
    screen.mapPanel.setVisibility(View.GONE);
    RelativeLayout.LayoutParams mapParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    mapParams.setMargins(0, (int)(242.0F * screen.scale), 0, 0);
    screen.mainPanel.addView(screen.mapPanel, mapParams);
    screen.optionPanel = new OptionPanel(screen.context, screen.scale);
    screen.optionPanel.setVisibility(View.GONE);
    RelativeLayout.LayoutParams optionParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    optionParams.setMargins(0, (int)(screen.scale * 432.0F), 0, 0);
    screen.mainPanel.addView(screen.optionPanel, optionParams);
    screen.logPanel = new LogPanel(screen.context, screen.scale);
    screen.logPanel.setVisibility(View.GONE);
    screen.mainPanel.addView(screen.logPanel);
    screen.partyPanel = new PartyPanel(screen.context, screen.scale);
    screen.partyPanel.setVisibility(View.GONE);
    RelativeLayout.LayoutParams partyParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    partyParams.setMargins(0, (int)(656.0F * screen.scale), 0, 0);
    screen.mainPanel.addView(screen.partyPanel, partyParams);
  }

  /**
   * Creates the popup map here, so getView and showView throw NullPointerException if they run
   * before refreshScreen.
   */
  static void initOverlays(GameScreen screen) {
    screen.views = new SparseArray<>();
    screen.scaleInAnimation = AnimationUtils.loadAnimation(screen.context, R.anim.myanim_scale_in);
    screen.scaleOutAnimation = AnimationUtils.loadAnimation(screen.context, R.anim.myanim_scale_out);
    // Only the scale-out animation reports to this object; onAnimationEnd acts only on it, and the
    // end of scale-in triggers nothing.
    screen.scaleOutAnimation.setAnimationListener(screen);
    screen.dimView = new ShadeView(screen.context, screen.screenWidth, screen.screenHeight, 120, 0, 0, 0);
    screen.dimView.setVisibility(View.GONE);
    screen.rootLayout.addView(screen.dimView);
  }

  /**
   * Posts the removal only while the ticker is a child of the main panel; removeTicker posts the
   * same runnable without that check.
   */
  public final void hideTicker() {
    if (mainPanel.indexOfChild(tickerText) >= 0)
      game.getActivity().runOnUiThread(new RemoveTickerTextRunnable(this));
  }

  public final void removeTicker()
  {
    game.getActivity().runOnUiThread(
      new RemoveTickerTextRunnable(this));
  }

  public final void removeDetailView()
  {
    game.getActivity().runOnUiThread(
      new RemoveDetailViewRunnable(this));
  }

  public final void removeStatusView()
  {
    game.getActivity().runOnUiThread(
      new RemoveStatusViewRunnable(this));
  }

  /**
   * The PrologueView is built on the caller's thread; the posted runnable fades it in with -1 by
   * -1 params, which is MATCH_PARENT in both directions.
   */
  public final void openInfo() {
    if (infoView != null) {
      infoView = null;
    }
    infoView = new PrologueView(context, game, scale);

    android.widget.RelativeLayout.LayoutParams fp = createLayoutParams(
      -1, 
      -1);

    game.getActivity().runOnUiThread(new FadeInInfoViewRunnable(this, fp));
  }

  public final void closeInfo() {
    game.getActivity().runOnUiThread(new FadeOutInfoViewRunnable(this));
  }

  /**
   * Posts the same runnable type as openListDialog, so both open the same dialog.
   */
  public final void showMainMenu()
  {
    game.getActivity().runOnUiThread(
      new OpenListDialogRunnable(this));
  }

  public final void openPromptDialog() {
    game.getActivity().runOnUiThread(
      new OpenClassSelectRunnable(this));
  }

  /**
   * Posts the same runnable type as openDetailDialog.
   */
  public final void openQueryDialog() {
    game.getActivity().runOnUiThread(
      new OpenCompanionSelectRunnable(this));
  }

  public final void openListDialog()
  {
    game.getActivity().runOnUiThread(
      new OpenListDialogRunnable(this));
  }

  public final void openDetailDialog()
  {
    game.getActivity().runOnUiThread(
      new OpenCompanionSelectRunnable(this));
  }

  public final void openNoticeDialog()
  {
    game.getActivity().runOnUiThread(
      new OpenHintOverlayRunnable(this));
  }

  public final void openAlertDialog()
  {
    game.getActivity().runOnUiThread(
      new OpenItemListRunnable(this));
  }

  public final void openEntryDialog()
  {
    game.getActivity().runOnUiThread(
      new OpenStatusRunnable(this));
  }

  public final void showSmallPopup()
  {
    game.getActivity().runOnUiThread(
      new ShowSmallPopupTask(this));
  }

  public final void showLargePopup()
  {
    game.getActivity().runOnUiThread(
      new ShowLargePopupTask(this));
  }

  public final void showLargeAltPopup() {
    game.getActivity().runOnUiThread(
      new ShowAccountIdDialogTask(this));
  }

  public final void showLargeCenterPopup()
  {
    game.getActivity().runOnUiThread(
      new ShowMapPositionDialogTask(this));
  }

  public final void showLargeTopPopup()
  {
    game.getActivity().runOnUiThread(
      new ShowItemPopupTask(this));
  }

  public final void showLargeSidePopup()
  {
    game.getActivity().runOnUiThread(
      new ShowOptionMenuTask(this));
  }

  public final RelativeLayout getRootLayout()
  {
    return rootLayout;
  }

  /**
   * Visibility 0 is View.VISIBLE; the panel is advanced only while it shows, and a refresh is
   * posted only when advance returns true, so a hidden panel neither advances nor redraws.
   */
  public final void updateStatus(float value)
  {
    if ((statusPanel.getVisibility() == 0) && 
      (statusPanel.advance(value)))
      game.getActivity().runOnUiThread(
        new RefreshRunnable2(this));
  }

  /**
   * The values are stored before the refresh is posted, so the posted code already sees the new
   * scale and size.
   */
  public final void configure(float s, int w, int h)
  {
    scale = s;
    screenWidth = w;
    screenHeight = h;
    game.getActivity().runOnUiThread(
      new RefreshRunnable(this));
  }

  public final void showStatusView(int param)
  {
    if (statusView != null) {
      statusView = null;
    }
    // Half of the vertical space left around the main panel, read on the caller's thread: a root
    // 1920 high with a panel 1620 high gives 150.
    float sh = (rootLayout.getHeight() - mainPanel.getHeight()) / 2.0F;
    statusView = new SkillTargetView(context, game, scale, param);
    game.getActivity().runOnUiThread(new AddStatusViewRunnable(this, sh));
  }

  /**
   * Turns off touch on the closing popup so that it takes no more taps while it animates out;
   * pendingType 2 makes onSlideOutDone open the screen chosen by param. The layer must be in
   * views, or the call through the null entry throws.
   */
  public final void startPageAnimation(int viewId, int param)
  {
    viewIndex = viewId;
    ((BaseOverlayLayout)views.get(viewIndex)).disableTouch();
    pendingType = 2;
    pendingSubType = param;
    game.getActivity().runOnUiThread(
      new StartPageAnimationRunnable(this));
  }

  /**
   * Shows the ItemInfoPanel on the given layer, 448x320 design pixels, without animation.
   */
  public final void showItemInfo(int layerIndex, int subType, int itemId, int charaId)
  {
    int w = (int)(448.0F * scale);
    int h = (int)(320.0F * scale);
    ItemInfoPanel ov = new ItemInfoPanel(context, game, scale, layerIndex, subType, itemId, charaId);
    showView(layerIndex, ov, w, h, false);
  }

  public final void showSkillDialog(int layerIndex, int viewType, int contentType, SkillData data)
  {
    int w = (int)(448.0F * scale);
    int h = (int)(320.0F * scale);
    // Always uses layer 2 and passes 2, 1 and 0 to the dialog; only the skill data comes from the
    // caller.
    SkillDialog ov = new SkillDialog(context, game, scale, 2, 1, 0, data);
    showView(2, ov, w, h, false);
  }

  public final void openStringDialog(int mainId, int subId, String title, String message, boolean backKey)
  {
    game.getActivity().runOnUiThread(
      new OpenStringDialogRunnable(this, mainId, subId, title, message, backKey));
  }

  /**
   * pendingType -1 makes onSlideOutDone only remove the layer and restore the one below it.
   */
  public final void closeView(int viewId, int animType, boolean b)
  {
    viewIndex = viewId;
    ((BaseOverlayLayout)views.get(viewIndex)).disableTouch();
    pendingType = -1;
    game.getActivity().runOnUiThread(new ShowPageRunnable(this, false));
  }

  public final void openSizedDialog(int sizeParam, boolean flag)
  {
    // The runnable always receives 1 and true.
    game.getActivity().runOnUiThread(
      new OpenSizedDialogRunnable(this, 1, true));
  }

  public final void showMessage(final String text)
  {
    // A null text is ignored. Otherwise the text is set on the caller's thread and the panel is
    // shown on the UI thread.
    if (text != null) {
      setMessage(text);
      showHeader();
    }
  }

  public final void setMessage(final String text)
  {
    messagePanel.setMessage(text);
  }

  public final void showHeader()
  {
    game.getActivity().runOnUiThread(
      new ShowMessagePanelRunnable(this));
  }

  /**
   * Builds the HUD once the screen size is known: the GL view's place, the panels, the popup
   * layers with their dim, and the blackout.
   */
  final void refreshScreen()
  {
    // The order sets the z-order: the main panel goes in at index 1, then the dim, then the
    // blackout last so it covers the dim. Reordering these calls changes which view covers which.
    layoutSurfaceView(this);
    createPanels(this);
    initOverlays(this);
    createBlackoutView(this);
  }

  /** Gives the HUD text the typeface, which boot loads after the panels are built. */
  public final void refreshStatus()
  {
    messagePanel.setTypeface(SceneManager.typeface);
    mapPanel.setTypeface(SceneManager.typeface);
    optionPanel.setTypeface(SceneManager.typeface);
    logPanel.setTypeface(SceneManager.typeface);
    partyPanel.setTypeface(SceneManager.typeface);
    notifyPanel.setTypeface(SceneManager.typeface);
    statusPanel.setTypeface(SceneManager.typeface);
  }

  public final void refreshBanner()
  {
    bannerPanel.setTypeface(SceneManager.typeface);
  }

  public final void refreshTicker()
  {
    // The ticker is null until the first showTicker, so there may be nothing to update.
    if (tickerText != null)
      tickerText.setTypeface(SceneManager.typeface);
  }

  /** A town menu row was tapped: the scene receives the row and adds 1000 itself. */
  final void onMenuItemClick(int position)
  {
    // Plays the select sound before the scene gets the command, so the sound does not wait on
    // scene handling.
    game.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
    ((BattleFlow)game.getInput()).getScene().queueCommand(position);
  }

  /** Takes the town menu away, sliding it out first when animate is true. */
  public final void hideMenu(boolean animate)
  {
    if (animate) {
      Animation anim = AnimationUtils.loadAnimation(context, R.anim.myanim_slide_out_to_left);
      anim.setAnimationListener(new RemoveMainMenuListListener(this));
      game.getActivity().runOnUiThread(new ViewSwapRunnable(this, anim));
    } else {
      game.getActivity().runOnUiThread(new RemoveViewsRunnable(this));
    }
  }

  public final void removeShopView()
  {
    game.getActivity().runOnUiThread(
      new RemoveShopViewRunnable(this));
  }

  /** Adds a line to the battle log and shows the log's last lines if the log window is open. */
  public final void addLog(final String text)
  {
    logLines.add(text);
    // Only while the option panel is visible (0 is View.VISIBLE) is the tail redrawn; otherwise
    // lines pile up until openLog is called.
    if (optionPanel.getVisibility() == 0)
      openLog();
  }

  /** Adds a line of detail, indented under the line it explains. */
  public final void addLogDetail(final String text)
  {
    addLog("  " + text);
  }

  public final void openLog()
  {
    int from = Math.max(0, logLines.size() - 4);
    // The text goes out through showMessageText, which posts it to the option panel; that is why
    // addLog checks the option panel's visibility.
    showMessageText(TextUtils.join("\n", logLines.subList(from, logLines.size())));
  }

  public final void hideWindows()
  {
    hideOptionPanel();
    hideBannerPanel();
  }

  /** Starts an empty battle log. */
  public final void resetPanels()
  {
    // The log is emptied on the caller's thread at once, while the windows are hidden later on the
    // UI thread.
    logLines.clear();
    hideWindows();
  }

  public final void showNotify(final String text, int i)
  {
    // Sets the text on the caller's thread; nothing is posted to redraw or show the panel.
    notifyPanel.setText(text, i);
  }

  public final void showBanner(final String text, int maxFrame, int x, int y)
  {
    // The banner's content is set on the caller's thread before the runnable makes the panel
    // visible.
    bannerPanel.show(text, 255, x, y);
    game.getActivity().runOnUiThread(
      new ShowBannerPanelRunnable(this));
  }

  public final void setText(final String text, boolean append)
  {
    game.getActivity().runOnUiThread(
      new SetTextRunnable(this, text, append));
  }

  public final void showItemSelectView(GameSession session)
  {
    if (shopView != null) {
      shopView = null;
    }
    // A new view is built on each call, on the caller's thread; the posted runnable adds it.
    shopView = new ItemSelectView(context, game, scale, session);
    game.getActivity().runOnUiThread(
      new AddShopViewRunnable(this));
  }

  public final void showLog(final Actor actor)
  {
    logPanel.show(actor);
    game.getActivity().runOnUiThread(
      new ShowLogPanelRunnable(this));
  }

  public final void scaleIn(boolean visible)
  {
    // The runnable always receives true.
    game.getActivity().runOnUiThread(new ScaleInNotifyPanelRunnable(this, true));
  }

  public final void showParty(int[] array)
  {
    partyPanel.setMembers(array);
    game.getActivity().runOnUiThread(
      new ShowPartyPanelRunnable(this));
  }

  public final boolean checkFloat(float time, boolean b)
  {
    // Steps the notify panel's text by time on the caller's thread and returns the panel's own
    // result.
    return notifyPanel.advanceText(time, b);
  }

  public final void release() {
    // Every child goes first, then the references; any later call on this screen that uses game,
    // context or rootLayout throws NullPointerException.
    rootLayout.removeAllViews();
    context = null;
    rootLayout = null;
    game = null;
  }

  public final void updateBar(float value) {
    // Unlike updateStatus, this does not check whether the status panel is visible before
    // advancing it.
    if (statusPanel.advanceBlink(value)) {
      game.getActivity().runOnUiThread(
        new ReloadPanelTask(this));
    }
  }

  public final void showMenu(int menuType)
  {
    LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
    // Inflating with rootLayout as parent but attachToRoot false only gives the list its layout
    // params; the posted runnable attaches it.
    mainMenuList = ((ListView)inflater.inflate(R.layout.list_main_menu, rootLayout, false).findViewById(R.id.list_main_menu));
    mainMenuList.setDividerHeight((int)(16.0F * scale));
    mainMenuList.setPadding((int)(24.0F * scale), (int)(36.0F * scale), 0, (int)(8.0F * scale));
    RelativeLayout.LayoutParams fp = createLayoutParams(
      (int)(448.0F * scale), 
      (int)(386.0F * scale));
    fp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    String[] menuItems = null;
    // Types 1 to 4 give four rows (companion, build, trade, inn), 5 gives eight manual rows and 6
    // gives seven option rows. Any other type leaves menuItems null, and the loop below then
    // throws NullPointerException.
    switch (menuType) {
    case 2:
      menuItems = new String[] { ResourceHelper.getString(R.string.menu_build_0), 
        ResourceHelper.getString(R.string.menu_build_1), 
        ResourceHelper.getString(R.string.menu_build_2), 
        ResourceHelper.getString(R.string.menu_build_3) };
      break;
    case 4:
      menuItems = new String[] { ResourceHelper.getString(R.string.menu_inn_0), 
        ResourceHelper.getString(R.string.menu_inn_1), 
        ResourceHelper.getString(R.string.menu_inn_2), 
        ResourceHelper.getString(R.string.menu_inn_3) };
      break;
    case 1:
      menuItems = new String[] { ResourceHelper.getString(R.string.menu_companion_0), 
        ResourceHelper.getString(R.string.menu_companion_1), 
        ResourceHelper.getString(R.string.menu_companion_2), 
        ResourceHelper.getString(R.string.menu_companion_3) };
      break;
    case 3:
      menuItems = new String[] { ResourceHelper.getString(R.string.menu_trade_0), 
        ResourceHelper.getString(R.string.menu_trade_1), 
        ResourceHelper.getString(R.string.menu_trade_2), 
        ResourceHelper.getString(R.string.menu_trade_3) };
      break;
    case 6:
      menuItems = new String[] { ResourceHelper.getString(R.string.menu_option_0), 
        ResourceHelper.getString(R.string.menu_option_1), 
        ResourceHelper.getString(R.string.menu_option_2), 
        ResourceHelper.getString(R.string.menu_option_3), 
        ResourceHelper.getString(R.string.menu_option_4), 
        ResourceHelper.getString(R.string.menu_option_5), 
        ResourceHelper.getString(R.string.menu_option_6) };
      break;
    case 5:
      menuItems = new String[] { ResourceHelper.getString(R.string.menu_manual_0), 
        ResourceHelper.getString(R.string.menu_manual_1), 
        ResourceHelper.getString(R.string.menu_manual_2), 
        ResourceHelper.getString(R.string.menu_manual_3), 
        ResourceHelper.getString(R.string.menu_manual_4), 
        ResourceHelper.getString(R.string.menu_manual_5), 
        ResourceHelper.getString(R.string.menu_manual_6), 
        ResourceHelper.getString(R.string.menu_manual_7) };
    }

    List data = new ArrayList();
    for (int i = 0; i < menuItems.length; i++) {
      // Each row is a map whose single key, menuLabel, holds the row text for the adapter.
      Map item = new HashMap();
      item.put("menuLabel", menuItems[i]);
      data.add(item);
    }

    OthersMenuAdapter adapter = new OthersMenuAdapter(context, scale, data);
    mainMenuList.setAdapter(adapter);
    mainMenuList.setOnItemClickListener(new ItemClickListener(this));

    // Slides in from the left; hideMenu with animate set to true slides the list back out to the
    // left.
    Animation anim = AnimationUtils.loadAnimation(context, R.anim.myanim_slide_in_from_left);
    anim.setAnimationListener(new ShowDialogViewListener(this));
    game.getActivity().runOnUiThread(new AddMainMenuListRunnable(this, fp, anim));
  }

  public final void closeViewWithPending(int viewId, int param, boolean b)
  {
    viewIndex = viewId;
    ((BaseOverlayLayout)views.get(viewIndex)).disableTouch();
    // pendingType 1 makes onSlideOutDone queue param to the battle scene after this layer is
    // removed.
    pendingType = 1;
    pendingId = param;
    game.getActivity().runOnUiThread(new ShowPageAltRunnable(this, b));
  }

  public final void openPairDialog(int p1, int p2)
  {
    game.getActivity().runOnUiThread(
      new OpenCompanionOverlayRunnable(this, p1, p2));
  }

  public final void showItemInfoPopup(int layerIndex, int itemId, int charaId, int extra)
  {
    int w = (int)(448.0F * scale);
    int h = (int)(320.0F * scale);
    // Always uses layer 2 and subtype 1; only charaId and extra come from the caller.
    ItemInfoPanel ov = new ItemInfoPanel(context, game, scale, 2, 1, 
      charaId, extra);
    showView(2, ov, w, h, false);
  }

  public final void openAltDialog(int mainId, int subId, String title, String message, boolean backKey)
  {
    game.getActivity().runOnUiThread(
      new OpenAltDialogRunnable(this, mainId, subId, title, message, backKey));
  }

  public final void showCompanion(int layerIndex, boolean flag)
  {
    int w = (int)(448.0F * scale);
    int h = (int)(592.0F * scale);
    // The overlay receives layerIndex and flag, but showView always places it on layer 2, 448x592
    // design pixels, without animation.
    CompanionOverlay ov = new CompanionOverlay(context, game, scale, layerIndex, flag, 0);
    showView(2, ov, w, h, false);
  }

  public final void showNotify(final String text)
  {
    notifyPanel.appendText(text);
  }

  public final void showNotifyLine(final String text, int lineIndex)
  {
    // The panel always receives 0 as its second argument, whatever lineIndex is.
    notifyPanel.setFullText(text, 0);
  }

  public final void showSkillSelect(GameSession session)
  {
    if (detailView != null) {
      detailView = null;
    }
    detailView = new SkillSelectView(context, game, scale, session);
    game.getActivity().runOnUiThread(
      new AddDetailViewRunnable(this));
  }

  public final void refreshParty(int[] array)
  {
    partyPanel.setMembers(array);
    game.getActivity().runOnUiThread(
      new InvalidatePartyPanelRunnable(this));
  }

  // Adds the overlay on the given layer unless that layer is already in use.
  void showView(int layerIndex, final BaseOverlayLayout view, int w, int h, boolean animate) {
    // getView returns null for a free layer. If the layer is taken, the existing popup stays and
    // the new view is never attached or stored.
    BaseOverlayLayout existing = getView(layerIndex);
    if (existing == null) {
      views.put(layerIndex, view);
      android.widget.RelativeLayout.LayoutParams fp = createLayoutParams(
        w, 
        h);
      fp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
      fp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

      // Raising the dim before the add means the new popup lands above it. When a second layer
      // opens, the dim also moves over the first popup, so only the top popup is undimmed.
      dimView.bringToFront();
      dimView.setVisibility(View.VISIBLE);

      rootLayout.addView(view, fp);

      if (animate)
        view.startAnimation(scaleInAnimation);
    }
  }

  public final BaseOverlayLayout getView(int viewType) {
    BaseOverlayLayout view = null;
    // Checking indexOfKey first keeps a missing key from being looked up, so an absent layer gives
    // null.
    if (views.indexOfKey(viewType) >= 0) {
      view = (BaseOverlayLayout)views.get(viewType);
    }
    return view;
  }

  public final void refreshLayers() {
    game.getActivity().runOnUiThread(
      new RefreshLayersRunnable(this));
  }

  public final void showItemSelectPopup(int layerIndex, int subType)
  {
    int w = (int)(448.0F * scale);
    int h = (int)(592.0F * scale);
    ItemSelectPopup ov = new ItemSelectPopup(context, game, scale, layerIndex, subType);
    showView(2, ov, w, h, false);
  }

  public final void openFlagDialog(int mainId, int subType, boolean p3)
  {
    // The runnable always receives 1, subType and true.
    game.getActivity().runOnUiThread(
      new OpenManualRunnable(this, 1, subType, true));
  }

  public final void showMessageText(final String text)
  {
    game.getActivity().runOnUiThread(
      new ShowOptionPanelTextRunnable(this, text));
  }

  public final boolean isReady(float delta)
  {
    // Steps the notify panel's blink by delta and returns the panel's result.
    return notifyPanel.advanceBlink(delta);
  }

  public final void showGauge()
  {
    game.getActivity().runOnUiThread(
      new ShowBlackoutRunnable(this));
  }

  public final void openValueDialog(int p1)
  {
    game.getActivity().runOnUiThread(
      new OpenValueDialogRunnable(this, 1));
  }

  public final void setNotifyText(final String text)
  {
    game.getActivity().runOnUiThread(
      new SetMapPanelTextRunnable(this, text));
  }

  // Spins until the blackout view has been made visible.
  public final void waitVisible()
  {
    while (blackoutView.getVisibility() != 0);
  }

  public final void openIndexDialog(int mainId)
  {
    game.getActivity().runOnUiThread(
      new OpenIndexDialogRunnable(this, mainId));
  }

  public final void setNotifyLabel(final String text)
  {
    game.getActivity().runOnUiThread(
      new SetMapPanelLabelRunnable(this, text));
  }

  public final void hideInfo()
  {
    game.getActivity().runOnUiThread(new FadeInBlackoutRunnable(this));
  }

  public final void showInfoAt(int animType)
  {
    game.getActivity().runOnUiThread(
      new OpenModeDialogRunnable(this, animType));
  }

  public final void checkAndShowStatus()
  {
    // If the blackout shows, the fade-out is posted to the UI thread; otherwise command 7000006
    // goes straight to the scene from the caller's thread.
    if (blackoutView.getVisibility() == 0)
      game.getActivity().runOnUiThread(
        new FadeOutStarter(this));
    else
      ((BattleFlow)game.getInput()).getScene().queueCommand(7000006);
  }

  public final void showChoice(int choiceType)
  {
    int w = (int)(448.0F * scale);
    int h = (int)(592.0F * scale);
    int subType = -1;
    int layerIndex = -1;
    boolean flag = false;
    // Choices 0 and 1 open on layer 1 with animation and subtype -1; choice 2 opens on layer 3
    // with subtype 2 and no animation. Any other value keeps layer -1, so the popup is stored
    // under key -1.
    switch (choiceType) {
    case 0:
    case 1:
      layerIndex = 1;
      flag = true;
      break;
    case 2:
      layerIndex = 3;
      subType = 2;
      flag = false;
    }

    FaceSelectPopup ov = new FaceSelectPopup(context, game, scale, choiceType, layerIndex, subType);
    showView(layerIndex, ov, w, h, flag);
  }

  public final void slideInPanel()
  {
    game.getActivity().runOnUiThread(
      new SlideInPanelTask(this));
  }

  public final void showFaceLoad(int layerIndex)
  {
    int w = (int)(448.0F * scale);
    int h = (int)(320.0F * scale);
    // Always shown on layer 3 with 3 and 2 as fixed arguments; the caller's layerIndex is the
    // popup's last argument.
    FaceLoadPopup ov = new FaceLoadPopup(context, game, scale, 3, 2, 
      layerIndex);
    showView(3, ov, w, h, false);
  }

  public final void showStatusPanel()
  {
    game.getActivity().runOnUiThread(
      new ShowStatusPanelRunnable(this));
  }

  public final void openPageDialog(int p1)
  {
    game.getActivity().runOnUiThread(
      new OpenHintPopupRunnable(this, p1));
  }

  public final void hideStatusPanel()
  {
    game.getActivity().runOnUiThread(
      new HideStatusPanelRunnable(this));
  }

  public final void openNumberDialog(int p1)
  {
    game.getActivity().runOnUiThread(
      new OpenItemSelectRunnable(this, p1));
  }

  public final void clearPanels()
  {
    // Both panels are reset on the caller's thread, and only the redraw is posted to the UI
    // thread.
    notifyPanel.reset();
    messagePanel.clear();
    game.getActivity().runOnUiThread(
      new InvalidateNotifyAndMessageRunnable(this));
  }

  public final void openChoiceDialog(int p1)
  {
    game.getActivity().runOnUiThread(
      new OpenBattleLevelRunnable(this, 1));
  }

  public final void hidePanels()
  {
    // Resets the notify panel as clearPanels does but leaves the message panel as it is.
    notifyPanel.reset();
    refreshNotifyPanel();
  }

  /** The yes and no buttons take the place of the cursor; the scene hears 7000003 or 7000004. */
  public final void showYesNoButtons()
  {
    notifyPanel.showChoices();
    refreshNotifyPanel();
  }

  public final void openActionDialog(int p1)
  {
    game.getActivity().runOnUiThread(
      new OpenSoundConfigRunnable(this, 1));
  }

  public final void refreshNotifyPanel()
  {
    game.getActivity().runOnUiThread(
      new InvalidateNotifyPanelRunnable(this));
  }

  public final void openPickDialog(int p1)
  {
    game.getActivity().runOnUiThread(
      new OpenSwitchRunnable(this, 1));
  }

  public final void showNotifyPanel()
  {
    game.getActivity().runOnUiThread(
      new ShowNotifyPanelRunnable(this));
  }

  public final void openCountDialog(int mainId)
  {
    game.getActivity().runOnUiThread(
      new OpenSkillRunnable(this, mainId));
  }

  public final boolean isListVisible()
  {
    // Reports only whether the notify panel is visible.
    return notifyPanel.getVisibility() == 0;
  }

  @Override
  public final void onAnimationEnd(Animation animation)
  {
    // Compared by identity with the shared instance, so only the popup scale-out reaches
    // onSlideOutDone.
    if (animation == scaleOutAnimation)
      onSlideOutDone();
  }

  @Override
  public final void onAnimationRepeat(Animation animation)
  {
  }

  @Override
  public final void onAnimationStart(Animation animation)
  {
  }

  // Removes the closed overlay, then runs the action that was queued when it was closed.
  final void onSlideOutDone()
  {
    // The view is removed from the layout and the map before restoreLayer runs, so restoreLayer
    // works on the layer below it.
    rootLayout.removeView((View)views.get(viewIndex));
    views.remove(viewIndex);
    restoreLayer(this, viewIndex);

    // The pending fields are not reset here; each close method sets pendingType again before its
    // animation starts.
    switch (pendingType)
    {
    case 1:
      ((BattleFlow)game.getInput()).getScene().queueCommand(pendingId);
      break;
    case 2:
      switch (pendingSubType)
      {
      // The ones digit picks the screen (0 info, 1 choice, 2 new character) and the tens digit the
      // variant: 1x gives 0 and 2x gives 1, so 21 calls showChoice(1).
      case 1:
        showMainMenu();
        break;
      case 10:
        showInfoAt(0);
        break;
      case 20:
        showInfoAt(1);
        break;
      case 11:
        showChoice(0);
        break;
      case 21:
        showChoice(1);
        break;
      case 12:
        showNewCharacter(0);
        break;
      case 22:
        showNewCharacter(1);
        break;

      // Needs a non-empty stored name and a face id of at least 0; otherwise it shows the
      // error_101 string and opens nothing further.
      case 100: {
        Preferences p = game.getPrefs();
        String tempName = p.getString("enteredName", "");
        int tempImage = p.getIntValue("selectedFaceId", -1);
        if ((tempName.length() <= 0) || (tempImage < 0)) {
          game.getHelper().showShort(ResourceHelper.getString(R.string.error_101), 0x11);
        } else {
          Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
          Bitmap face = ResourceHelper.loadBitmap(R.drawable.atlas_face);
          Bitmap frame = ResourceHelper.loadBitmap(R.drawable.face_frame);
          Bitmap back = ResourceHelper.loadBitmap(R.drawable.face_back);
          Bitmap portrait = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
          // The face atlas has five 64-pixel faces per row, and shifting left by 6 multiplies by
          // 64: face id 7 gives column 2 and row 1, so the source rectangle is 128,64 to 192,128.
          int col = tempImage % 5;
          int row = tempImage / 5;
          int x = col << 6;
          int y = row << 6;
          Rect srcRect1 = new Rect(x, y, x + 64, y + 64);
          Rect srcRect2 = new Rect(0, 0, 64, 64);
          Rect dstRect = new Rect(0, 0, 64, 64);
          Canvas canvas = new Canvas(portrait);
          // Back, then face, then frame, so the frame is drawn over the face and the face over the
          // background.
          canvas.drawBitmap(back, srcRect2, dstRect, paint);
          canvas.drawBitmap(face, srcRect1, dstRect, paint);
          canvas.drawBitmap(frame, srcRect2, dstRect, paint);

          ByteArrayOutputStream outStream = new ByteArrayOutputStream();
          // PNG is lossless, so the quality value 100 has no effect on the bytes.
          portrait.compress(Bitmap.CompressFormat.PNG, 100, outStream);
          byte[] faceData = outStream.toByteArray();
          try {
            outStream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
          // The PNG bytes already hold the picture, so all four bitmaps can be recycled.
          portrait.recycle();
          back.recycle();
          frame.recycle();
          face.recycle();

          // Reads the stored rolls: the class, the value passed as level, and the six stats in the
          // order Str, Int, Vit, Mnd, Dex and AGI.
          int classIndex = p.getInt("rollClassId");
          int level = p.getInt("rollHp");
          int[] params = new int[6];
          params[0] = p.getInt("rollStr");
          params[1] = p.getInt("rollInt");
          params[2] = p.getInt("rollVit");
          params[3] = p.getInt("rollMnd");
          params[4] = p.getInt("rollDex");
          params[5] = p.getInt("rollAGI");

          ((GameDataStore)game.getPlayTimerHost()).createSave(tempName, faceData, classIndex, level, params);

          // Clearing the name and face makes a later subtype 100 fail the check until new ones are
          // entered.
          p.setString("enteredName", "");
          p.setInt("selectedFaceId", -1);
          showMainMenu();
        }
        break;
      }
      // Same checks, portrait and rolls as case 100; the result goes to addItem instead of
      // createSave.
      case 101: {
        Preferences p = game.getPrefs();
        String tempName = p.getString("enteredName", "");
        int tempImage = p.getIntValue("selectedFaceId", -1);
        if ((tempName.length() <= 0) || (tempImage < 0)) {
          game.getHelper().showShort(ResourceHelper.getString(R.string.error_101), 0x11);
        } else {
          Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
          Bitmap face = ResourceHelper.loadBitmap(R.drawable.atlas_face);
          Bitmap frame = ResourceHelper.loadBitmap(R.drawable.face_frame);
          Bitmap back = ResourceHelper.loadBitmap(R.drawable.face_back);
          Bitmap portrait = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
          int col = tempImage % 5;
          int row = tempImage / 5;
          int x = col << 6;
          int y = row << 6;
          Rect srcRect1 = new Rect(x, y, x + 64, y + 64);
          Rect srcRect2 = new Rect(0, 0, 64, 64);
          Rect dstRect = new Rect(0, 0, 64, 64);
          Canvas canvas = new Canvas(portrait);
          canvas.drawBitmap(back, srcRect2, dstRect, paint);
          canvas.drawBitmap(face, srcRect1, dstRect, paint);
          canvas.drawBitmap(frame, srcRect2, dstRect, paint);

          ByteArrayOutputStream outStream = new ByteArrayOutputStream();
          portrait.compress(Bitmap.CompressFormat.PNG, 100, outStream);
          byte[] faceData = outStream.toByteArray();
          try {
            outStream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
          portrait.recycle();
          back.recycle();
          frame.recycle();
          face.recycle();

          int classIndex = p.getInt("rollClassId");
          int level = p.getInt("rollHp");
          int[] params = new int[6];
          params[0] = p.getInt("rollStr");
          params[1] = p.getInt("rollInt");
          params[2] = p.getInt("rollVit");
          params[3] = p.getInt("rollMnd");
          params[4] = p.getInt("rollDex");
          params[5] = p.getInt("rollAGI");

          // Unlike case 100, this branch leaves the entered name and face in the preferences. It
          // opens a confirmation naming the new adventurer instead of the main menu.
          ((GameDataStore)game.getPlayTimerHost()).addItem(tempName, faceData, classIndex, level, params);
          String message = ResourceHelper.getStringWithArg(R.string.confirm_register_new_adventurer, tempName);
          openAltDialog(1, 0, ResourceHelper.getString(R.string.confirm_title), message, true);
        }
        break;
      }
      case 200:
        // Opens the save-slot error dialog without reading any preferences.
        openAltDialog(1, 0, ResourceHelper.getString(R.string.new_save_slot_error_title), ResourceHelper.getString(R.string.new_save_slot_error_memo), true);
      }
    }
  }

  public final void hideNotifyPanel()
  {
    game.getActivity().runOnUiThread(
      new HideNotifyPanelRunnable(this));
  }

  public final void scaleOut() {
    game.getActivity().runOnUiThread(
      new ScaleOutNotifyPanelRunnable(this));
  }

  public final void hideBannerPanel()
  {
    game.getActivity().runOnUiThread(
      new HideBannerPanelRunnable(this));
  }

  public final void hideMapPanel()
  {
    game.getActivity().runOnUiThread(
      new HideMapPanelRunnable(this));
  }

  public final void showOptionPanel()
  {
    game.getActivity().runOnUiThread(
      new ShowMapPanelRunnable(this));
  }

  public final void hideOptionPanel()
  {
    game.getActivity().runOnUiThread(
      new HideOptionPanelRunnable(this));
  }

  public final void clearOptionPanel()
  {
    game.getActivity().runOnUiThread(
      new ClearMapPanelRunnable(this));
  }

  public final void resetOptionPanel()
  {
    game.getActivity().runOnUiThread(
      new ResetMapPanelRunnable(this));
  }

  public final void hideLogPanel()
  {
    game.getActivity().runOnUiThread(
      new HideLogPanelRunnable(this));
  }

  public final void hidePartyPanel()
  {
    game.getActivity().runOnUiThread(
      new HidePartyPanelRunnable(this));
  }

  public final void showTicker()
  {
    // Does nothing while the ticker is already in the main panel. The TextView is built once and
    // then reused, and each time it is added it gets a newly shuffled tip string.
    if (mainPanel.indexOfChild(tickerText) < 0) {
      if (tickerText == null)
      {
        tickerText = new TextView(context);
        tickerText.setSingleLine();
        tickerText.setFocusableInTouchMode(true);
        // Single line, marquee ellipsis and focusability are what let the text scroll instead of
        // being cut off.
        tickerText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tickerText.setPadding((int)(4.0F * scale), (int)(2.0F * scale), 0, 0);
        tickerText.setBackgroundColor(Color.argb(150, 0, 0, 0));
        tickerText.setTextColor(ResourceHelper.getColor(R.color.White));
        tickerText.setTypeface(SceneManager.typeface);
        // Pixel units, so the size follows scale exactly: 18 pixels at scale 1, 27 at scale 1.5.
        tickerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18.0F * scale);
      }
      tickerText.setText(buildTips());
      game.getActivity().runOnUiThread(
        new AddTickerTextRunnable(this));
    }
  }

  /**
   * Plain width and height only; -1 and -2 are the MATCH_PARENT and WRAP_CONTENT constants, and
   * callers add any rules or margins themselves.
   */
  static RelativeLayout.LayoutParams createLayoutParams(int w, int h)
  {
    return new RelativeLayout.LayoutParams(w, h);
  }
}
