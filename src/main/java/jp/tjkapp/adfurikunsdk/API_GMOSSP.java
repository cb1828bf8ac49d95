/*
 * Requests an ad for group index 3 or 4 slots using space_id from settingValue, then copies the
 * image, click URL and title from the first element of the returned JSON array into content.info.
 * An empty settingValue, an empty 200 body or a parse failure sets -7; a 204 or an empty array
 * sets -4.
 */
package jp.tjkapp.adfurikunsdk;

import android.net.Uri;
import android.text.TextUtils;

import com.shared.util.SdkUtils;

import org.json.JSONArray;

public class API_GMOSSP extends API_Base {

	@Override
	public void getContent(AdContent content, String country, String adNetworkKey,
							String settingValue, ApiControlParam cp, AdLogger logger, int adNetworkId) {
		int index = AdSettings.groupIndexOf(adNetworkId);

        if( 3 != index && 4 != index ){
			content.resultCode = -2;
        }else if(TextUtils.isEmpty(settingValue)){
			content.resultCode = -7;
        } else {
        	String space_id = extractParam(settingValue, "space_id");
        	String auid;
        	// Without an idfa the auid value is empty, so the query reads auid=&auid_dnt=1; with
        	// one it reads auid= followed by the idfa and &auid_dnt=0.
        	if (!TextUtils.isEmpty(cp.idfa)) {
        		auid = cp.idfa+ "&auid_dnt=0";
	        } else {
	        	auid = "&auid_dnt=1";
	        }

			AdErrorInfo erri = SdkUtils.request("http://sp.gmossp-sp.jp/ads/ssp.ad?space_id=" + space_id + "&ad_format=json&ua=" + Uri.encode(cp.userAgent) + "&auid=" + auid, logger, cp.userAgent, false);
			if (erri.errorCode == 200) {
				if(erri.errorMessage.length() > 0 ){
					String res = erri.errorMessage.trim();

					try {
						JSONArray jsonarray = new JSONArray(res);

						if (0 < jsonarray.length()) {
							String json = jsonarray.get(0).toString();

							String url = extractParam(json, "clickUrl");
							String ima = extractParam(json, "imageUrl");
							String id  = extractParam(json, "title");
							String pic = extractParam(json, "description");
							String imp = extractParam(json, "impressionUrl");

							content.info = new AdInfo();
							content.info.name = ima;
							content.info.url = url;
							content.info.trackingId = id;

							// the impression URL is read but its result is not used
							TextUtils.isEmpty(imp);
						} else {
							content.resultCode = -4;
						}

					} catch(Exception e){
						// Any exception while parsing the array or reading fields is logged with
						// its stack trace and mapped to -7.
						logger.warn(AdLogTags.API, "Exception");
						logger.exception(AdLogTags.API, e);
						content.resultCode = -7;
					}

				} else {
					content.resultCode = -7;
				}
			} else if (erri.errorCode == 204) {
				content.resultCode = -4;
			} else {
				content.resultCode = -7;
			}
        }
	}

}
