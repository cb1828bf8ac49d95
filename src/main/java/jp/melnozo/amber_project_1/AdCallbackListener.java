package jp.melnozo.amber_project_1;

import jp.tjkapp.adfurikunsdk.at;
import jp.melnozo.amber_project_1.battle3.BattleFlow;

final class AdCallbackListener
  implements at
{
  private MainActivity activity;
  
  AdCallbackListener(MainActivity aActivity)
  {
    activity = aActivity;
  }
  
  @Override
  public final void a() {
	  ((BattleFlow) activity.controller.getInput()).getScene().queueCommand(8000000);
  }
  
  @Override
  public final void b() {
	  ((BattleFlow) activity.controller.getInput()).getScene().queueCommand(8000000);
  }
  
  @Override
  public final void c() {
	  ((BattleFlow) activity.controller.getInput()).getScene().queueCommand(8000000);
  }
  
  @Override
  public final void d() {
	  ((BattleFlow) activity.controller.getInput()).getScene().queueCommand(8000000);
  }
  
  @Override
  public final void e() {
	  ((BattleFlow) activity.controller.getInput()).getScene().queueCommand(8000000);
  }
}
