/*
 * Defines an unchecked exception that carries only a message string.
 */
package app.exception

class AppException(message: String): RuntimeException(message)
