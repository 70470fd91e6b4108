/*
 * Holds one user's id, username, authority URN and a PEM string, all fixed at construction.
 */
package be.zalbera.ilabt.jfed.fedmon.webapi.service.json;

public class User {
    private final String id;
    private final String username;
    private final String authorityUrn;
    private final String privateKeyAndCertPem;

    /**
     * Any value may be null; nothing is checked.
     */
    public User(String id, String username, String authorityUrn, String privateKeyAndCertPem) {
        this.id = id;
        this.username = username;
        this.authorityUrn = authorityUrn;
        this.privateKeyAndCertPem = privateKeyAndCertPem;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAuthorityUrn() {
        return authorityUrn;
    }

    public String getPrivateKeyAndCertPem() {
        return privateKeyAndCertPem;
    }
}
