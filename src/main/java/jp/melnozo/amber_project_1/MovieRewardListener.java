/*
 * Records whether a reward movie played to the end in the activity's rewardFlag, and queues a
 * scene command when the movie closes or fails to play.
 */
package jp.melnozo.amber_project_1;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieRewardListener;
import jp.tjkapp.adfurikunsdk.moviereward.MovieRewardData;
import jp.melnozo.amber_project_1.battle3.BattleFlow;

final class MovieRewardListener
  implements AdfurikunMovieRewardListener
{
  private MainActivity activity;
  
  MovieRewardListener(MainActivity aActivity)
  {
    activity = aActivity;
  }
  
  @Override
  public final void onAdClose(MovieRewardData data) {
	  ((BattleFlow) activity.controller.getInput()).getScene().queueCommand(8000001);
  }
  
  @Override
  public final void onFailedPlaying(MovieRewardData data) {
	  ((BattleFlow) activity.controller.getInput()).getScene().queueCommand(8000001);
  }
  
  @Override
  public final void onFinishedPlaying(MovieRewardData data) {
	// Start clears the flag and finish sets it, so a movie closed before it ends leaves the flag
	// false.
	activity.rewardFlag = true;
  }
  
  @Override
  public final void onPrepareSuccess() {}
  
  @Override
  public final void onStartPlaying(MovieRewardData data) {
		activity.rewardFlag = false;
  }
}
