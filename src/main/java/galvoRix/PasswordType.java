/*
 * Enumerates password groups, each bound to one fixed string that both toString and getPassword
 * return.
 */
package galvoRix;

public enum PasswordType {
    PWD_GROUP_DEFAULT("<PASSWORD_GROUP_DEFAULT>"),
    PWD_GROUP_ZERO("<PASSWORD_GROUP_ZERO>"),
    PWD_GROUP_ONE("<PASSWORD_GROUP_ONE>"),
    PWD_GROUP_TWO("<PASSWORD_GROUP_TWO>"),
    PWD_GROUP_THREE("<PASSWORD_GROUP_THREE>"),
    PWD_GROUP_FOUR("<PASSWORD_GROUP_FOUR>"),
    ;

    /**
     * Set once by the constructor and never changed afterwards.
     */
    private final String password;

    PasswordType(String p) {
        password = p;
    }

    @Override
    public String toString(){
        return password;
    }

    public String getPassword(){
        return password;
    }
}
