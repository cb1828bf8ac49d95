/*
 * Gets a banner through two requests that must run in order. The first returns a session code
 * (ucd) for the idfa; the second uses that code and media_code from settingValue to fetch a JSON
 * banner tree, which bannerSet walks into content. Only group indexes 3 and 4 are served, and the
 * index also picks which image node bannerSet keeps. The same ucd is later embedded in the click
 * URL, which ties clicks to the session.
 */
package jp.tjkapp.adfurikunsdk;

import android.text.TextUtils;

import com.shared.util.SdkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class API_Ast extends API_Base {

	@Override
	public void getContent(AdContent content, String country, String adNetworkKey,
							String settingValue, ApiControlParam cp, AdLogger logger, int adNetworkId) {
		int index = AdSettings.groupIndexOf(adNetworkId);

        if( 3 != index && 4 != index ){
			content.resultCode = -2;
        } else {

	        // ---------------------------------------------------------------
	        // API コール
	        // ---------------------------------------------------------------
			String mediaCode = extractParam(settingValue, "media_code");
			if (TextUtils.isEmpty(mediaCode)){
				content.resultCode = -7;
			} else {
				// ① セッション取得
				String url = "http://public.astrsk.net/getsess/g?idfa=" + cp.idfa;
				AdErrorInfo erri = SdkUtils.request(url , logger, cp.userAgent, false);
				String ucd;
				// The session code is the raw response body; any non-200 status counts as an empty
				// code, so the call stops with -7 before the banner request.
				if (erri.errorCode == 200) {
					ucd = erri.errorMessage;
				} else {
					ucd = "";
				}

				if(TextUtils.isEmpty(ucd)){
					content.resultCode = -7;
				} else{
					// ② バナー取得
					String param = "?idx=1&size=300x157&ucd=" + ucd + "&sspcode=adfurikun&outfmt=json";
					erri = SdkUtils.request("http://public.astrsk.net/" + mediaCode + "/mbget.cgi" + param, logger, cp.userAgent, false);
					if (erri.errorCode == 200) {
						if(erri.errorMessage.length() > 0 ){
							String res = erri.errorMessage.trim();
							bannerSet(content, res, mediaCode, ucd, index);
						} else {
							content.resultCode = -7;
						}

					} else if (erri.errorCode == 204) {
						// 204 is the only status mapped to -4; an empty 200 body or any other
						// status yields -7.
						content.resultCode = -4;

					} else {
						content.resultCode = -7;
					}
				}
			}
        }
	}

	/**
	 * Expects a root named bannerset with a children array. Child 0 may be an imgbase node whose
	 * attributes.href prefixes the image, and child 1 must be a content node whose first child is
	 * a banner node holding name and text leaves. resultCode is preset to -7, so every early
	 * return keeps that code and only a complete parse sets 0.
	 */
	private void bannerSet(AdContent content, String content_string, String media_code, String ucd, int index)
	{
		content.resultCode = -7;
		String name = extractParam(content_string, "name");
		if( !"bannerset".equals(name) ){
			return;
		}
		String value = extractParam(content_string, "children");

		if(TextUtils.isEmpty(value)){
			return;
		}

		JSONArray banner_array;
		String naTitle, naImg, naService;
		naTitle = naService = naImg = "";
		String imgbase = "";

		String banner_value1;
		String banner_value2;

		try {
			JSONArray children = new JSONArray(value);

			// At least two children are required; with exactly one the method returns with -7,
			// even if that child is imgbase.
			if (children.length()>1) {

	            banner_value1 = children.get(0).toString();
	            name          = extractParam(banner_value1, "name");
	            // If child 0 is not imgbase, the prefix stays empty and the image value is used as
	            // given.
	            if("imgbase".equals(name)) {
					value = extractParam(banner_value1, "attributes");

		            if(TextUtils.isEmpty(value)){
						return;
		            }else{
			            imgbase = extractParam(value, "href");
		            }
	            }

	            banner_value2 = children.get(1).toString();
	            name          = extractParam(banner_value2, "name");
	            if( "content".equals(name) ){
	            	value         = extractParam(banner_value2, "children");

					JSONArray contents = new JSONArray(value);
					if(contents.length()!= 0){
						banner_value1 = contents.get(0).toString();
						name = extractParam(banner_value1, "name");

						if("banner".equals(name)){
							value = extractParam(banner_value1, "children");
							banner_array  = new JSONArray(value);
							for(int i = 0 ; i < banner_array.length() ; i++){

								banner_value1 = banner_array.get(i).toString();
								String bannernode = "";
								String nodename = "";
								JSONObject jsonObj = new JSONObject(banner_value1);
								/* 最上位がattributesで、次にnameが入っている */
								JSONObject attributes = jsonObj.getJSONObject("attributes");
								bannernode = attributes.getString("name");

								JSONArray children1 = jsonObj.getJSONArray("children");
								nodename = children1.getString(0);

								// One leaf with an empty name or text aborts the whole banner, not
								// just that leaf; a repeated name overwrites the earlier value.
								if( TextUtils.isEmpty(bannernode) || TextUtils.isEmpty(nodename) ){
									return;
								}

								if("naTitle".equals(bannernode)){
									naTitle = nodename;

								}else if("naService".equals(bannernode)){
									naService = nodename;
								}
								// the image node depends on the ad group
								if((index == 3 && "naImg1".equals(bannernode)) || (index == 4 && "naImg2".equals(bannernode))){
									naImg = nodename;
								}
							}
						}else{
							return;
						}
					}else{
						return;
					}
	            }else{
	            	return;
	            }
			}else{
				return;
			}

		} catch(JSONException je){
			content.resultCode = -7;
			content.info = null;
			return;
		}

		if( TextUtils.isEmpty(naTitle) || TextUtils.isEmpty(naService) || TextUtils.isEmpty(naImg) ) {
			return;
		}

		content.info = new AdInfo();
		// For example, imgbase img/ and an naImg2 of b.png under index 4 give the name img/b.png.
		content.info.name = imgbase + naImg;
		content.info.trackingId = naTitle;
		// The click URL is built locally from media_code and ucd rather than taken from the
		// response, and the impression URL is left empty.
		content.info.url = "http://public.astrsk.net/" + media_code + "/click.cgi?idx=1" + "&ucd=" + ucd + "&sspcode=adfurikun";
		content.imp_url = "";
		content.resultCode = 0;
	}


}
