package com.lanratro.enums;

/**
 * Errors a device reports for a password or command frame, by its error code 0x01 to 0x05.
 * getErrorMessage gives the text shown to the user.
 */
public enum PasswordError {

	INVALID_PASSWORD( "Invalid password" ),							// 0x01
	INVALID_LEVEL( "Invalid password level" ),						// 0x02
	AUTHORIZATION_FAIL( "Authorization failed" ),					// 0x03
	INVALID_COMMAND( "Invalid command" ),							// 0x04
	INVALID_COMMAND_SQN_NUM( "Invalid command sequence number" ),	// 0x05

	;

	private final String errorMessage;


	private PasswordError( String errorMessage ) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

}
