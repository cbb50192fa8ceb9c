// Stand-in for the push SDK's continuation result (obfuscated l3.b_2): a success flag and data.
package l3;

/** A continuation's result: b() is the success flag, a() the data. */
public class b_2 {
    private final boolean success;
    private final Object data;

    public b_2(boolean success, Object data) {
        this.success = success;
        this.data = data;
    }

    public boolean b() {
        return success;
    }

    public Object a() {
        return data;
    }
}
