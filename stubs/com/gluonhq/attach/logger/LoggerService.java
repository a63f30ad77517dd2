/*
 * Stand-in for the phone's own log service, used only by context/ios: an interface with
 * just the member IOSLogger calls. The desktop has no implementation; it logs through DesktopLogger.
 */
package com.gluonhq.attach.logger;

public interface LoggerService
{
  void log(String message);
}
