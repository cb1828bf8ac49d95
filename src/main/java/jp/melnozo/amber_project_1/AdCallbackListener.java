/*
 * Sends every ad state callback from the adfurikun SDK into the game as the same queued scene
 * command, so the scene reacts the same way whether the ad loaded, showed, closed, failed or was
 * clicked.
 */
package jp.melnozo.amber_project_1;

import jp.tjkapp.adfurikunsdk.AdStateListener;
import jp.melnozo.amber_project_1.battle3.BattleFlow;

final class AdCallbackListener
  implements AdStateListener
{
  private MainActivity activity;
  
  AdCallbackListener(MainActivity aActivity)
  {
    activity = aActivity;
  }
  
  /**
   * Each handler casts the controller's current input to BattleFlow, so the cast throws if a
   * different input is active when the SDK calls back.
   */
  @Override
  public final void onLoaded() {
	  ((BattleFlow) activity.controller.getInput()).getScene().queueCommand(8000000);
  }
  
  @Override
  public final void onShown() {
	  ((BattleFlow) activity.controller.getInput()).getScene().queueCommand(8000000);
  }
  
  @Override
  public final void onClosed() {
	  ((BattleFlow) activity.controller.getInput()).getScene().queueCommand(8000000);
  }
  
  @Override
  public final void onFailed() {
	  ((BattleFlow) activity.controller.getInput()).getScene().queueCommand(8000000);
  }
  
  @Override
  public final void onClicked() {
	  ((BattleFlow) activity.controller.getInput()).getScene().queueCommand(8000000);
  }
}
