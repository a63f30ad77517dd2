/*
 * Stand-in for Gluon Attach's settings service (com.gluonhq.attach.settings), which no
 * registry serves: only the two members that CoronaContext calls.
 */
package com.gluonhq.attach.settings;

public interface SettingsService
{
  String retrieve(String key);

  void store(String key, String value);
}
