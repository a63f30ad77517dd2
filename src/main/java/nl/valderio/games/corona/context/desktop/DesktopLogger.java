/*
 * Adapts CoronaLogger to java.util.logging: each instance wraps one named Logger and forwards
 * info, warning and severe messages at the matching level.
 */
package nl.valderio.games.corona.context.desktop;

import java.util.logging.Logger;

import nl.valderio.games.corona.context.CoronaLogger;

public class DesktopLogger implements CoronaLogger {

	private final Logger logger;

	public DesktopLogger(String name) {
		// The shared "VirusMaze." prefix makes every game logger a child of one parent, whose
		// level and handlers then apply to them all.
		logger = Logger.getLogger("VirusMaze." + name);
	}

	@Override
	public void info(String message) {
		logger.info(message);
	}

	@Override
	public void warning(String message) {
		logger.warning(message);
	}

	@Override
	public void severe(String message) {
		logger.severe(message);
	}

}
