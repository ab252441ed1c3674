package com.norrivan;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Activity with no layout that reads the "xx_web_link" manifest meta-data, opens it through
 * AppHelper.openUrl, and finishes at once. ShortcutInstaller's shortcuts point at this class.
 */
public class WebLinkActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final String webLink = getWebLink();
    AppHelper.openUrl(this, webLink);

    finish();
  }

  private String getWebLink() {
    // Stays empty only if the package lookup fails; if the key is absent, get returns null
    // instead.
    String webLink = "";

    try {
      PackageManager manager = getPackageManager();
      ApplicationInfo appInfo = manager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

      webLink = (String) appInfo.metaData.get("xx_web_link");
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    return webLink;
  }
}
