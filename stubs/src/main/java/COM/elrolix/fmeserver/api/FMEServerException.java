// Stand-in for FME Server's API, which is not rebuilt here: see README, "stubs/".
package COM.elrolix.fmeserver.api;

public class FMEServerException extends Exception {

	public FMEServerException() {
		super();
	}

	public FMEServerException(String message) {
		super(message);
	}

	public FMEServerException(Throwable cause) {
		super(cause);
	}
}
