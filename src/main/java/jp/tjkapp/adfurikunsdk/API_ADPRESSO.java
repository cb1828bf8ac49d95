/*
 * Fetches one native ad for group index 3 or 4 slots. It reads adspace_id from settingValue, sends
 * a single GET carrying the user agent, IP and idfa, parses a JSON object keyed by that space id,
 * and copies the first entry into content. Every branch assigns the local result, which is written
 * to content.resultCode once at the end, so each call stores exactly one code.
 */
package jp.tjkapp.adfurikunsdk;

import android.text.TextUtils;

import com.shared.util.SdkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class API_ADPRESSO extends API_Base {

	@Override
	protected void getContent(AdContent content, String country, String adNetworkKey,
							  String settingValue, ApiControlParam cp, AdLogger logger, int adNetworkId) {
		int result;
		int index = AdSettings.groupIndexOf(adNetworkId);

        if( 3 != index && 4 != index ){
			result = -2;
        } else {

	        // ---------------------------------------------------------------
	        // API コール
	        // ---------------------------------------------------------------
	        String spaceId = extractParam(settingValue, "adspace_id");
	        if (TextUtils.isEmpty(spaceId)){
		        result = -7;
	        } else {
				try {
					String param = "?sid=" + spaceId + "&r_ua=" + encode(cp.userAgent) + "&r_ip=" + encode(cp.ipua.ipAddress) + "&idfa=" + cp.idfa + "&r_ref=&secure=1&imp=2";
					// An exception thrown here, from encode or the request, skips to the outer
					// catch and gives -5; any HTTP status other than 200 falls to the default
					// branch and gives -7.
					AdErrorInfo result_info = SdkUtils.request("https://apfth.valuecommerce.com/fetcha" + param, logger, cp.userAgent, false);
					int http_result = result_info.errorCode;
					switch (http_result) {
					case 200:
						if(result_info.errorMessage.length() > 0 ){
							String res = result_info.errorMessage.trim();
							JSONObject rootObject;
							result = -7;	//falseに遷移したときのデフォルト設定、後の処理でこの値が変更になっていれば、正しい値が設定されている

							try{
								rootObject = new JSONObject(res);
								// The array sits under a key equal to the space id itself, so
								// adspace_id 123 expects {"123": [...]}; a missing key throws,
								// which ends in -7 with info set to null.
								JSONArray jsonArray = rootObject.getJSONArray(spaceId);

								if(jsonArray.length() == 0){
									result = -4;
								} else {
									JSONObject jsonObject = jsonArray.getJSONObject(0);
									String id = jsonObject.getString("title");
									String pic = jsonObject.getString("desc");
									String img = jsonObject.getString("img");
									String url = jsonObject.getString("url");
									String imp = jsonObject.getString("imp_url");

									// All five fields must be non-empty; desc is only checked
									// here, title becomes trackingId and img becomes name.
									if( TextUtils.isEmpty(id) || TextUtils.isEmpty(pic) || TextUtils.isEmpty(img) || TextUtils.isEmpty(url) || TextUtils.isEmpty(imp) ) {
										// result stays an error
									} else {
										content.info = new AdInfo();
										content.info.name = img;
										content.info.trackingId = id;
										content.info.url = url;
										content.imp_url = imp;
										result = 0;
									}
								}
							} catch( JSONException je ){
								result = -7;
								content.info = null;	// RESULTがFalseなので、この値はNULLにしておく
							}
						} else {
							result = -7;
						}
						break;
					default:
						result = -7;
						break;
					}
				} catch( Exception e){
					result = -5;	//接続自体は何らかのエラーで失敗
				}
	        }
        }
        content.resultCode = result;
	}

}
