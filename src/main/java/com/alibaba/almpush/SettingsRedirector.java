/*
 * Opens the email settings screen with an EDIT intent on the settings URI built by EmailUris, then
 * finishes at once, so this activity is never shown.
 */
package com.alibaba.almpush;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.emailcommon.utility.EmailUris;

public class SettingsRedirector extends Activity
{
  @Override
  protected void onCreate(Bundle savedBundle)
  {
    super.onCreate(savedBundle);
    
    getIntent();
    Uri uri = EmailUris.getBuilder("settings").build();
    Intent accountIntent = new Intent("android.intent.action.EDIT", uri);
    // Hands any result the caller asked for on to the settings activity, since this activity
    // finishes right away.
    accountIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
    startActivity(accountIntent);
    finish();
  }
}
