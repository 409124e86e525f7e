/*
 * Wraps a uid and token pair.
 */
package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

public class SignOutModel implements Serializable {
    public TokenModel token;

    /**
     * A non-static inner class, so each TokenModel belongs to an enclosing SignOutModel instance.
     */
    public class TokenModel {
        public String uid;
        public String token;
    }
}
