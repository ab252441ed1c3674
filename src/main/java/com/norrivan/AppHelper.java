/*
 * Static helpers for an Android app: copying asset trees to disk, reading and decrypting an asset
 * into bytes, reading a channel id and a label from manifest meta-data, opening a URL, and debug
 * logging behind a static flag. copyAssets walks asset directories recursively and hands each
 * entry with no children to copyAssetFile, which writes its bytes under the target folder. When
 * decodeName is set, asset paths starting with "xxdata" lose that prefix and the separator after
 * it. Failures are printed or swallowed here rather than thrown to callers.
 */
package com.norrivan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用程序辅助类
 */
public class AppHelper {
	/**
	 * Read by logDebug; it stays false until setDebugEnabled(true) is called, so debug messages
	 * are dropped by default.
	 */
	private static boolean debugEnabled;
	
	/**
	 * 拷贝资产文件到
	 * @param context 上下文
	 * @param originName 资产名称
	 * @param target 目标文件夹
	 * @param decodeName 是否需要对名称进行解码（尊寻命名规则）
	 */
	public static void copyAssets(Context context, String originName, String target, boolean decodeName) {
		// 对文件夹进行格式化
		if (!target.endsWith("/"))
			target += "/";
		
		// 创建子文件夹
		File dir = new File(target);
		// The mkdirs result is ignored, so an already existing folder is fine.
		dir.mkdirs();
	
		AssetManager assets = context.getAssets();
		
		try {
			// AssetManager.list gives an empty array for a plain file, which sends the name to
			// copyAssetFile; a non-empty array means a directory whose children are copied one by
			// one.
			String strFileName[] = assets.list(originName);
			if (strFileName.length == 0) {
				copyAssetFile(context, originName, target, decodeName);
			} else {
				final String dataDirName = "xxdata";
				String dst;
				
				// Example: originName "xxdata/sub" with target "/d/" gives "/d/sub". indexOf is 0
				// because the name starts with the prefix, and the +1 skips the slash after it.
				if( decodeName && originName.startsWith(dataDirName) ) {
					int iStart = originName.indexOf(dataDirName);
					dst = target + originName.substring(iStart + dataDirName.length() + 1);
				}
				else {
					dst = target + originName;
				}
				
				File childDir = new File(dst);
				childDir.mkdirs();
				
				// Children are passed the original target, not dst; each call rebuilds its
				// destination from the full asset path, so the nesting on disk comes from the name
				// itself.
				for (int i = 0; i < strFileName.length; i++) {
					copyAssets(context, originName + "/" + strFileName[i], 
							target, decodeName);
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 输出调试信息到LOG
	 * @param msg 消息内容
	 */
	public static void logDebug(String msg) {
		// Messages go out at error level under the tag "xx.inject".
		if (debugEnabled)
			Log.e("xx.inject", msg);
	}
	
	/**
	 * 启用调试消息
	 * @param bValue 是否启用
	 */
	public static void setDebugEnabled(boolean bValue) {
		debugEnabled = bValue;
	}
	
	/**
	 * 读取资产文件
	 * @param context 上下文对象
	 * @param assetName 资产名称
	 */
	public static byte[] readAssetBytes(Context context, String assetName) {
		// Returns null when the asset can't be opened or the decryptor rejects the data.
		return readAssetDecrypted(context, assetName, true);
	}
    
    /**
     * 解密读取资产文件（总是解密）
     * @param context 上下文对象
     * @param assetName 资产名称
     */
    public static byte[] readAssetDecrypted(Context context, String assetName, boolean needDecrypted) {
        byte[] result = null;
        InputStream stream;
        
        try {
            // open throws IOException for a missing asset; that and any exception from decryption
            // are caught below, leaving result null.
            stream = context.getAssets().open(assetName);
            
            if (stream != null) {
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                int iReturned;

                while ((iReturned = stream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, iReturned);
                }
                stream.close();
                
                // XxteaDecryptor returns null unless the key is exactly 16 bytes, and this literal
                // has 16 ASCII characters.
                String strKey = "#%$*)&*M<><vance";
                // The asset's length must be a multiple of 4, or decrypt returns null.
                result = XxteaDecryptor.decrypt(outStream.toByteArray(),
                        outStream.toByteArray().length, strKey.getBytes());
            }
        } catch (Exception e) {
        }
        
        return result;
    }
	
	/**
	 * 获取渠道ID
	 * @param context 上下文对象
	 */
	public static String getChannelId(Context context) {
	    // Kept when the lookup fails; a missing "xx_channel_id" key makes getInt return 0, which
	    // also formats to "000000".
	    String result = "000000";
	    
	    try {
	        PackageManager manager = context.getPackageManager();
            ApplicationInfo appInfo = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            int channelId = appInfo.metaData.getInt("xx_channel_id");
            
            // Pads to six digits: 42 becomes "000042", while values above 999999 keep all their
            // digits.
            result = String.format("%06d", channelId);  // channel value formated by %06d
        } catch (Exception e) {
            e.printStackTrace();
        }
	    return result;
	}
	
	/**
	 * 用默认浏览器跳转到指定页面
	 * @param context Activity对象
	 * @param src 待跳转的页面地址
	 */
	public static void openUrl(Context context, String src) {
		// No FLAG_ACTIVITY_NEW_TASK is added, so context must be an Activity, as the doc says;
		// startActivity from a non-Activity context throws without that flag.
		final Uri uri = Uri.parse( src );
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		
		context.startActivity(intent);
	}
	
	/**
	 * 获取应用程序名称
	 * @param context 上下文
	 */
	public static String getAppLabel(Context context) {
		String result = null;
		ApplicationInfo appInfo = context.getApplicationInfo();
		
		try {
			// 如果在META-DATA中设置了显示名称
			result = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("xx_web_label");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The meta-data getString returns null when "xx_web_label" is absent, which falls through
		// to the manifest label resource.
		if (result == null) {
			// 如果没有在META-DATA中设置显示名称
			try {
				// labelRes is 0 when the label is not a resource; getString then throws and result
				// stays null.
				result = context.getResources().getString(appInfo.labelRes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	// Inner method
	//====================================================================
	
    /**
     * 拷贝资产文件
     * @param context 上下文
     * @param fileName 文件名称
     * @param target 目标文件夹
     * @param decodeName 是否需要对名称进行解码（尊寻命名规则）
     */
	private static void copyAssetFile(Context context, String fileName, String target, boolean decodeName) {
		// Destination names follow the same "xxdata" rule as copyAssets, so a file lands beside
		// the folders that copyAssets created for it.
		AssetManager assets = context.getAssets();
		
		try {
			InputStream stream  = assets.open(fileName);
			final String dataDirName = "xxdata";
			String dst = "";

			if (decodeName && fileName.startsWith(dataDirName)) {
				int iStart = fileName.indexOf(dataDirName);
				// 此处的”1“指的是目录名后面的第一个字符
				dst = target + fileName.substring(iStart + dataDirName.length() + 1);
			}
			else {
				dst = target + fileName;
			}
		
			// FileOutputStream overwrites any existing file but needs the parent folder to exist,
			// which copyAssets makes before it recurses.
			OutputStream outStream = new FileOutputStream(dst);
			byte[] buffer = new byte[1024];
			int iReturned;
			
			while ((iReturned = stream.read(buffer)) != -1) {
				outStream.write(buffer, 0, iReturned);
			}
			
			stream.close();
			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
