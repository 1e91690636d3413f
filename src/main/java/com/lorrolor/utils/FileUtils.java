/*
 * Reads the bundled asset named emoji, line by line, into a list of strings.
 */
package com.lorrolor.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils{
	
	
	public static List<String> getEmojiFile(Context context){
		    try {
		       List<String> list = new ArrayList<String>();
		       InputStream in =context.getResources().getAssets().open("emoji");
		       BufferedReader br=new BufferedReader(new InputStreamReader(in,"UTF-8"));
		       String str = null;
		       while((str = br.readLine())!=null){
		        // Each line, decoded as UTF-8, becomes one entry in file order, without its line
		        // break.
		        list.add(str);
		       }
		       if (LorrolorUtils.logFlag) {
		      Log.e("", ":"+list.size());
		       }
		      return list;
		    }catch (IOException e){
		        // A read failure prints the trace and returns null, so callers need a null check.
		        e.printStackTrace();
		    }
			return null;
    }

}
