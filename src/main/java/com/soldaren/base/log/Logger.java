package com.soldaren.base.log;

import com.soldaren.common.log.DDLogger;

/**
 * Log helpers of the ringtone module: the name its classes use for DDLogger.
 */
public class Logger extends DDLogger {
}
