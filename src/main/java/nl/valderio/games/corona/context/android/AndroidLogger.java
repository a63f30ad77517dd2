/*
 * Writes log messages to standard output, each line tagged with a fixed app prefix, the level and
 * the name given at construction.
 */
package nl.valderio.games.corona.context.android;

import nl.valderio.games.corona.context.CoronaLogger;

public class AndroidLogger implements CoronaLogger {
	   
	/**
	 * The default is always replaced by the constructor argument.
	 */
	private String mod_name = AndroidLogger.class.getSimpleName();
	

	public AndroidLogger(String name) {
		this.mod_name = name;
	}

	@Override
	public void info(String message) {
		System.out.println("VirusMaze "+"INFO|" + mod_name + ": " + message);
		
	}

	@Override
	public void warning(String message) {
		System.out.println("VirusMaze "+"WARNING|" + mod_name + ": " + message);		
	}

	@Override
	public void severe(String message) {
		System.out.println("VirusMaze "+"ERROR|" + mod_name + ": " + message);		
	}

}
