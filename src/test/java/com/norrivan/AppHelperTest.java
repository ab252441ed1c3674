package com.norrivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void channelIdIsTheManifestsSixDigits() {
        // The channel id comes back as six digits, zero-padded.
        assertEquals("000012", AppHelper.getChannelId(context));
    }

    @Test
    public void appLabelFallsBackToTheAppsLabelWithoutXxWebLabel() {
        // Removing xx_web_label from the manifest meta-data makes the app's own label the result.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.remove("xx_web_label");
        assertEquals("Chinese Han", AppHelper.getAppLabel(context));
    }

    @Test
    public void copyAssetsDropsTheXxdataFolderOnlyWhenDecodingNames() throws Exception {
        File apk = new File(context.getCacheDir(), "assets.zip");
        // The zip is added as an asset path, so its entries have to sit under assets/.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/xxdata/save/slot.sav"));
            zip.write("slot".getBytes());
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Context packed = new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        File target = new File(context.getFilesDir(), "out");
        // With true the leading xxdata folder is dropped and the file lands in save/. With false
        // the full xxdata/save/ path is kept.
        AppHelper.copyAssets(packed, "xxdata/save", target.getPath(), true);
        AppHelper.copyAssets(packed, "xxdata/save", target.getPath(), false);
        assertArrayEquals("slot".getBytes(), Files.readAllBytes(new File(target, "save/slot.sav").toPath()));
        assertArrayEquals("slot".getBytes(), Files.readAllBytes(new File(target, "xxdata/save/slot.sav").toPath()));

        // A missing asset still leaves an empty target directory: list() returns null only when
        // the directory does not exist.
        AppHelper.copyAssets(context, "no_such_asset", target.getPath() + "/none", false);
        assertArrayEquals(new String[0], new File(target, "none").list());
    }

    @Test
    public void readAssetBytesGivesNullForAnAssetOfPartWordsOrNone() throws Exception {
        // The asset's length is 3 more than a multiple of 4. readAssetBytes returns null for such
        // a length, as it does for a missing asset.
        assertEquals(3, context.getAssets().open("xx_copy").readAllBytes().length % 4);
        assertNull(AppHelper.readAssetBytes(context, "xx_copy"));
        assertNull(AppHelper.readAssetBytes(context, "no_such_asset"));
    }
}
