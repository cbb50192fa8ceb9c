// Stand-in for the User Messaging Platform's form error (obfuscated z2.e_2): an error code and a message.
package z2;

/** A consent error: a() is the code, b() the message. */
public class e_2 {
    private final int errorCode;
    private final String message;

    public e_2(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int a() {
        return errorCode;
    }

    public String b() {
        return message;
    }
}
