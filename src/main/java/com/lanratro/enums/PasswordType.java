/*
 * Maps each password group constant to a fixed password string, which both getPassword and
 * toString return unchanged.
 */
package com.lanratro.enums;

public enum PasswordType {

	PWD_GROUP_DEFAULT( "ins!gm@?" ),		// Default password
	PWD_GROUP_ZERO( "abc@1234" ),
	PWD_GROUP_ONE( "bcd@2345" ),
	PWD_GROUP_TWO( "cde@3456" ),
	PWD_GROUP_THREE( "def@4567" ),
	PWD_GROUP_FOUR( "efg@5678" ),

	;

	private final String password;


	private PasswordType( String password ) {
		this.password = password;
	}


	@Override
	public String toString() {
		return password;
	}

	public String getPassword() {
		return password;
	}

}
