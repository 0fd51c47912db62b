package api2

/**
 * Carries the server's error text as the message.
 */
class ApiException(errorMessage: String?) : Exception(errorMessage)
