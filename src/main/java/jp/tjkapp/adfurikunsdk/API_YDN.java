/*
 * Fetches an HTML ad for group index 0 or 1 slots. It needs a non-empty user agent and spot_id
 * from settingValue, passes the UTF-8 encoded user agent in the query, and stores the trimmed
 * response body as content.html instead of building an AdInfo. spot_id is kept in an instance
 * field and replaced on every call.
 */
package jp.tjkapp.adfurikunsdk;

import android.text.TextUtils;

import com.shared.util.SdkUtils;

import java.net.URLEncoder;

public class API_YDN extends API_Base {
	private String spot_id;

	@Override
	public void getContent(AdContent content, String country, String adNetworkKey,
							String settingValue, ApiControlParam cp, AdLogger logger, int adNetworkId) {
        try{
			int result = 0;
			int index = AdSettings.groupIndexOf(adNetworkId);

	        if( 0 != index && 1 != index ){
				result = -2;
	        } else if( TextUtils.isEmpty(cp.userAgent) ){
	        	result = -7;
	        } else {
				spot_id = extractParam(settingValue, "spot_id");
				if (TextUtils.isEmpty(spot_id)){
					result = -7;
				} else {
		           // リモートAPI呼び出し
					AdErrorInfo erri = SdkUtils.request( "http://mobileappads.yahoo.co.jp/applipromotion/v1/AdService?spotId=" + spot_id + "&userAgent=" + URLEncoder.encode(cp.userAgent,"UTF-8"), logger, cp.userAgent, false);

					if( erri.errorCode == 200 ){
				        String res = erri.errorMessage.trim();
				        if( !TextUtils.isEmpty(res)){
				            content.html = res;
							result = 0;
						}else{
							result = -7;
				        }
				    } else if (erri.errorCode == 204) {
						result = -4;

				    } else {
						result = -7;
					}
		        }
	        }

            content.resultCode = result;

        } catch( Exception e ){
            // Any exception, including one from URLEncoder.encode, sets -7 in place of the local
            // result.
            content.resultCode = -7;
		}
	}

}
