/*
 * Fetches one ad for group index 3 only, using media_id and frame_id from settingValue and the
 * user id carried on content. The three ids are stored in instance fields, so every call
 * overwrites them and concurrent calls on the same object share them. The whole method sits in one
 * try, so any exception, including a missing JSON key from getString, sets -7.
 */
package jp.tjkapp.adfurikunsdk;

import android.text.TextUtils;

import com.shared.util.SdkUtils;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class API_GUNOSY extends API_Base {
	private String media_id;
	private String frame_id;
	private String user_id;

	@Override
	public void getContent(AdContent content, String country, String adNetworkKey,
							String settingValue, ApiControlParam cp, AdLogger logger, int adNetworkId) {
        try{
		int result = -7;
		int index = AdSettings.groupIndexOf(adNetworkId);

        if( 3 != index ){
			result = -2;
		} else {
			media_id = extractParam(settingValue, "media_id");
			frame_id = extractParam(settingValue, "frame_id");

			user_id = content.userId;

			// All three ids are required; if any is empty the method sets -7 and makes no request.
			if (TextUtils.isEmpty(media_id) || TextUtils.isEmpty(frame_id) || TextUtils.isEmpty(user_id)) {
				result = -7;
			} else {

	           // リモートAPI呼び出し
				AdErrorInfo erri = SdkUtils.request("http://adntokyo.gunosy.com/adn/1.2/android_show?media_id=" + media_id + "&frame_id=" + frame_id + "&user_id=" + user_id, logger, cp.userAgent, false);

				if( erri.errorCode == 200 ){
					String res = erri.errorMessage.trim();
					JSONObject rootObject;
					rootObject = new JSONObject(res);
					JSONArray jsonArray = rootObject.getJSONArray("response");
					// An empty response array clears content.info, which the null check below
					// turns into -7.
					if( 0 == jsonArray.length() ) {
						content.info = null;
					} else {
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						// New random ids are made on each call. click_id replaces the {CLICK_ID}
						// placeholder in the ad URL, so ...?c={CLICK_ID} becomes ...?c= followed
						// by that UUID.
						String imp_id = UUID.randomUUID().toString();
						String click_id = UUID.randomUUID().toString();
						String bid_id = jsonObject.getString("bid_id");
						String uri_photo = jsonObject.getString("small_image");
						String title = jsonObject.getString("title");
						String description = jsonObject.getString("content");

						String url = jsonObject.getString("url");

						HashMap<String, String> imp_params = new HashMap<String, String>(2);
						imp_params.put("bid_id", bid_id);
						imp_params.put("imp_id", imp_id);

						HashMap<String, String> click_params = new HashMap<String, String>(3);
						click_params.put("bid_id", bid_id);
						click_params.put("imp_id", imp_id);
						click_params.put("click_id", click_id);

						AdInfo info = new AdInfo();
						info.trackingId = title;
						info.name = uri_photo;
						info.url = url.replace("{CLICK_ID}", click_id);

						content.info = info;
					}

					if( null == content.info ) {
						result = -7;
					}else{
						result = 0;
					}

				} else if (erri.errorCode == 404) {
					// Here 404, not 204, is the status mapped to -4.
					result = -4;

				} else {
					result = -7;
				}
			}
        }

		content.resultCode = result;
        } catch( Exception e ){
            content.resultCode = -7;
        }
	}

}
