package com.norrivan;

import android.content.SharedPreferences;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Startup copy work run off the main thread. It copies the "xx_copy" asset into the app's data
 * folder (parent of the files folder) and runs UnzipSDSaveData. It then reads the copied file as a
 * zip, writes each file entry under that same folder, and deletes the archive. Success is stored
 * as "copied" in the given preferences, and message 1 is always posted to InjectActivity.handler
 * afterwards.
 */
class CopyAssetsThread extends Thread {

    final InjectActivity activity;
    private final SharedPreferences preferences;

    CopyAssetsThread(InjectActivity _activity, SharedPreferences _preferences) {
        activity = _activity;
        preferences = _preferences;
    }

	@Override
	public void run() {
        String folder = activity.getFilesDir().getParent();
		boolean copied = false;
		try {
            // decodeName is false, so the asset keeps its name and lands at folder + "/xx_copy",
            // the path checked below.
            AppHelper.copyAssets(activity, "xx_copy", folder, false);
            UnzipSDSaveData.unzipData(activity);
			File file = new File(folder + "/" + "xx_copy");
			if (file.exists()) {
				BufferedInputStream bInputStream = new BufferedInputStream(new FileInputStream(file));
				ZipInputStream inZip = new ZipInputStream(bInputStream);
				byte buffer[] = new byte[2048];
				ZipEntry zipEntry;

				while ((zipEntry = inZip.getNextEntry()) != null) {
					String zipfiledir = folder + "/" + zipEntry.getName();
					File d = new File(zipfiledir);

					if (zipEntry.isDirectory()) {
						continue;
					} else {
						// mkdirs turns the whole entry path into folders, delete removes only the
						// last one, and createNewFile puts the file in its place. This leaves the
						// parent folders ready and replaces any file already there.
						d.mkdirs();
						if (d.exists())
							d.delete();
                        AppHelper.logDebug(d.toString());
						d.createNewFile();
						FileOutputStream fileOut = new FileOutputStream(d.toString());
						BufferedOutputStream bOutputStream = new BufferedOutputStream(fileOut);
						int length;
						while ((length = inZip.read(buffer, 0, buffer.length)) != -1)
							bOutputStream.write(buffer, 0, length);
						bOutputStream.flush();
						bOutputStream.close();
					}
				}
                // Reached only if every entry was read and written without an exception.
                copied = true;
				inZip.close();
                file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after failures too, storing false, so the handler message is always sent.
		preferences.edit().putBoolean("copied",copied).commit();
		InjectActivity.handler.sendEmptyMessage(1);
	}
}
