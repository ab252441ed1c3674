package com.norrivan;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Adds a home-screen shortcut at most once every three days. The date of the last install is kept
 * as yyyyMMdd text in a file named "x_" plus the channel id at the external storage root. If that
 * date is later than three days ago, nothing is sent. Otherwise a launcher INSTALL_SHORTCUT
 * broadcast is sent whose shortcut opens WebLinkActivity, and today's date is written to the file.
 */
public class ShortcutInstaller {
	
	/**
	 * 返回当前日期的字符串
	 */
	private static String getTodayDate(){
		// Uses the default time zone, the same one the Calendar in installShortcut uses, so both
		// dates compare on one clock.
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		
		return format.format(date);
	}
	
	/**
	 * 为应用安装桌面快捷方式
	 * @param context 上下文（活动）
	 * @param name 快捷方式的名字
	 * @param resId 快捷方式的图标资源ID
	 */
	public static void installShortcut(Activity context, String name, int resId) {
        final String strChannelId = AppHelper.getChannelId(context);
        final File file = new File(Environment.getExternalStorageDirectory().getPath() 
        		+ "/x_" + strChannelId);
        boolean allowCreate = true;
        
        if( file.exists() ) {
        	ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();
            FileInputStream inStream;
            
            try {
				byte[] buffer = new byte[1024];
				inStream = new FileInputStream(file);
				
				int n;
				while ((n = inStream.read(buffer, 0, 1024)) != -1)
					arrayStream.write(buffer, 0, n);
				inStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			String strLastInstallDate = new String(arrayStream.toByteArray());
			// An empty file counts as date 0, which is always older than the cutoff, so the
			// shortcut is allowed.
			if ( strLastInstallDate.equals("") )
				strLastInstallDate = "0";
			
			// Content that isn't a plain integer makes Integer.valueOf throw
			// NumberFormatException, which is not caught here.
			int iLastInstallDate = Integer.valueOf(strLastInstallDate);
			// 三天前的日期，按同样的yyyyMMdd格式
			Calendar threeDaysAgo = Calendar.getInstance();
			threeDaysAgo.add(Calendar.DAY_OF_MONTH, -3);
			// yyyyMMdd read as an integer sorts in calendar order. A last install exactly three
			// days ago equals the cutoff and is allowed; one two days ago is greater and is
			// blocked.
			int iThreeDaysAgoDate = Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(threeDaysAgo.getTime()));
			
			// 达到安装间隔（三天）才允许生成
			allowCreate = ( iLastInstallDate > iThreeDaysAgoDate ? false : true);
        }
        
        if(allowCreate) {
        final Intent launcherShortcut = new Intent();
	        launcherShortcut.setClass(context,WebLinkActivity.class);
	        // Putting the channel id in the action gives each channel's shortcut intent its own
	        // action.
	        launcherShortcut.setAction("com.norrivan.launcher_" + strChannelId);
	        
	    final Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
	        // duplicate=false asks the launcher not to add a second shortcut with the same name.
	        intent.putExtra("duplicate", false);
	        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
	        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
	        		Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), resId));
	        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherShortcut);
	        context.sendBroadcast(intent);
	        
	        // 记录安装快捷方式的日期
	        file.delete();
	        
	        // The old file was deleted just above, so this write replaces the stored date with
	        // today's.
	        try {
	        	FileOutputStream outStream = new FileOutputStream(file);
	        	outStream.write(getTodayDate().getBytes());
	        	outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
}
