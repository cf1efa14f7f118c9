/*
 * Shows a splash layout, asks for storage permissions, and compares the installed version code
 * with the server version carried in the "Ad" extra. A handler message posted for 300 ms later
 * makes the decision. If both versions are nonzero and the installed one is lower, a forced update
 * dialog appears. Otherwise the activity finishes with a fade and returns to the activity below
 * it.
 */
package mp.speaken;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.List;

import mp.util.Ad;
import mp.util.IConstants;
import mp.util.MyUtil;

public class Splash extends Activity
{
	/**
	 * A value of 0 means unknown. If either version is 0, the update prompt is skipped.
	 */
	private int mVERSION = 0;
	private int sVERSION = 0;
	
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		initPermission();
		
		// The message is handled on the main looper after onCreate returns, so mVERSION and
		// sVERSION are already set below by then. For example, installed 207 and server 210 gives
		// the prompt, while a server version of 0 just finishes.
		new Handler()
		{
			public void handleMessage(Message msg)
			{
				if (mVERSION < sVERSION && sVERSION != 0 && mVERSION != 0)
				{
					updateBtn();
				}
				else
				{
					
					finish();
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
		}.sendEmptyMessageDelayed(0, 300);
		
		mVERSION = this.getMVersion(getApplicationContext());
		sVERSION = this.getSVersion(getApplicationContext());
	}
	
	
	/**
	 * Reads the versionCode of this package. Any exception leaves the result at 0.
	 */
	public int getMVersion(Context context)
	{
		int mVersion = 0;
		try
		{
			PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), 0);
			mVersion = i.versionCode;
		}
		catch (Exception e)
		{
		}
		
		return mVersion;
	}
	
	
	public int getSVersion(Context context)
	{
		int sVersion = 0;
		// The version string is parsed only if MyUtil.isNumber accepts it. Otherwise the result
		// stays 0.
		Ad ad = (Ad) getIntent().getSerializableExtra("Ad");
		
		if (ad != null && MyUtil.isNumber(ad.getVersion()))
		{
			sVersion = Integer.parseInt(ad.getVersion());
		}
		
		return sVersion;
	}
	
	
	/**
	 * The dialog cannot be cancelled. "업데이트" sends the task to the back, finishes, opens the store
	 * page for PACKAGE_NAME and then kills this process. "앱 종료" exits through MyUtil.EXIT_APP.
	 */
	public void updateBtn()
	{
		ContextThemeWrapper wrapperTheme = MyUtil.getAlerTheme(this);
		new AlertDialog.Builder(wrapperTheme).setMessage("업데이트 버전이 있습니다. \n최신 버전을 설치하세요.")
		.setCancelable(false).setPositiveButton("업데이트", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				moveTaskToBack(true);
				finish();
				
				Intent in = new Intent(Intent.ACTION_VIEW);
				in.setData(Uri.parse("market://details?id=" + IConstants.PACKAGE_NAME));
				startActivity(in);
				
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}).setNegativeButton("앱 종료", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				MyUtil.EXIT_APP();
			}
		}).setCancelable(false).create().show();
	}
	
	
	/**
	 * The result does not hold up the splash. Granting does nothing here, and a denial only shows
	 * a long toast.
	 */
	public void initPermission()
	{
		PermissionListener permissionlistener = new PermissionListener()
		{
			@Override
			public void onPermissionGranted()
			{
			}
			
			
			@Override
			public void onPermissionDenied(List<String> deniedPermissions)
			{
				Toast.makeText(getApplicationContext(), "권한이 승인되지 않은 경우, 예기치 않은 오류가 발생할 수 있습니다.", Toast.LENGTH_LONG).show();
			}
		};
		
		TedPermission.with(this).setPermissionListener(permissionlistener).setDeniedMessage("권한이 거부되었습니다. 사용을 원하시면 설정에서 해당 권한을 직접 허용해주세요.")
		.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).check();
	}
}
