/*
 * Wraps remote calls and reply parsing. The list and register methods build a query URL on
 * Global.UrlApi and hand it to JsonUtil, while the other methods read one field from an already
 * fetched JSON string. Errors are printed and replaced by an empty list or an empty string, so
 * callers cannot tell a failure from an empty answer.
 */
package com.dradalio.xiaoxin.util;

import android.content.Context;

import com.dradalio.xiaoxin.model.Video;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CSBService {
	/**
	 * Must be set before getASXId sees a ret of "0", since it is used there to store the returned
	 * id.
	 */
	public Context context;

	/**
	 * 获得同卓视频
	 * @param version
	 * @param newsclass
	 * @param grade
	 * @param course
	 * @param semester
	 * @return
	 */
	public ArrayList<Video> getTongzhuoList(String version,String newsclass, String grade,String course, String semester) {
	
		String Url =com.dradalio.xiaoxin.config.Global.UrlApi + "?versions=" +version + "&newsclass=" +newsclass+ "&grades="+ grade+ "&courses=" + course+ "&semesters=" + semester;
		ArrayList<Video> videolist= new ArrayList<Video>();
		
		try {
			videolist = JsonUtil.jsonData2(Url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videolist;
	}
	
	/**
	 * 获得免费同卓视频
	 * @param gradeid
	 * @return
	 */
	public ArrayList<Video> getTongzhuoFree(String gradeid) {
		String Url =com.dradalio.xiaoxin.config.Global.UrlApi + "index2.php?Grades="+gradeid;
		ArrayList<Video> videolist= new ArrayList<Video>();
		try {
			videolist = JsonUtil.jsonData2(Url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videolist;
	}
	
	/*
	 * 获得注册同卓账号 
	 */
	public String getTongzhuoRegister(String uname) {
		
		String Url =com.dradalio.xiaoxin.config.Global.UrlApi + "?username="+uname+ "&userpwd=USER_PASSWORD_PLACEHOLDER";
		String result="";
		try {
			result = JsonUtil.jsonData3(Url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	   System.out.println("result==="+result);
		return result;
	}
	
	/**
	 * 获取音频视频文件详细信息
	 * @param json
	 * @return
	 */
	public String  getFileUrl2(String json){
		String str="";
		try { 
			JSONObject jsonObj = new JSONObject(json);
			// Returns "" when the text is not JSON or has no bigUrl key, because getString throws
			// and the exception is caught.
			str = jsonObj.getString("bigUrl"); 	
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	/**
	 * 删除跟踪音频信息返回的结果
	 * @param json
	 * @return
	 */
	public String  deleteTrackerRret(String json){
		String str="";
		try { 
			JSONObject jsonObj = new JSONObject(json);
			str = jsonObj.getString("ret"); 
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	/**
	 * 获取爱尚讯注册返回ID
	 * @param json
	 * @return
	 */
	public String  getASXId(String json){
		String str="";
		try { 
			JSONObject jsonObj = new JSONObject(json);
			 str = jsonObj.getString("ret"); 
			// Only a ret of "0" counts as success. In that case data.id is saved through
			// UserPreference, and the ret code itself is still returned.
			if(str.equals("0")){
				JSONObject jsonObj2 = jsonObj.getJSONObject("data"); 
				String id = jsonObj2.getString("id");  
				UserPreference.getInstance(context).storeASXID(id);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	/*
	 * 爱尚讯一对一注册
	 */
	public String getASXRegisterRet(String json){
		String str="";
		try { 
			JSONObject jsonObj = new JSONObject(json);
			str = jsonObj.getString("ret"); 
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * 获得音标或者单词发音
	 * @param url
	 * @return
	 */
	public ArrayList<Video> EnglishTranscription(String url){
		ArrayList<Video> videolist= new ArrayList<Video>();
		try {
			// Here the caller supplies the full URL, unlike the list methods above.
			videolist = JsonUtil.jsonData4(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videolist;
	}
}
