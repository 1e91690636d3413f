/*
 * Uploads up to three evaluation images together with text fields as one multipart POST to
 * BASE_URL and fills a BaseData from the JSON reply. It signs the fields the same way as
 * HttpHelper.requestServerToParse, copies the device headers from HttpHelper's cached header map,
 * and adds Class, Method and user headers. It then parses the response body into bd whatever the
 * status code, using HttpHelper's status constants.
 */
package com.vallalix.app.tools;

import android.content.Context;
import android.util.Log;

import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.config.Constant;
import com.vallalix.app.config.MC_Mapi;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/** 
* @Description:上传多个文件
*/
public class TextUploadUtil extends MC_Mapi{
    /**
     * These fields are static, so all instances share them; result holds the body of the latest
     * upload.
     */
    static String result = "";
    static String path = "";
    static String TAG = "TestUploadUtil";
    
    @SuppressWarnings("deprecation")
	public BaseData uploadFile (List<File> fileLists, Map<String, String>postParam, Context context,BaseData bd,String methodName,String className) { 
    	
    	// Stays HTTP_STATUS_ERROR only until the outcome of the request is known.
    	bd.HTTP_STATUS = HttpHelper.HTTP_STATUS_ERROR;
    	
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        
     // 根据 sign 规则 组装签名字符串
        StringBuilder s = new StringBuilder();
		s.append(Constant.HEADER_VALUE_PLATFORM).append("&").append(Constant.HEADER_VALUE_APPKEY);
		
		MultipartEntity mpEntity = new MultipartEntity(); 
		StringBody strBody = null;
		// Parameters and time go into s1 and are appended to the platform&appKey prefix in s only
		// when signing, which gives the same string as HttpHelper, e.g. P&K&note=ok&time=T.
		StringBuilder s1 = new StringBuilder();
		if (postParam != null) {
			String tempStr = "";
			for (Map.Entry<String, String> m : postParam.entrySet()) {
				System.out.println(m.getKey() + ":");
				
				String value = m.getValue();
				try {
					// Text parts use UTF-8 so non-ASCII values arrive intact; the sign is built
					// from the same raw value.
					strBody = new StringBody(value, Charset.forName("UTF-8")); // 设置字符编码 防止乱码
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				mpEntity.addPart(m.getKey(), strBody);				
				// sign 拼接字符串				
				if (tempStr.length() > 0)
					tempStr += "&";
				tempStr = tempStr + m.getKey() + "=" + value;
			}
			if (tempStr.length() > 0)
				s1.append("&");
			s1.append(tempStr);
		}
		System.out
				.println("==========================================================================");
		
		// time
				String curTimeStr = Tools.getNowTime();
				s1.append("&time=").append(curTimeStr);
				// s.append(s1) joins the prefix and the parameters; with no parameters the input
				// is P&K&time=T.
				String md5Str = Tools.md5(s.append(s1).toString());
				System.out.println("sign:"+md5Str);
				System.out
						.println("==========================================================================");
				try {
					// time and sign use the one-argument StringBody, without the explicit UTF-8
					// charset given to the parameters above.
					strBody = new StringBody(curTimeStr); //time的字符串
					mpEntity.addPart("time", strBody);
					strBody = new StringBody(md5Str); //sign的字符串
					mpEntity.addPart("sign", strBody);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
        String URL =BASE_URL;
        HttpPost httppost = new HttpPost(URL);
        // 请求头
    	httppost.setHeader("app_key", HttpHelper.getHeaderMap(context).get("app_key"));
    	httppost.setHeader("source_id", HttpHelper.getHeaderMap(context).get("source_id"));
    	httppost.setHeader("ip", HttpHelper.getHeaderMap(context).get("ip"));
    	httppost.setHeader("udid", HttpHelper.getHeaderMap(context).get("udid"));
    	httppost.setHeader("platform", HttpHelper.getHeaderMap(context).get("platform"));
    	httppost.setHeader("client_version", HttpHelper.getHeaderMap(context).get("client_version"));
    	httppost.setHeader("protocol_version", HttpHelper.getHeaderMap(context).get("protocol_version"));
    	httppost.setHeader("device_no", HttpHelper.getHeaderMap(context).get("device_no"));
    	httppost.setHeader("language_code", HttpHelper.getHeaderMap(context).get("language_code"));
    	httppost.setHeader("os_ver", HttpHelper.getHeaderMap(context).get("os_ver"));
    	httppost.setHeader("mac_address", HttpHelper.getHeaderMap(context).get("mac_address"));
    	httppost.setHeader("want_type", HttpHelper.getHeaderMap(context).get("want_type"));
    	httppost.setHeader("carrier", HttpHelper.getHeaderMap(context).get("carrier"));
    	httppost.setHeader("Class", className);
		httppost.setHeader("Method", methodName);
		
		// 已登录时带上用户ID和token
		if (VerbierData.isLogin(context)){
	        Map m =	VerbierData.getUserInfo(context);
	        httppost.setHeader("user_id", (String) m.get("userId"));
	        httppost.setHeader("token", (String) m.get("token")); 
		}

        // 最多上传三张评价图片
         for(int i = 0; i < fileLists.size(); i++) { 
            File file = fileLists.get(i);
            if (i==0) {
				mpEntity.addPart("goodsEvaluationImage1", new FileBody(file,file.getAbsolutePath(),"image/jpeg","UTF-8")); 
			} else if (i ==1) {
				mpEntity.addPart("goodsEvaluationImage2", new FileBody(file,file.getAbsolutePath(),"image/jpeg","UTF-8")); 
			} else if (i ==2) {
				mpEntity.addPart("goodsEvaluationImage3", new FileBody(file,file.getAbsolutePath(),"image/jpeg","UTF-8")); 
			}
        } 
        httppost.setEntity(mpEntity); 
        Log.i("textUpliadUtil line38", "executing request " + httppost.getRequestLine());
        HttpResponse response;
		try {
			response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				int state = response.getStatusLine().getStatusCode();
				// A code other than 200 sets HTTP_STATUS_SERVER_ERROR, but the body is still
				// parsed into bd below.
				if(state ==200){
						bd.HTTP_STATUS = HttpHelper.HTTP_STATUS_SUCCESS;
			        }else{
			        	bd.HTTP_STATUS = HttpHelper.HTTP_STATUS_SERVER_ERROR;
			        }
				if (resEntity != null) {
					bd.responseHeader = response.getAllHeaders();
	    		    String body = EntityUtils.toString(resEntity, "utf-8");
	    		    result = body;
	    		    JSONObject obj = new JSONObject(body);
	    		    bd.init(obj);
		    		// Success is set again only for 200, so an error reply that parses keeps
		    		// HTTP_STATUS_SERVER_ERROR.
		    		if (state == 200) bd.HTTP_STATUS = HttpHelper.HTTP_STATUS_SUCCESS;
	             } 
				if (resEntity != null) { 
					// Consuming the entity releases the connection before shutdown.
					resEntity.consumeContent(); 
    		    } 
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			bd.HTTP_STATUS = HttpHelper.HTTP_STATUS_SERVER_ERROR;
		}catch (IOException e) { 
            Log.e(TAG, "IoException:");
            e.printStackTrace();
            bd.HTTP_STATUS = HttpHelper.HTTP_STATUS_SERVER_ERROR;
        }catch (JSONException e) {
    		    e.printStackTrace();
        		// A body that is not valid JSON is reported here as HTTP_STATUS_SERVER_ERROR, not
        		// as HTTP_STATUS_PRASE_ERROR.
        		bd.HTTP_STATUS = HttpHelper.HTTP_STATUS_SERVER_ERROR;
        } 
        // The client is created for each call and shut down after any of these outcomes.
        httpclient.getConnectionManager().shutdown(); 
        return bd; 
     }
    
}
