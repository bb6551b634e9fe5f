// Stand-in for the Kingdee Cosmic platform: a log, handed on to java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void error(String message, Object... args) {
        logger.log(Level.SEVERE, message, args);
    }
}
