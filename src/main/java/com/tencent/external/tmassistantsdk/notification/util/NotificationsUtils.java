/*
 * Tells whether this app may post notifications. A device model listed in the push config's ROM
 * whitelist, or an OS before API 19, counts as allowed outright. Otherwise the hidden app-op for
 * posting notifications is queried through reflection, and any reflection failure counts as not
 * allowed.
 */
package com.tencent.external.tmassistantsdk.notification.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.external.tmassistantbase.util.Logger;
import com.tencent.external.tmassistantsdk.notification.config.PushConfigManager;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.PushConfig;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class NotificationsUtils {

	public static boolean isNotificationAllowed(Context context){

		if(isModelInWhiteList()){
			return true;
		}

        // AppOpsManager exists only from API 19, so older systems are treated as allowed.
        if (Build.VERSION.SDK_INT < 19) {
            return true;
        }

        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        int uid = appInfo.uid;
		try {
			Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
			Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow",Integer.TYPE,
	                Integer.TYPE, String.class);
			Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // OP_POST_NOTIFICATION is static, so the object passed to get is ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
			// The op is checked for this app's uid, paired with this app's own package name.
			int result = (Integer)checkOpNoThrowMethod.invoke(appOps, value, uid, context.getPackageName());
			Logger.log("NotificationsUtils", "jxlhPush System YYBPush Status(0 is open)="+result);
			// Only MODE_ALLOWED counts; MODE_IGNORED, MODE_ERRORED or any other mode returns
			// false.
			return (result == AppOpsManager.MODE_ALLOWED);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return false;
    }
	
	
	public static boolean isModelInWhiteList() {

		PushConfig pushConfig = PushConfigManager.getInstance().getPushConfig();

		// A missing config or an empty whitelist means no model is whitelisted.
		if(pushConfig!=null){
			ArrayList<String> romArray = pushConfig.romWhiteList;
			if(romArray != null && romArray.size() > 0){
				String model = Build.MODEL;
				StringBuffer modelBuffer = filterModelName(model);
				String filteredModel = modelBuffer.toString();
				Logger.log("NotificationsUtils", "jxlhPush  MODEL = "+model+",modelBuffer="+modelBuffer+",mode="+filteredModel);
				for(String rom :romArray){
					Logger.log("NotificationsUtils", "jxlhPush rom="+rom);
					 // Matches when either string contains the other, case-sensitively, or when
					 // they are equal ignoring case. For Build.MODEL "MI 4LTE" the filtered form
					 // is "MI4LTE", which an entry "MI4" matches.
					 if (rom.contains(filteredModel) || filteredModel.contains(rom) || rom.equalsIgnoreCase(filteredModel)) {
		                    return true;
		                }
				}
			}

		}

		return false;
	}
	
	

	 /**
	  * Keeps only characters above code 32 that are not / _ & | or -, so "SM-G950F" becomes
	  * "SMG950F"; a null or empty name gives "NA".
	  */
	 public static StringBuffer filterModelName(String modelName) {
	        StringBuffer modelBuffer = new StringBuffer();
	        if (TextUtils.isEmpty(modelName)) {
	            return modelBuffer.append("NA");
	        } else {
	            char[] modelArray = modelName.toCharArray();
	            for (int i = 0; i < modelArray.length; i++) {
	                if (modelArray[i] > 32 && modelArray[i] != '/' && modelArray[i] != '_' 
	                		&& modelArray[i] != '&' && modelArray[i] != '|' && modelArray[i] != '-') {
						modelBuffer.append(modelArray[i]);
	                }
	            }
	            return modelBuffer;
	        }
	    }
	
}
