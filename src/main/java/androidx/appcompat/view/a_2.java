package androidx.appcompat.view;

/** String joining used by b_2's report parser (not an appcompat class). */
public final class a_2 {
    private a_2() {
    }

    public static String a(String first, String second) {
        return first + second;
    }
}
