/*
 * Opens the URI stored in the twitter_text string resource with an ACTION_VIEW intent, started for
 * a result under request code 20.
 */
package jp.melnozo.amber_project_1;

import android.content.Intent;
import android.net.Uri;

import jp.melnozo.graphics2.ResourceHelper;

final class OpenTwitterRunnable implements Runnable
{
  private MainActivity activity;
  
  OpenTwitterRunnable(MainActivity aActivity)
  {
    activity = aActivity;
  }
  
  @Override
  public final void run()
  {
    String twitterText = ResourceHelper.getString(R.string.twitter_text);

	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterText));
	activity.startActivityForResult(intent, 20);
  }
}
