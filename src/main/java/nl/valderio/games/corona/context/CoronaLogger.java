/*
 * Three-level logging interface that classes obtain through CoronaUtil.getLogger.
 */
package nl.valderio.games.corona.context;

public interface CoronaLogger
{
  void info    (final String message);
  void warning (final String message);
  void severe  (final String message);
}
