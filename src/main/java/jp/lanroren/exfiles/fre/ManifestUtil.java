/*
 * Reads this app's own manifest through PackageManager and reports which expected names are absent
 * from it. Each list method asks getPackageInfo for one kind of entry with the matching flag and
 * copies out the names. checkManifest picks one of those lists by its flag, matches the caller's
 * names against it by exact string equality, and returns the ones not found. Meta-data keys go
 * through getMetaList instead, which appends missing keys straight into the result list. Lookup
 * failures are logged and give a null list rather than an exception.
 */
package jp.lanroren.exfiles.fre;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public final class ManifestUtil
{
	public static final String TAG = ManifestUtil.class.getSimpleName();
	private ManifestUtil() {}

	/**
	 * types is passed on as the PackageManager flag, so the returned PackageInfo has only the
	 * requested arrays filled. The result is null when context is null or the own package name
	 * can't be found.
	 */
	private static final PackageInfo getPackageInfo(Context context, final int types)
	{
		Debug.log(TAG, "getPackageInfo");
		PackageInfo result = null;
		if(null != context)
		{
			PackageManager manager     = context.getPackageManager();
			String         packageName = context.getPackageName();
			try {
				result = manager.getPackageInfo(packageName, types);
			} catch (PackageManager.NameNotFoundException e) {
				Debug.logError(TAG, "getPackageInfo "+e.toString() );
			}
		}
		else
		{
			Debug.logError(TAG, "getPackageInfo context=null");
		}
		return result;
	}

	/**
	 * Returns null when the package info can't be read.
	 */
	public static final String[] getPermissionList(Context context)
	{
		Debug.log(TAG, "getPermissionList");
		String[]    result = null;
		PackageInfo info = getPackageInfo(context, PackageManager.GET_PERMISSIONS);
		if(null != info)
		{
			// An empty array when the manifest requests no permissions.
			result = null != info.requestedPermissions ? info.requestedPermissions : new String[0];
		}
		return result; 
	}

	public static final String[] getActivityList(Context context)
	{
		Debug.log(TAG, "getActivityList");
		String[]    result = null;
		PackageInfo info = getPackageInfo(context, PackageManager.GET_ACTIVITIES);
		// A manifest with no activities yields an empty array; null only when the package
		// can't be read.
		if(null != info)
		{
			result = new String[null != info.activities ? info.activities.length : 0];
			int length = result.length-1;
			// The loop runs from the last index down to 0 and writes each name at its own index,
			// so the order matches info.activities. For an empty array, length is -1 and the body
			// never runs.
			for(int i=length; 0<=i; --i)
			{
				result[i] = info.activities[i].name;
			}
		}
		return result;
	}

	public static final String[] getServiceList(Context context)
	{
		Debug.log(TAG, "getServiceList");
		String[]    result = null;
		PackageInfo info   = getPackageInfo(context, PackageManager.GET_SERVICES);
		if(null != info)
		{
			result = new String[null != info.services ? info.services.length : 0];
			int length = result.length-1;
			// Same backward fill as getActivityList, also logging each service name.
			for(int i=length; 0<=i; --i)
			{
				Debug.log(TAG, "getServiceList "+info.services[i].name);
				result[i] = info.services[i].name;
			}
		}
		return result;
	}

	public static final String[] getReceiverList(Context context)
	{
		Debug.log(TAG, "getReceiverList");
		String[]    result = null;
		PackageInfo info   = getPackageInfo(context, PackageManager.GET_RECEIVERS);
		if(null != info)
		{
			result = new String[null != info.receivers ? info.receivers.length : 0];
			int length = result.length-1;
			// Same backward fill as getActivityList, over the receivers.
			for(int i=length; 0<=i; --i)
			{
				result[i] = info.receivers[i].name;
			}
		}
		return result;
	}

	/**
	 * Adds to list each name that is not a meta-data key. If the application has no meta-data at
	 * all, every name is added.
	 */
	public static final void getMetaList( Context context, List<String> list, String[] names )
	{
		Debug.log(TAG, "getMetaList");
		try
		{
			PackageManager manager     = context.getPackageManager();
			String         packageName = context.getPackageName();
			// A NameNotFoundException here adds nothing to list, so checkManifest then reports no
			// missing keys for an unreadable package. Missing keys are appended in the order of
			// names, and a name repeated in names is appended once per occurrence.
			ApplicationInfo info = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if(info != null)
			{
				for(String name : names)
				{
					if( info.metaData == null || info.metaData.containsKey(name) == false )
					{
						Debug.logError(TAG, "getMetaList "+name);
						list.add(name);
					}
				}
			}
		}
		catch(PackageManager.NameNotFoundException e)
		{
			Debug.logError(TAG, "getMetaList "+e.toString());
		}
	}

	/**
	 * Returns the names absent from one manifest section, in the order of names, and never returns
	 * null; a null or empty names gives an empty array. types must be exactly one of the five
	 * flags, because a combined value falls to default. Example: names {"A","B"} with activities
	 * {"B"} and GET_ACTIVITIES gives {"A"}.
	 */
	public static final String[] checkManifest(Context context, String[] names, int types)
	{
		List<String> result = new ArrayList<String>();
		if(null != names && 0 < names.length)
		{
			String[] manifestList = null;
			switch(types)
			{
			case PackageManager.GET_META_DATA:
				getMetaList(context, result, names);
				break;
			case PackageManager.GET_ACTIVITIES:
				manifestList = getActivityList(context);
				break;
			case PackageManager.GET_SERVICES:
				manifestList = getServiceList(context);
				break;
			case PackageManager.GET_RECEIVERS:
				manifestList = getReceiverList(context);
				break;
			case PackageManager.GET_PERMISSIONS:
				manifestList = getPermissionList(context);
				break;
			default:
				Debug.logError(TAG, "checkManafest flag="+types);
				break;
			}
			
			// Stays null for the meta-data case, which filled result directly, and for an unknown
			// flag, which reports nothing missing. It is also null when the package can't be read.
			// A manifest with no entries of that kind gives an empty list: every name is missing.
			if(null != manifestList)
			{
				for(String name : names)
				{
					// Linear search of the manifest list for each name, so the cost grows with
					// names times entries.
					boolean isCheck = false;
					for(String item : manifestList)
					{
						if(name.equals(item))
						{
							isCheck = true;
							break;
						}
					}
					if(isCheck==false)
					{
						Debug.logError(TAG, name);
						result.add(name);
					}
				}
			}
		}
		return result.toArray(new String[0]);
	}

	/**
	 * Each entry is followed by a newline, so {"a","b"} gives "a\nb\n". A null array gives an
	 * empty string, and a null element is appended as "null".
	 */
	public static final String toString(String[] list)
	{
		Debug.log(TAG, "toString");
		StringBuilder sb = new StringBuilder();
		if(null != list)
		{
			int length = list.length;
			for(int i=0; i<length; ++i)
			{
				sb.append(list[i]);
				sb.append("\n");
			}
		}
		return sb.toString();
	}
}
