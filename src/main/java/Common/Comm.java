/*
 * Stores and reads login, server and splash settings as string entries in one private
 * SharedPreferences file named by AppGlobal.URL. Each public method first calls getPreferences to
 * load the file handle from the given activity into the shared static field. It then either writes
 * one or two keys through an editor or reads one key. Setters commit synchronously, so the value
 * is on disk when the call returns. Getters return "" for a key that was never stored.
 */
package Common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class Comm {
	/**
	 * Overwritten at the start of every public method, so no method depends on a handle left by an
	 * earlier call.
	 */
	private static SharedPreferences preferences;
	
	/**
	 * Package-private; it must run before any access to preferences, which is why every public
	 * method begins with it.
	 */
	static void getPreferences(Activity act){
		 preferences = act.getSharedPreferences(AppGlobal.URL,Activity.MODE_PRIVATE);
	}
	
	/**
	 * Both addresses go into one commit, so they are saved together; getServer and getHttp read
	 * them back separately.
	 */
	public static void setServer(Activity act,String server , String httpUrl){
		getPreferences(act);
		Editor editor = preferences.edit();
		editor.putString("serverUrl", server);
		editor.putString("httpUrl", httpUrl);
		editor.commit();
	}
	/**
	 * Writes "loginUser"; none of the getters in this class reads that key.
	 */
	public static void setUser(Activity act,String user){
		getPreferences(act);
		Editor editor = preferences.edit();
		editor.putString("loginUser", user);
		editor.commit();
	}
	public static void setUid(Activity act,String id){
		getPreferences(act);
		Editor editor = preferences.edit();
		editor.putString("uid", id);
		editor.commit();
	}
	public static void setPwd(Activity act,String pwd){
		getPreferences(act);
		Editor editor = preferences.edit();
		editor.putString("upwd", pwd);
		editor.commit();
	}
	public static void setSplashVersion(Activity act,String splashVersion){
		getPreferences(act);
		Editor editor = preferences.edit();
		editor.putString("splashversion", splashVersion);
		editor.commit();
	}
	public static void setRemember(Activity act,String remember){
		getPreferences(act);
		Editor editor = preferences.edit();
		editor.putString("AutoRemember", remember);
		editor.commit();
	}
	public static void setAutoLogin(Activity act,String autoLogin){
		getPreferences(act);
		Editor editor = preferences.edit();
		editor.putString("AutoLogin", autoLogin);
		editor.commit();
	}
	
	public static String getServer(Activity act){
		String value = "";
		getPreferences(act);
		if(preferences != null){
			value = preferences.getString("serverUrl", "");
		}
		return value;
	}
	public static String getHttp(Activity act){
		String value = "";
		getPreferences(act);
		if(preferences != null){
			value = preferences.getString("httpUrl", "");
		}
		return value;
	}
	
	public static String getAutoLogin(Activity act){
		String value = "";
		getPreferences(act);
		if(preferences !=  null){
			value = preferences.getString("AutoLogin", "");
		}
		return value;
	}
	
	public static String getRemember(Activity act){
		String value = "";
		getPreferences(act);
		if(preferences !=  null){
			value = preferences.getString("AutoRemember", "");
		}
		return value;
	}
	public static String getUid(Activity act){
		String value = "";
		getPreferences(act);
		if(preferences != null){
			value = preferences.getString("uid", "");
		}
		return value;
	}
	public static String getPwd(Activity act){
		String value = "";
		getPreferences(act);
		if(preferences != null){
			value = preferences.getString("upwd", "");
		}
		return value;
	}
	public static String getSplashVersion(Activity act){
		String value = "";
		getPreferences(act);
		if(preferences != null){
			value = preferences.getString("splashversion", "");
		}
		return value;
	}
	/**
	 * "pwd_update" and "update_user" are kept apart from the "uid"/"upwd" login entries and are
	 * read back by GetUpdateSavePwd and GetUpdateUser.
	 */
	public static void setUpdateSavePwd(Activity act,String pwd) {
		getPreferences(act);
		Editor editor = preferences.edit();
		editor.putString("pwd_update", pwd);
		editor.commit();
	}
	public static String GetUpdateSavePwd(Activity act){
		String value="";
		getPreferences(act);
		if(preferences != null){
			value = preferences.getString("pwd_update", "");
		}
		return value;
	}

	public static void setUpdateSaveUser(Activity act,String user) {
		getPreferences(act);
		Editor editor = preferences.edit();
		editor.putString("update_user", user);
		editor.commit();
	}
	public static String GetUpdateUser(Activity act){
		String value="";
		getPreferences(act);
		if(preferences != null){
			value = preferences.getString("update_user", "");
		}
		return value;
	}
}
