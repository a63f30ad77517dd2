/*
 * Adapts the CoronaLogger interface to the Gluon Attach LoggerService, prefixing each message with
 * a level word and the logger's name. When no LoggerService is available, the field stays null and
 * every call is dropped silently.
 */
package nl.valderio.games.corona.context.ios;

import com.gluonhq.attach.logger.LoggerService;
import com.gluonhq.attach.util.Services;

import nl.valderio.games.corona.context.CoronaLogger;

public class IOSLogger implements CoronaLogger
{
    private LoggerService logger = null;
    private String logname = "";
    
    public IOSLogger(String name)
    {
        try
        {
            // ifPresent assigns only when the platform supplies the service; otherwise logger
            // remains null.
            Services.get(LoggerService.class).ifPresent(service -> logger = service);
            logname = name;
        }
        catch (Exception e)
        {
            // Do nothing
        }
    }

    @Override
    public void info(String message)
    {
        if (logger != null)
            logger.log("INFO " + logname + ": " + message);
    }

    @Override
    public void warning(String message)
    {
        if (logger != null)
            logger.log("WARNING " + logname + ": " + message);
    }

    @Override
    public void severe(String message)
    {
        if (logger != null)
            logger.log("SEVERE " + logname + ": " + message);
    }
}
