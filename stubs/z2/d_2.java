// Stand-in for the User Messaging Platform's consent request parameters (obfuscated z2.d_2), built by d_2.a_2.
package z2;

/** Consent request parameters. */
public class d_2 {
    private final boolean tagForUnderAgeOfConsent;

    private d_2(boolean tagForUnderAgeOfConsent) {
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    /** Builder: b sets the under-age-of-consent tag, a builds. */
    public static class a_2 {
        private boolean tagForUnderAgeOfConsent;

        public a_2 b(boolean tagForUnderAgeOfConsent) {
            this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
            return this;
        }

        public d_2 a() {
            return new d_2(tagForUnderAgeOfConsent);
        }
    }
}
