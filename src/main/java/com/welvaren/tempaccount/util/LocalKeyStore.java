/*
 * Keeps encrypted copies of a key in several files, in the app's files directory and under shared
 * external storage, and reads them back. Each file name comes from a hash of the device id, the
 * client id and a one-letter tag, so a different client id or device id points to different files.
 * Stored text is wrapped in random padding, with a leading digit that tells unwrapKey how much
 * trailing padding to drop. loadKey reads three copies and may rewrite all of them. findKey and
 * saveKeyFiles use the same three locations with reversed file names.
 */
package com.welvaren.tempaccount.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;

public class LocalKeyStore {
    private static String keyFileName = "sdklogin";
    private static int prefixLength = 7;
    private static int suffixLength = 7;
    private Context context = null;
    private DeviceInfo deviceInfo = null;

    public LocalKeyStore(Context context) {
        this.context = context;
        this.deviceInfo = DeviceInfo.getInstance(context);
    }

    // Reads the stored copies from all locations and decodes one of them.
    private String readKey(String gameKey, boolean autoSave) {
        String[] filePaths = getFilePaths();
        int fileCount = filePaths.length;
        String[] keyValues = new String[fileCount];
        int emptyCount = 0;
        for (int i = 0; i < filePaths.length; i++) {
            keyValues[i] = readFile(filePaths[i]);
            if (isEmpty(keyValues[i])) {
                emptyCount++;
            }
        }
        if (emptyCount == filePaths.length) {
            return null;
        }
        // allDistinct becomes false when either of the first two copies is empty or equals the
        // next copy. For example, copies A, A, B or "", A, A take the retry path below. Copies A,
        // B, C with the first two non-empty and no neighbours equal decode only the first copy.
        boolean allDistinct = true;
        int i2 = 0;
        while (true) {
            if (i2 >= fileCount - 1) {
                break;
            } else if (isEmpty(keyValues[i2]) || keyValues[i2].equalsIgnoreCase(keyValues[i2 + 1])) {
                allDistinct = false;
                break;
            } else {
                i2++;
            }
        }
        if (!allDistinct) {
            String result = null;
            // Tries each copy in order and keeps the first one that decodes to a valid value. If
            // none does, result is the last attempt. An empty copy decodes to the text "null",
            // which isEmpty treats as empty, so the method returns "".
            for (String str : keyValues) {
                result = decodeKey(str, gameKey);
                if (isValid(result)) {
                    break;
                }
            }
            if (isEmpty(result)) {
                return "";
            }
            if (autoSave) {
                // Re-encrypts the decoded value and writes it to all three files, bringing the
                // copies back into line.
                saveKey(result, gameKey);
            }
            return result;
        }
        return decodeKey(keyValues[0], gameKey);
    }

    private String encodeKey(String gameKey, String value) {
        return SignUtil.encrypt(gameKey, value);
    }

    private String reverseFileName(String path) {
        // Reverses only the last path segment, so "/a/b/xyz" becomes "/a/b/zyx". A path with no
        // slash gives pos 0 and is reversed whole.
        int pos = path.lastIndexOf("/") + 1;
        String name = path.substring(pos);
        StringBuffer buffer = new StringBuffer(name);
        String reversed = buffer.reverse().toString();
        return path.substring(0, pos) + reversed;
    }

    private String decodeKey(String gameKey, String value) {
        if (isEmpty(gameKey)) {
            // Concatenating null yields the four-character text "null" rather than a null
            // reference. Both isValid and isEmpty treat that text as empty.
            return "" + ((Object) null);
        }
        return "" + SignUtil.decrypt(gameKey, value);
    }

    private String decodeKeyValue(String value) {
        if (isEmpty(value)) {
            return null;
        }
        return SignUtil.decrypt(value, "htp");
    }

    private void writeFile(String path, String data) {
        try {
            // Only values that isValid accepts are wrapped; anything else is written as it is.
            // Every failure, including a null value or an unwritable path, is swallowed by the
            // empty catch.
            if (isValid(data)) {
                data = wrapKey(data);
            }
            File file = new File(path);
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(data.getBytes());
            outputStream.close();
        } catch (Exception e) {
        }
    }

    private String getPrimaryFilePath() {
        // Drops the first eight characters of the hash. The tags 1, s, 0 and l keep the four file
        // names apart.
        String fileName = SignUtil.hash(getDeviceId() + getGameKey() + "1").substring(8);
        return this.context.getFilesDir().toString() + "/" + fileName;
    }

    /**
     * Unlike isEmpty, this check treats whitespace-only text as valid.
     */
    private boolean isValid(String value) {
        return (value == null || value.length() <= 0 || value.equalsIgnoreCase("null")) ? false : true;
    }

    private String getSecondaryFilePath() {
        String fileName = SignUtil.hash(getDeviceId() + getGameKey() + "s").substring(8);
        return this.context.getFilesDir().toString() + "/" + fileName;
    }

    private boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0 || value.equalsIgnoreCase("null");
    }

    private String getExternalPath() {
        // Lives under a hidden directory on shared external storage, created on demand. Failures
        // there surface only as empty reads or skipped writes.
        String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.welvaren/files/";
        File dir = new File(storageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName = SignUtil.hash(getDeviceId() + getGameKey() + "0").substring(8);
        return storageDir + fileName;
    }

    // Surrounds the value with padding; the leading digit sets the length of the trailing padding.
    private String wrapKey(String text) {
        String prefix = SignUtil.padding(prefixLength);
        String suffix = prefix + text + SignUtil.padding(suffixLength);
        // The random generator is seeded from the clock, so two wraps in the same millisecond pick
        // the same digit.
        Random random = new Random(System.currentTimeMillis());
        int randomVal = random.nextInt(10);
        char digitChar = (char) (randomVal + 48);
        String header = digitChar + suffix;
        // Example: with digit 3, the stored text is "3", seven padding characters, the value,
        // seven more, then seven trailing characters (3*2+1). unwrapKey drops the leading digit
        // and those seven, then seven from each end.
        return header + SignUtil.padding((randomVal * 2) + 1);
    }

    private String getRingtonesPath() {
        // A third copy lives in the shared ringtones directory under a files subfolder, created on
        // demand.
        String ringtonesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getAbsolutePath() + "/files/";
        File dir = new File(ringtonesDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName = SignUtil.hash(getDeviceId() + getGameKey() + "l").substring(8);
        return ringtonesDir + fileName;
    }

    private String unwrapKey(String wrapped) {
        // Rejects text too short to hold both seven-character paddings.
        if (isEmpty(wrapped) || wrapped.length() < prefixLength + suffixLength) {
            return "";
        }
        char controlChar = wrapped.charAt(0);
        int controlValue = controlChar - '0';
        String content = wrapped.substring(1, wrapped.length() - ((controlValue * 2) + 1));
        return content.substring(prefixLength, content.length() - suffixLength);
    }

    private String readFile(String path) {
        String result = "";
        try {
            File file = new File(path);
            FileInputStream inputStream = new FileInputStream(file);
            // Reads as many bytes as available() reports, in one read call. Any error, including a
            // missing file, gives "".
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            result = "" + new String(buffer);
            // Only valid text is unwrapped, so a file containing "null" comes back unchanged.
            if (isValid(result)) {
                result = unwrapKey(result);
            }
        } catch (Exception ignored) {
            result = "";
        }
        return result;
    }

    private String[] getFilePaths() {
        String secondary = getSecondaryFilePath();
        String external = getExternalPath();
        String ringtones = getRingtonesPath();
        return new String[]{secondary, external, ringtones};
    }

    private String[] getReversedFilePaths() {
        String secondary = reverseFileName(getSecondaryFilePath());
        String external = reverseFileName(getExternalPath());
        String ringtones = reverseFileName(getRingtonesPath());
        return new String[]{secondary, external, ringtones};
    }

    public String getDeviceId() {
        // The did from DeviceInfo: the telephony id, or its fixed default when none was available.
        return this.deviceInfo.did;
    }

    void saveKeyFiles(String key) {
        String encoded = "" + key;
        // Encrypted with a fixed second argument and written to the reversed-name files, which
        // keeps them apart from saveKey's files.
        String encrypted = SignUtil.encrypt(encoded, ".");
        String[] reversedPaths = getReversedFilePaths();
        for (String path : reversedPaths) {
            writeFile(path, encrypted);
        }
    }

    public void saveKey(String value, String gameKey) {
        String encoded = encodeKey(value, gameKey);
        String[] filePaths = getFilePaths();
        for (String path : filePaths) {
            writeFile(path, encoded);
        }
    }

    public String getGameKey() {
        // Returns DeviceInfo.clientId, not gameKey. Before applyClientKeys runs it is empty, so
        // the file names differ from those used afterwards.
        return DeviceInfo.clientId;
    }

    public String loadKey(String gameKey) {
        return readKey(gameKey, true);
    }

    public String findKey() {
        String[] paths = getReversedFilePaths();
        // Returns the first reversed-name copy that decrypts to a valid value and rewrites it to
        // all three reversed files. Returns null when no copy does.
        for (int i = 0; i < paths.length; i++) {
            String key = readFile(paths[i]);
            if (isValid(key)) {
                key = SignUtil.decrypt(key, ".");
            }
            // This second check also rejects copies whose decrypted text is empty or "null".
            if (isValid(key)) {
                saveKeyFiles(key);
                return key;
            }
        }
        return null;
    }

    public String readLocalKey() {
        // Reads only the primary file, which nothing in this class writes. Valid contents are
        // decrypted with decodeKeyValue.
        String data = readFile(getPrimaryFilePath());
        if (isValid(data)) {
            data = decodeKeyValue(data);
        }
        return data;
    }
}
