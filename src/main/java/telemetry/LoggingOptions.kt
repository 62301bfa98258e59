package telemetry

class LoggingOptions(val api: String?) {
    companion object {
        @JvmField
        val DEFAULT = LoggingOptions(null)
    }
}
