/*
 * Stand-in for Gluon Attach's desktop settings service: the class that Services.get
 * looks up on the desktop. Keeps the settings in java.util.prefs, so they survive a restart.
 */
package com.gluonhq.attach.settings.impl;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import com.gluonhq.attach.settings.SettingsService;

public class DesktopSettingsService implements SettingsService
{
  private final Preferences prefs = Preferences.userNodeForPackage(SettingsService.class);

  @Override
  public String retrieve(String key)
  { return prefs.get(key, null); }

  @Override
  public void store(String key, String value)
  {
    if (value == null)
      prefs.remove(key);
    else
      prefs.put(key, value);

    try { prefs.flush(); }
    catch (BackingStoreException e) { throw new IllegalStateException(e); }
  }
}
