package zalraria.ORPC;

/**
 * A client's credential and verifier, sent in every call header. Both are AUTH_NONE until a
 * caller sets them.
 */
public class Auth
{
    public OpaAuth cred = new OpaAuth();
    public OpaAuth verf = new OpaAuth();

    public OpaAuth getCred()
    {
        return cred;
    }

    public OpaAuth getVerf()
    {
        return verf;
    }
}
