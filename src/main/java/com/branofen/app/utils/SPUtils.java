/*
 * Wraps one SharedPreferences file named preferences behind a singleton that init(Context) must
 * create before getInstance is used. The static put and get pick the typed editor or getter from
 * the runtime type of the value or default, and every write is applied asynchronously when
 * possible. The message name and user JSON keys are suffixed with the stored user name, so they
 * are kept per user and depend on saveUserName having been called first.
 */
package com.branofen.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SPUtils {
	public String spName;
	/**
	 * Static and shared by every instance; set only when a non-null context is given.
	 */
	public static SharedPreferences mSp;
	private static SPUtils mSharedPreferencesUtil;

	protected SPUtils(Context context) {
		spName = "preferences";
		if (context != null) {
			mSp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		}
	}

	/**
	 * The check is on mSp, not on the instance, so it passes once any init with a real context has
	 * run.
	 */
	public static SPUtils getInstance() {
		if (mSp == null) {
			throw new IllegalStateException("请在获取实例前先调用 init(Context) 方法");
		}
		return mSharedPreferencesUtil;
	}

	/**
	 * 初始化单例实例
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// Each call replaces the instance and reopens the preferences file.
		mSharedPreferencesUtil = new SPUtils(context);
	}

	private static void put(String key, Object object) {

		// A null value is dropped, so saving null keeps the old value, while saving an empty
		// string overwrites it.
		if (object == null) {
			return;
		}

		SharedPreferences.Editor editor = mSp.edit();

		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Any other type is stored as its string form, for example a Double 1.5 becomes the
			// string 1.5, readable only with a String default.
			editor.putString(key, object.toString());
		}

		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
	 */
	private static Object get(String key, Object defaultObject) {

		if (defaultObject instanceof String) {
			return mSp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return mSp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return mSp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return mSp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return mSp.getLong(key, (Long) defaultObject);
		}

		// A default of any other type, including null, returns null without reading the file.
		return null;
	}

	public void saveToken(String token) {
		put("token", token);
	}

	public String readToken() {
		return (String) get("token", "");
	}

	public void saveUserName(String userName) {
		put("userName", userName);
	}

	public String readUserName() {
		return (String) get("userName", "");
	}

	public void saveLoginJson(String json) {
		put("loginJson", json);
	}

	public String readLoginJson() {
		return (String) get("loginJson", "");
	}

	public void saveMessName(String messName) {
		// For user name bob the key is messNamebob, so switching users switches which value is
		// read and written.
		put("messName" + readUserName(), messName);
	}

	public String readMessName() {
		return (String) get("messName" + readUserName(), "");
	}

	public void saveMessID(String messId) {
		put("messID", messId);
	}

	public String readMessID() {
		return (String) get("messID", "");
	}

	public void saveUserJson(String json) {
		put("userJson" + readUserName(), json);
	}

	public String readUserJson() {
		return (String) get("userJson" + readUserName(), "");
	}

	private static class SharedPreferencesCompat {
		/**
		 * Looked up once, when the nested class is first used.
		 */
		private static final Method sApplyMethod = findApplyMethod();

		private static Method findApplyMethod() {
			try {
				Class<SharedPreferences.Editor> clz = SharedPreferences.Editor.class;
				return clz.getMethod("apply");
			} catch (NoSuchMethodException e) {
			}

			return null;
		}

		public static void apply(SharedPreferences.Editor editor) {
			try {
				if (sApplyMethod != null) {
					sApplyMethod.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
			// commit writes synchronously; reached when apply is missing or its invocation throws.
			editor.commit();
		}
	}
}
