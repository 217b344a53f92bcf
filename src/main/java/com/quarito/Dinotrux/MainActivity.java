/*
 * Unity host activity that adds Android runtime permission helpers and reports outcomes to the
 * Unity object "PermissionsChecker" through UnitySendMessage. It calls that object's RequestAllow,
 * RequestDeny or RequestNeverAskAgain method with an empty message. RequestPermission starts the
 * system prompt, and onRequestPermissionsResult answers it only for request ids above zero. The
 * activity can also open this app's system settings page and report the API level.
 */
package com.quarito.Dinotrux;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

	@Override protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	// Returns 0 when the permission is granted (or not needed below API 23), -1 otherwise
	public int checkPermission(String permission) {
		int result = PackageManager.PERMISSION_DENIED;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			result = checkSelfPermission(permission);
			// checkSelfPermission yields PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so each
			// keeps its value.
			if (result != PackageManager.PERMISSION_DENIED) {
				result = PackageManager.PERMISSION_GRANTED;
			} else {
				result = PackageManager.PERMISSION_DENIED;
			}
		} else {
			result = PackageManager.PERMISSION_GRANTED;
		}

		return result;
	}

	/**
	 * Requests each non-empty name separately with the same requestId, so there can be one prompt
	 * and one result callback per name; a null array or an API level below 23 does nothing.
	 */
	public void RequestPermissions (String[] permissionsNames, int requestId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (permissionsNames == null)
				return;

			int permissionsLen = permissionsNames.length;

			for (int i = 0; i < permissionsLen; ++i) {
				String permission = permissionsNames[i];
				if (! permission.isEmpty()) {
					RequestPermission(permission, requestId);
				}
			}
		}
	}
	
	public void RequestPermission(String permission, int requestId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int result = checkSelfPermission(permission);
			if (result != PackageManager.PERMISSION_GRANTED) {
				// The prompt answers in onRequestPermissionsResult, which tells a denial that is not
				// to be asked again from one that is.
				this.requestPermissions(new String[]{permission}, requestId);
			} else {
				// Already granted, so Unity hears RequestAllow at once, without a prompt.
				UnityPlayer.UnitySendMessage("PermissionsChecker", "RequestAllow", "");
				return;
			}

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Request ids of zero or less are left to the base activity.
			if (requestCode > 0) {
				int permissionsLen = grantResults.length;
				// Empty result arrays mean the prompt was cancelled, which counts as RequestDeny.
				boolean hasDeny = permissionsLen == 0;
				String denyPermission = "";

				// Only the first denied entry matters.
				for (int i = 0; i < permissionsLen; ++i) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						hasDeny = true;
						denyPermission = permissions[i];
						break;
					}
				}

				if (!hasDeny) {
					UnityPlayer.UnitySendMessage("PermissionsChecker", "RequestAllow", "");
					return;
				}

				if (permissionsLen > 0 && !shouldShowRequestPermissionRationale(denyPermission)) {
					UnityPlayer.UnitySendMessage("PermissionsChecker", "RequestNeverAskAgain", "");
					return;
				}

				UnityPlayer.UnitySendMessage("PermissionsChecker", "RequestDeny", "");
			} else {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	//调用系统程序启动应用程序信息管理程序
	public void OpenApplicationDetailsSettings() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", this.getPackageName(), null));
		startActivity(intent);
	}

	public int getSdk_Int() {
		return Build.VERSION.SDK_INT;
	}

	@Override
	protected void onStart() {
		super.onStart();

	}


}
