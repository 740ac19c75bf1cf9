package COM.elrolix.installer;

/**
 * Package-private checked exception, built from either a message or a cause.
 */
class InstallerException extends Exception {

    /**
     *
     * @param message the exception message
     */
    InstallerException(String message) {
        super(message);
    }

    /**
     *
     * @param cause the exception cause
     */
    InstallerException(Throwable cause) {
        super(cause);
    }
}
