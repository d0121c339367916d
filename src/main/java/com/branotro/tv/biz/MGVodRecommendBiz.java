/*
 * Parses a recommendation JSON document into a VodRecommendBean through one static method, using a
 * Jackson tree so that missing fields read as empty text or zero instead of failing. The method
 * fills the page counts, then builds one RecommendInfo per element of the item array, copying
 * scalar fields and joining array fields into single strings. Any exception during parsing
 * discards the partly built bean, so callers get either a fully parsed result or null.
 */
package com.branotro.tv.biz;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.branotro.tv.model.VodRecommendBean;

import java.util.ArrayList;

public class MGVodRecommendBiz {

	/**
	 * Log tag used for both the raw input dump and per-item debug output.
	 */
	private static final String TAG = "VodRecommendBiz";

	private static final String KEY_VIDEO_TOTAL_COUNT = "video_total_count";
	private static final String KEY_VIDEO_COUNT = "video_count";
	private static final String KEY_VIDEO_INFOS = "video_infos";
	private static final String KEY_VIDEO_ID = "video_id";
	private static final String KEY_VIDEO_NAME = "video_name";
	private static final String KEY_CATEGORY_ID = "video_category_id";
	private static final String KEY_CATEGORY_NAME = "video_category_name";
	private static final String KEY_VIDEO_DURATION = "video_duration";
	private static final String KEY_VIDEO_DESCRIPTION = "video_description";
	private static final String KEY_VIDEO_IMG_LIST = "video_img_list";
	private static final String KEY_DOUBAN_GRADE = "douban_grade";
	private static final String KEY_DOUBAN_DES = "douban_des";
	private static final String KEY_DOUBAN_TOTAL = "douban_total";
	private static final String KEY_VIDEO_UI_STYLE = "video_ui_style";
	private static final String KEY_DOUBAN_IMGS_LIST = "douban_imgs_list";
	private static final String KEY_VIDEO_DIRECTOR = "video_director";
	private static final String KEY_VIDEO_ACTORS = "video_actors";
	private static final String KEY_VIDEO_KIND = "video_kind";
	
	private static final String KEY_VERSION_TIME = "version_time";
	private static final String KEY_VIDEO_RELEASE_DATE = "video_release_date";
	private static final String KEY_VIDEO_AREA = "video_area";
	private static final String KEY_CODE = "code";
	private static final String KEY_ERROR = "error";
	private static final String KEY_INFO = "info";
	private static final String KEY_IDENTIFICATION = "src_identification";
	private static final String KEY_VIDEO_DESC = "video_desc";
	private static final String KEY_VIDEO_INDEX = "video_index";
	private static final String KEY_VIDEO_INDEX_NAME = "video_index_name";
	private static final String KEY_VIDEO_INDEX_INFOS = "video_index_infos";
	private static final String KEY_VIDEO_IMG_URL1 = "video_img_url_1";
	private static final String KEY_VIDEO_IMG_URL2 = "video_img_url_2";
	private static final String KEY_VIDEO_IMG_URL3 = "video_img_url_3";
	private static final String KEY_VIDEO_IMG_URL4 = "video_img_url_4";
	private static final String KEY_VIDEO_IMG_URL5 = "video_img_url_5";
	private static final String KEY_VIDEO_IMG_URL6 = "video_img_url_6";

	/**
	 * 
	 * 功能：解析猫耳json数据
	 * 
	 */
	public static VodRecommendBean parseMGVodRecommendFromJson(String jsonStr) {
		// Stays null when the input is null or when parsing throws, so null is the caller's
		// failure signal.
		VodRecommendBean vodRecommend =null;
		Log.d(TAG,"jsonStr : "+jsonStr);
		if (jsonStr != null) {
			try {
				vodRecommend = new VodRecommendBean();
				ObjectMapper mapper = new ObjectMapper();
				JsonNode rootNode = mapper.readTree(jsonStr);

				// Paging info: total and returned count
				vodRecommend.page = new VodRecommendBean.PageInfo();
				// path() never returns null, so an absent count key yields 0 rather than an
				// exception.
				vodRecommend.page.total = rootNode.path(KEY_VIDEO_TOTAL_COUNT).asInt();
				vodRecommend.page.count = rootNode.path(KEY_VIDEO_COUNT).asInt();

				// Details of each recommended item
				JsonNode infosRoots = rootNode.path(KEY_VIDEO_INFOS);
				// If the item key is missing or not an array, list is never assigned and the bean
				// carries only page counts.
				if (infosRoots.isArray()) {
					vodRecommend.list = new ArrayList<>();
					for (JsonNode objNode : infosRoots) {
						VodRecommendBean.RecommendInfo item = new VodRecommendBean.RecommendInfo();
						// The same video_id value feeds both id and aid.
						item.id = objNode.path(KEY_VIDEO_ID).asText();
						item.aid = objNode.path(KEY_VIDEO_ID).asText();
						item.name = objNode.path(KEY_VIDEO_NAME).asText();
						item.categoryIdMg = objNode.path(KEY_CATEGORY_ID).asText();
						item.categoryName = objNode.path(KEY_CATEGORY_NAME).asText();
						item.duration = objNode.path(KEY_VIDEO_DURATION).asText();
						item.description = objNode.path(KEY_VIDEO_DESCRIPTION).asText();
						
						item.video_ui_style = objNode.path(KEY_VIDEO_UI_STYLE).asText();
						
						item.douban_grade = objNode.path(KEY_DOUBAN_GRADE).asText();
						item.douban_des = objNode.path(KEY_DOUBAN_DES).asText();
						item.douban_total = objNode.path(KEY_DOUBAN_TOTAL).asText();
						JsonNode douban_imgs = objNode.path(KEY_DOUBAN_IMGS_LIST);
						if(douban_imgs.isArray()) {
							// Sized from the JSON array so each image text lands at the same index
							// as in the source.
							item.douban_imgs_list = new String[douban_imgs.size()];
							for(int i=0;i<douban_imgs.size();i++) {
								item.douban_imgs_list[i] = douban_imgs.get(i).asText();
							}
						}
						// Join directors with ","
						JsonNode video_director = objNode.path(KEY_VIDEO_DIRECTOR);
						if(video_director.isArray()){
							// Appends to whatever director already holds, adding a comma after
							// each name except the last; for example, ["A","B"] appends "A,B", and
							// an empty array appends nothing.
							for(int i = 0;i<video_director.size(); i++){
								if(i==video_director.size()-1){
									item.director += video_director.get(i).asText();
									break;
								} else {									
									item.director += video_director.get(i).asText()+",";
								}
							}
						}
						// Join actors with ","
						JsonNode video_actor = objNode.path(KEY_VIDEO_ACTORS);
						if(video_actor.isArray()){
							// Same joining as directors: for example, ["X","Y","Z"] appends
							// "X,Y,Z" to actor.
							for(int i = 0;i<video_actor.size(); i++){
								if(i==video_actor.size()-1){
									item.actor += video_actor.get(i).asText();
									break;
								} else {									
									item.actor += video_actor.get(i).asText()+",";
								}
							}
						}
						// Join kinds with "/"
						JsonNode kinds = objNode.path(KEY_VIDEO_KIND);
						if(kinds.isArray()){
							// Uses "/" instead of ","; for example, ["drama","war"] appends
							// "drama/war" to kind.
							for(int i = 0;i<kinds.size(); i++){
								if(i==kinds.size()-1){
									item.kind += kinds.get(i).asText();
									break;
								} else {									
									item.kind += kinds.get(i).asText()+"/";
								}
							}
						}
						JsonNode imgUrls = objNode.path(KEY_VIDEO_IMG_LIST);
						Log.d(TAG,item.name);
						if(imgUrls!=null){
							// Both the regular and the big image come from the first image URL
							// key; the other numbered URL keys are not read here.
							item.img = imgUrls.path(KEY_VIDEO_IMG_URL1).asText();
							item.bigImg =  imgUrls.path(KEY_VIDEO_IMG_URL1).asText();
							Log.d(TAG,"video_img_url1 "+item.img);
						}
						// Items are added in the same order they appear in the JSON array.
						vodRecommend.list.add(item);
					}
				}
			} catch (Exception e) {
				// Resets to null even when some items were already parsed, so no partial result
				// escapes.
				vodRecommend = null;
				Log.e(TAG, e.toString());
			}
		}
		return vodRecommend;
	}
}
