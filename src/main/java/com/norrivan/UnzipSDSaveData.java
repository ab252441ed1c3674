package com.norrivan;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts the zip asset "xx_sddata" into the fixed folder "/mnt/sdcard". Only file entries are
 * written; directory entries are skipped because each file's parent folders are created as it is
 * written. CopyAssetsThread calls this before unpacking its own archive. An IOException, such as a
 * missing asset, is printed and stops the remaining entries.
 */
public class UnzipSDSaveData {

	public static void unzipData(Context context) {
		String zipfile = "xx_sddata";
		AssetManager asset = context.getAssets();

		try {
			String destinationPath = "/mnt/sdcard";
			InputStream mInputStream = asset.open(zipfile);
			ZipInputStream mZipInputStream = new ZipInputStream(mInputStream);

			byte buffer[] = new byte[2048];
			int length = 0;
			ZipEntry zipEntry = null;

			while ((zipEntry = mZipInputStream.getNextEntry()) != null) {
				String zipfiledir = destinationPath + "/" + zipEntry.getName();
				File d = new File(zipfiledir);

				if (zipEntry.isDirectory()) {
					continue;
				} else {
					// mkdirs makes the full entry path into folders, delete removes the last one,
					// and createNewFile puts the file there; a file already at that path is
					// deleted and recreated empty.
					d.mkdirs();
					if (d.exists())
						d.delete();
					Log.e("unzip_sd_save_data",d.toString());
					d.createNewFile();
					FileOutputStream mFileOutputStream = new FileOutputStream(d.toString());
					BufferedOutputStream mBufferedOutputStream = new BufferedOutputStream(mFileOutputStream);


					// read returns -1 at the end of the current entry, not of the whole zip, so
					// each file gets only its own entry's bytes.
					while ((length = mZipInputStream.read(buffer, 0, buffer.length)) != -1)
						mBufferedOutputStream.write(buffer, 0, length);

					mBufferedOutputStream.flush();
					mBufferedOutputStream.close();
				}
			}
			mZipInputStream.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

}
