/*
 * Logging options that name the API they belong to; the name may be null.
 */
package telemetry

class LoggingOptions(val api: String?)
