/*
 * Wraps one private SharedPreferences file, named "LocalStorage" unless another name is given,
 * keeping a single editor for the object's lifetime; each put writes and commits synchronously at
 * once.
 */
package com.privofen.ncg2.a;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalStorage
{
	private SharedPreferences pref = null;
	private SharedPreferences.Editor editor = null;
	
	public LocalStorage(Context context)
	{
		this(context, "LocalStorage");
	}
	
	public LocalStorage(Context context, String name)
	{
		pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = pref.edit();	
	}
	
	public void putString(String key, String value)
	{
		putStringAndCommit(key, value, false);
	}

	public void putStringAndCommit(String key, String value, boolean bCommit)
	{
		editor.putString(key, value);
		commit();
	}
	
	public void commit()
	{
		editor.commit();		
	}
	
	public String getString(String key, String dvalue)
	{
		// Returns dvalue when the key has never been stored.
		return pref.getString(key, dvalue);
	}
}
