package com.norrivan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Lazily created singleton for a helper app bundled as an asset. extractAsset copies an asset into
 * the external storage root, or into the internal files folder when external storage is not
 * mounted, and returns that path. installApk extracts "xxzhushou.apk" and opens the system
 * installer on it. countStart counts app starts in shared preferences and tells
 * InjectActivity.onStartType whether to offer the helper (2) or go on (4).
 */
public class AssistantManager {
    private static AssistantManager instance = null;

    public static AssistantManager getInstance() {
        if (instance == null) {
            instance = new AssistantManager();
        }
        return instance;
    }
    
    public String extractAsset(Context context, String assetName) {
    	StringBuilder targetPath = new StringBuilder();
    	// Example: with external storage mounted, "xxzhushou.apk" ends up at "<external
    	// root>/xxzhushou.apk".
    	boolean bExternalSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    	if (bExternalSDCard) {
    		targetPath.append(Environment.getExternalStorageDirectory().getPath());
    	} else {
    		targetPath.append(context.getFilesDir().getPath());
    	}
    	if (targetPath.charAt(targetPath.length() - 1) != '/') {
    		targetPath.append("/");
    	}
    	targetPath.append(assetName);
    	
    	File toFile = new File(targetPath.toString());
    	// An old copy is deleted first so the file is always written fresh.
    	if (toFile.exists()) {
    		toFile.delete();
    	}
    	
    	// extract asset to the target path
		try {
			InputStream inputStream = context.getAssets().open(assetName);
			FileOutputStream fileOutputStream = new FileOutputStream(toFile);
			int i;
			byte buffer[] = new byte[1024];	
			while((i = inputStream.read(buffer)) != -1){
				fileOutputStream.write(buffer, 0, i);
			}
			inputStream.close();
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The path is returned even if copying failed, so callers must check that the file exists,
		// as installApk does.
		return targetPath.toString();
    }

    public void installApk(Context context) {
    	// it will copy assistant apk to external storage
    	String assistant = extractAsset(context, "xxzhushou.apk");
    	File target = new File(assistant);
    	if (target.exists()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // A file URI with the package-archive MIME type lets the system package installer
            // handle the view intent.
            intent.setDataAndType(Uri.fromFile(target), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    public boolean isAssistantInstalled(Context context) {
        // GET_UNINSTALLED_PACKAGES also lists packages that were removed but kept their data,
        // which count as installed here.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo p : packages) {
            if (p.packageName.equals("com.alnoVo")) {
                return true;
            }
        }
        return false;
    }

    public void countStart(Context context) {
        final int countFrequency = 3;
        SharedPreferences sharedPreferences = context.getSharedPreferences("xx_file", Context.MODE_PRIVATE);
        // The default of 1 makes the first start count 1. Trace: starts read 1, 2, 3, and on the
        // third, 3 % 3 == 0 offers the helper unless it is installed.
        int startCount = sharedPreferences.getInt("startCount", 1);
        AppHelper.logDebug("startCount = " + startCount);
        // 2: offer the assistant, 4: go straight on
        int type;
        if (startCount % countFrequency == 0) {
            type = isAssistantInstalled(context) ? 4 : 2;
        } else {
            type = 4;
        }
        InjectActivity.onStartType(type);
        // The incremented count is saved after onStartType runs; commit writes synchronously.
        sharedPreferences.edit().putInt("startCount", ++startCount).commit();
    }
}
