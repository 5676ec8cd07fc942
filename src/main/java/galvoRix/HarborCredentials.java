/*
 * Holds a username, password, token and prefix index in public fields that the constructor sets
 * together and callers may change.
 */
package galvoRix;

public class HarborCredentials {

    public String Username;
    public String Password;
    public String bdToken;
    public int Prefix_Index = 0;

    public HarborCredentials(String username, String password, int prefix_Index, String bdToken) {
        this.Username = username;
        this.Password = password;
        this.bdToken = bdToken;
        this.Prefix_Index = prefix_Index;
    }
}
