// TedPermission stand-in: checks the permissions that Android holds and asks for none.
package com.gun0912.tedpermission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class TedPermission
{
	private Context context;
	private PermissionListener listener;
	private String deniedMessage;
	private String[] permissions;
	
	
	private TedPermission(Context context)
	{
		this.context = context;
	}
	
	
	public static TedPermission with(Context context)
	{
		return new TedPermission(context);
	}
	
	
	public TedPermission setPermissionListener(PermissionListener listener)
	{
		this.listener = listener;
		return this;
	}
	
	
	public TedPermission setDeniedMessage(String deniedMessage)
	{
		this.deniedMessage = deniedMessage;
		return this;
	}
	
	
	public TedPermission setPermissions(String... permissions)
	{
		this.permissions = permissions;
		return this;
	}
	
	
	/**
	 * Only reads held permissions and never asks for any, unlike TedPermission, which requests
	 * missing ones before calling the listener.
	 */
	public void check()
	{
		List<String> denied = new ArrayList<String>();
		for (String permission : permissions)
		{
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
			{
				denied.add(permission);
			}
		}
		if (denied.isEmpty())
		{
			listener.onPermissionGranted();
			return;
		}
		new AlertDialog.Builder(context).setMessage(deniedMessage).setPositiveButton(android.R.string.ok, null).show();
		listener.onPermissionDenied(denied);
	}
}
