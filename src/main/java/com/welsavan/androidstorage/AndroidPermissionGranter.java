package com.welsavan.androidstorage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Static bridge called from Unity. Permission results go back through UnitySendMessage to the
 * GameObject and method named below, as the strings PERMISSION_GRANTED or PERMISSION_DENIED.
 */
public class AndroidPermissionGranter {

	/**
	 * Status codes returned by GetSpecificPermissionStatus. The caller receives 0, 1 and 2, so
	 * these values must stay stable.
	 */
	public static final int GRANTED = 0;
	public static final int DENIED = 1;
	public static final int BLOCKED_OR_FIRST = 2;

	private static final String UNITY_CALLBACK_GAMEOBJECT_NAME = "AndroidPermissionGranter";
	private static final String UNITY_CALLBACK_METHOD_NAME = "PermissionRequestCallbackInternal";

	private static final String PERMISSION_GRANTED = "PERMISSION_GRANTED";
	private static final String PERMISSION_DENIED = "PERMISSION_DENIED";
	
	/**
	 * Returns the app's files directory with a trailing slash, or an empty string if an Error is
	 * thrown while resolving it.
	 */
	public static String GetInternalStoragePath(Activity aActivity)
	{
		String localStoragePath = "";
		
		
		try
        {            	
			localStoragePath = aActivity.getApplicationContext().getFilesDir().getAbsolutePath();   				
			// Callers can append a file name directly, e.g. ".../files" becomes ".../files/".
			if(!localStoragePath.endsWith("/"))
				localStoragePath = localStoragePath + "/";
        }
        catch (Error e) 
        {
            Log.i("GetLocalPath: ", " Error"); 
        }
		
		return localStoragePath;
	}
	
	/**
	 * Builds the app-specific path under external storage, e.g.
	 * "<root>/Android/data/<package>/files/", also when mounted read-only. Returns an empty string
	 * when storage is not mounted or an Error is thrown.
	 */
	public static String GetExternalStoragePath(Activity aActivity)
	{
		String localStoragePath = "";
		
		try
        {     
			String ext = Environment.getExternalStorageState();			 
			if( Environment.MEDIA_MOUNTED.equals(ext) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(ext) )
			{
				localStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
				
				if(localStoragePath.length() > 0)	       
					localStoragePath = localStoragePath + "/Android/data/" + aActivity.getApplicationContext().getPackageName() + "/files/";
			}
        }
        catch (Error e) 
        {
            Log.i("GetExternalPath:", " Error"); 
        }
		
		return localStoragePath;
	}	
	
	 /**
	  *  Returns a value on if the permission is granted, or if it is blocked (Never ask again) or first time asking (then treated as blocked)
	  * aPermissionEnum should be 0 (WRITE_EXTERNAL_STORAGE) or 1 (CAMERA)
	  * 
	  * Returns in range 0,1,2, (GRANTED, DENIED, BLOCKED_OR_FIRST)
	  */
	public static int GetSpecificPermissionStatus(Activity aActivity, int aPermissionEnum)
	{
		String strPerm = "UNKNOWN";
		
		try
		{
			// An unknown enum throws here. The exception is not propagated; the lookup continues
			// with "UNKNOWN".
			strPerm = GetPermissionStringFromEnumInt(aPermissionEnum);
		}
		catch(Exception e)
		{
			strPerm = "UNKNOWN";
		}
		
		return GetSpecificPermission_Internal(aActivity, strPerm);
	}	
	

	/**
	 *  Returns a value on if the permission is granted, or if it is blocked (Never ask again) or first time asking (then treated as blocked)
	 * aPermission should be something like Manifest.permission.WRITE_EXTERNAL_STORAGE or Manifest.permission.CAMERA
	 * 
	 */
	private static int GetSpecificPermission_Internal(Activity aActivity, String aPermission)
	{
		// true when the permission is not granted
		boolean notGranted = (ContextCompat.checkSelfPermission(aActivity, aPermission) != PackageManager.PERMISSION_GRANTED);

		if(notGranted)
		{
			if( !ActivityCompat.shouldShowRequestPermissionRationale(aActivity, aPermission) )
			{
				return BLOCKED_OR_FIRST;  // It's not granted and we should NOT show the request, therefore the 
				                  //  permission has NEVER been asked before OR
								  //  "Never ask again" has been checked

			}
			else
			{
				return DENIED; // denied, and we can ask for it again
			}
		}
		else
		{
			// granted, return "0"
			return GRANTED;
		}
		
	} 
	

	
	/**
	 * Maps the Unity-side enum to a manifest permission: 0 is WRITE_EXTERNAL_STORAGE and 1 is
	 * CAMERA. Any other value is logged and throws.
	 */
	public static String GetPermissionStringFromEnumInt(int aPermissionEnum) throws Exception
	{
		String strPerm;
		
		switch(aPermissionEnum)
		{	
		case 0:
			strPerm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
			break;
		case 1:
			strPerm = Manifest.permission.CAMERA;
			break;
		default:
			{
				Log.e(UNITY_CALLBACK_GAMEOBJECT_NAME,
						"Error. Unknown permissionEnum "
						+ aPermissionEnum);
	
				throw new Exception(String.format(
						"Error. Unknown permissionEnum %d",		
						aPermissionEnum));
			}
		}
		return strPerm;
	}
	
	
	/**
	 * Asks for one permission and reports the outcome to Unity through UnitySendMessage.
	 */
	public static void GrantPermission(Activity currentActivity, int aPermissionEnum) {

		final Activity activity = currentActivity;

		Log.i(UNITY_CALLBACK_GAMEOBJECT_NAME, "grantPermission " + aPermissionEnum);

		
		// Before API 23, permissions are granted at install time, so success is reported without
		// asking.
		if (Build.VERSION.SDK_INT < 23) {
			Log.i(UNITY_CALLBACK_GAMEOBJECT_NAME, "Build.VERSION.SDK_INT < 23 ("
					+ Build.VERSION.SDK_INT + ")");
			UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME,
					PERMISSION_GRANTED);
			return;
		}

		// The enum value doubles as the request code, so the fragment's result check matches only
		// its own request.
		final int PERMISSIONS_REQUEST_CODE = aPermissionEnum;

		try {
			final String permissionFromEnumInt = GetPermissionStringFromEnumInt(aPermissionEnum);
			
			// Skips the dialog when the permission is already granted and sends the granted
			// callback immediately.
			if(activity.checkCallingOrSelfPermission(permissionFromEnumInt) == PackageManager.PERMISSION_GRANTED) {
				Log.i(UNITY_CALLBACK_GAMEOBJECT_NAME, "already granted");
				UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME,
						PERMISSION_GRANTED);
				return;
			}

			// A temporary fragment requests the permission and receives the result
			final FragmentManager fragmentManager = activity.getFragmentManager();
			// A fragment is added because requestPermissions and its result callback belong to it.
			// The request starts in onStart, once the fragment is attached.
			Fragment request = new Fragment() {
			  @SuppressLint("NewApi")
			  @Override
			  public void onStart() {
			    super.onStart();
				Log.i(UNITY_CALLBACK_GAMEOBJECT_NAME, "fragment start");
			    String[] permissions = new String[] {permissionFromEnumInt};
				Log.i(UNITY_CALLBACK_GAMEOBJECT_NAME, "fragment start " + permissions[0]);
				requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
			  }
			  @Override
			  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
				  Log.i(UNITY_CALLBACK_GAMEOBJECT_NAME, "onRequestPermissionsResult");
			    if (requestCode == PERMISSIONS_REQUEST_CODE) {
			      // An empty result array, as from an interrupted request, is reported as denied.
			      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.i(UNITY_CALLBACK_GAMEOBJECT_NAME, "PERMISSION_GRANTED");
			    	  UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME, PERMISSION_GRANTED);
		      	  } else {
					Log.i(UNITY_CALLBACK_GAMEOBJECT_NAME, "PERMISSION_DENIED");
			    	  UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME, PERMISSION_DENIED);
			      }
			      // The fragment removes itself after answering, so it does not linger or request
			      // again on a later onStart.
			      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			      fragmentTransaction.remove(this);
			      fragmentTransaction.commit();
			    }
			  }
			};
			FragmentTransaction fragmentTransaction =
				fragmentManager.beginTransaction();
			// Container id 0 adds the fragment without any view.
			fragmentTransaction.add(0, request);
			fragmentTransaction.commit();
		} catch (Exception error) {
			// An unknown enum ends up here and is reported to Unity as denied.
			Log.w("[AndroidPermissionGranter]", String.format("Unable to request permission: %s", error.getMessage()));
			UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME, PERMISSION_DENIED);
		}
	}

	/**
	 * Opens this app's system settings page, where a permission blocked with "Never ask again" can
	 * be enabled. Does nothing for a null activity.
	 */
	public static void StartInstalledAppDetails(Activity aActivity)
	{		
		
	    if(aActivity != null)
	    {
	    	  Intent i = new Intent();
	          i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	          i.addCategory(Intent.CATEGORY_DEFAULT);
	          i.setData(Uri.parse("package:" + aActivity.getPackageName()));
	          i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	          i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	          i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	          aActivity.startActivity(i);
	    }
	}		
}
