/*
 * Encrypts and decrypts byte arrays with the RC4 stream cipher under a fixed built-in key. crypt
 * builds a fresh key state on every call and XORs the keystream into the input array in place.
 * Because each call starts from the same state, applying crypt twice returns the original bytes.
 */
package cn.m4399.operate;

public class Rc4Utils {

    /**
     * Permutation s of 0..255 plus the two stream indices i and j.
     */
    private static class Rc4State {
        public Rc4State() {
            s = new int[256];
        }

        public int[] s;
        public int i;
        public int j;
    }

    public static byte[] crypt(byte[] in) {
        if (null == in) {
            return null;
        }
        Rc4State rc4State = createKeyState("QrMgt8GGYI6T52ZY5AnhtxkLzb8egpFn3j5JELI8H6wtACbUnZ5cc3aYTsTRbmkAkRJeYbtx92LPBWm7nBO9UIl7y5i5MQNmUZNf5QENurR5tGyo7yJ2G0MBjWvy6iAtlAbacKP0SwOUeUWx5dsBdyhxa7Id1APtybSdDgicBDuNjI0mlZFUzZSS9dmN8lBD0WTVOMz0pRZbR3cysomRXOO1ghqjJdTcyDIxzpNAEszN8RMGjrzyU7Hjbmwi6YNK");
        if (null == rc4State) {
            return null;
        }
        return applyKeystream(in, rc4State);
    }

    private static Rc4State createKeyState(String key) {
        if (null == key) {
            return null;
        }
        int temp;
        Rc4State rc4State = new Rc4State();
        for (int i = 0; i < 256; i++) {
            rc4State.s[i] = i;
        }
        rc4State.j = 0;
        rc4State.i = 0;
        int j = 0;
        int k = 0;
        for (int i = 0; i < 256; i++) {
            try {
                // Key-scheduling step: each key character's value is added mod 256. Because k
                // wraps to the key start, a key longer than 256 characters only uses its first
                // 256.
                j = (j + rc4State.s[i] + key.charAt(k)) % 256;
                temp = rc4State.s[i];
                rc4State.s[i] = rc4State.s[j];
                rc4State.s[j] = temp;
                k++;
                k %= key.length();
            } catch (Exception e) {
                return null;
            }
        }
        return rc4State;
    }

    private static byte[] applyKeystream(byte[] in, Rc4State state) {
        if (null == in || null == state) {
            return null;
        }
        int temp;
        int i = state.i;
        int j = state.j;
        for (int k = 0; k < in.length; k++) {
            // Each byte advances i, swaps s[i] and s[j], and XORs with s[(s[i] + s[j]) % 256].
            // Since x ^ k ^ k == x, the same call also decrypts.
            i++;
            i %= 256;
            j = (state.s[i] + j) % 256;
            temp = state.s[i];
            state.s[i] = state.s[j];
            state.s[j] = temp;
            temp = (state.s[i] + state.s[j]) % 256;
            // Overwrites the caller's array; the returned array is the same object as in.
            in[k] = (byte) (in[k] ^ state.s[temp]);
        }
        // Saved so a further call on this state would continue the stream, though crypt never
        // reuses a state.
        state.i = i;
        state.j = j;
        return in;
    }
}
