/*
 * Mirrors a SharedPreferences file into an ExternalStore kept in a directory on external storage,
 * so values live in two places. The constructor decides which copy wins by comparing the "t"
 * timestamps, or the "t2" timestamps in dual mode, and copies that side over the other. It then
 * stamps the same "t2" on both unless they already agree. putString and remove stage changes in
 * editors that prepareEditors creates lazily; nothing is saved until commit, which also refreshes
 * both stores and opens the external one if it was missing. Reads prefer the internal value and
 * fall back to the external one.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.Map;

public class DualPreferences {

    /**
     * Key holding the last commit time. commit writes it only when dualTimestamp is false, and
     * putString and remove reject it so callers cannot overwrite it.
     */
    private static final String TIME_LABEL = "t";
    /**
     * Key compared in dual mode and stamped by the constructor; putString and remove do not block
     * it.
     */
    private static final String TIME_LABEL2 = "t2";

    private String prefName = "";

    private String storageDir = "";

    private boolean mirrorEnabled = false;
    /**
     * Set once in the constructor from the storage state. Only externalWritable is read again
     * later, in prepareEditors.
     */
    private boolean externalReadable = false, externalWritable = false;
    private SharedPreferences prefs = null;
    private ExternalStore externalCache = null;
    /**
     * Created by prepareEditors and never reset, so edits pile up across calls until commit writes
     * them.
     */
    private SharedPreferences.Editor editor = null;
    /**
     * Created only when storage was writable at construction and the external store is open.
     */
    private ExternalStore.ExternalEditor eEditor = null;
    private Context context = null;
    private ExternalDirectory storageHandler = null;
    // If true, the "t2" timestamps decide the sync direction instead of "t".
    private boolean dualTimestamp = false;

    /**
     * Instantiates a new dual preferences.
     *
     * @param context       the context
     * @param storeName     the store name
     * @param prefName      the pref name
     * @param enableDual    the enable dual
     * @param dualTimestamp if true, use dual timestamp instead timestamp.
     */
    public DualPreferences(Context context, String storeName, String prefName, boolean enableDual, boolean dualTimestamp) {
        this.mirrorEnabled = enableDual;
        this.dualTimestamp = dualTimestamp;
        this.prefName = prefName;
        this.storageDir = storeName;
        this.context = context;

        // Both start at 0, so without a context or an external store the stamping step below
        // treats them as empty.
        long iTime = 0, eTime = 0;
        if (context != null) {
            prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            // get update date
            iTime = prefs.getLong(TIME_LABEL, 0);
        }

        // Can read external storage ?
        String sdCardState = null;
        // Any error reading the state leaves it null, which counts as no external storage.
        try {
            sdCardState = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!StringUtils.isNullOrEmpty(sdCardState)) {
            if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                externalWritable = externalReadable = true;
            } else if (sdCardState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                externalReadable = true;
                externalWritable = false;
            } else {
                // Something else is wrong.
                externalReadable = externalWritable = false;
            }
        } else {
            externalReadable = externalWritable = false;
        }

        // The external copy is opened only when storage is readable, a context exists and the
        // directory name is non-empty.
        if ((externalReadable || externalWritable) && context != null && !StringUtils.isNullOrEmpty(storeName)) {
            this.storageHandler = openExternalStore(storeName);
            if (null != this.storageHandler) {
                try {
                    externalCache = this.storageHandler.open(prefName, Context.MODE_PRIVATE);
                    // get update date
                    eTime = externalCache.getLong(TIME_LABEL, 0);

                    // In single mode the newer "t" wins, and a tie pushes internal outward. For
                    // example, iTime 200 and eTime 100 copies internal over external. After each
                    // copy the target is reopened so the cached object sees the new contents.
                    if (!dualTimestamp) {
                        // Use internal module update flow
                        if (iTime > eTime) {
                            // Current is new, export to external.
                            copyToExternal(prefs, externalCache);
                            // Refresh cache pref
                            externalCache = this.storageHandler.open(prefName, Context.MODE_PRIVATE);
                        } else if (iTime < eTime) {
                            // External is new, update from external.
                            copyToPrefs(externalCache, prefs);
                            // Refresh cache pref
                            prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                        } else if (iTime == eTime) {
                            // export current to external
                            copyToExternal(prefs, externalCache);
                            // Refresh cache pref
                            externalCache = this.storageHandler.open(prefName, Context.MODE_PRIVATE);
                        }
                    } else {
                        // dual timestamp approach
                        iTime = prefs.getLong(TIME_LABEL2, 0);
                        // iTime and eTime now hold the "t2" values, and the stamping step after
                        // this block uses them.
                        eTime = externalCache.getLong(TIME_LABEL2, 0);

                        // When both "t2" stamps are non-zero, the side with the smaller stamp is
                        // copied over the other: internal 100 against external 200 pushes internal
                        // outward. A zero stamp counts as empty, so the non-zero side is copied
                        // over it. Two zero stamps fall into the tie branch and export internal.
                        if (iTime < eTime && iTime > 0) {
                            // Current is old, export current to external
                            copyToExternal(prefs, externalCache);
                            // Refresh cache pref
                            externalCache = this.storageHandler.open(prefName, Context.MODE_PRIVATE);
                        } else if (iTime > eTime && eTime > 0) {
                            // External is old, update last one from external
                            copyToPrefs(externalCache, prefs);
                            // Refresh cache pref
                            prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                        } else if (iTime == 0 && eTime > 0) {
                            // internal is empty..., try to get data from external storage
                            copyToPrefs(externalCache, prefs);
                            // Refresh cache pref
                            prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                        } else if (eTime == 0 && iTime > 0) {
                            // external is empty..., write internal data to external
                            copyToExternal(prefs, externalCache);
                            // Refresh cache pref
                            externalCache = this.storageHandler.open(prefName, Context.MODE_PRIVATE);
                        } else if (iTime == eTime) {
                            // export current to external
                            copyToExternal(prefs, externalCache);
                            // Refresh cache pref
                            externalCache = this.storageHandler.open(prefName, Context.MODE_PRIVATE);
                        }
                    }

                } catch (Exception e) {
                    // keep whatever was loaded so far
                }
            }
        }

        // Stamp "t2" unless both stores already carry the same non-zero time
        if ((iTime == eTime) && (!(iTime == 0 && eTime == 0))) {
            return;
        }

        // The same currTime goes to both stores, so their "t2" values match afterward. In single
        // mode this runs whenever the "t" times differ or both are zero; in dual mode, only when
        // both "t2" stamps are zero.
        long currTime = System.currentTimeMillis();
        // If automatic timestamp disabled, control update manually
        if (!dualTimestamp || (dualTimestamp && iTime == 0 && eTime == 0)) {
            // Do commit, sync timestamp
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(TIME_LABEL2, currTime);
                editor.commit();
            }
            try {
                if (externalCache != null) {
                    ExternalStore.ExternalEditor eedit = externalCache.edit();
                    eedit.putLong(TIME_LABEL2, currTime);
                    eedit.commit();
                }
            } catch (Exception e) {
                // An external write failure ends the constructor quietly, after the internal stamp
                // is already committed.
                return;
            }
        }
    }

    /**
     * Also stores the handler in the field as a side effect, before the caller assigns the
     * returned value.
     */
    private ExternalDirectory openExternalStore(String storageDir) {
        File storeDir = this.getExternalDir(storageDir);
        if (storeDir != null) {
            storageHandler = new ExternalDirectory(storeDir.getAbsolutePath());
            return storageHandler;
        }
        return null;
    }

    // Get external storage dir
    private File getExternalDir(String dirName) {
        // Creates the directory when it is absent; the mkdirs result is not checked, and the path
        // is returned either way.
        File sdDir = Environment.getExternalStorageDirectory();
        if (sdDir == null) {
            return null;
        }
        File dir = new File(String.format("%s%s%s", sdDir.getAbsolutePath(), File.separator, dirName));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Commit changes to SharedPreferences and ExternalStore
     *
     * @return true if the commit succeeded
     */
    public boolean commit() {
        // Stays true when nothing was staged, because only a failed commit of an editor can turn
        // it false.
        boolean ok = true;

        // Set saving timestamp
        long currTime = System.currentTimeMillis();
        if (editor != null) {
            // using automatic timestamp utility?
            if (!dualTimestamp && prefs != null) {
                // The "t" stamp is added to the staged edits, so it is saved in the same commit as
                // them; in dual mode commit never writes "t".
                editor.putLong(TIME_LABEL, currTime);
            }
            // do commit
            ok = editor.commit();
        }

        if (prefs != null && context != null) {
            // Fetches the SharedPreferences object again after the internal commit.
            prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }

        String sdCardState = null;
        try {
            sdCardState = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (StringUtils.isNullOrEmpty(sdCardState)) {
            // Without a storage state, only the internal result is returned and the external store
            // is left as it is.
            return ok;
        }

        if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
            // When no external store was open, eEditor is also null, since it needs externalCache.
            // The store is opened now and overwritten from the internal prefs, which already hold
            // the edits just committed. The new eEditor starts empty.
            if (externalCache == null) {
                // try again
                this.storageHandler = openExternalStore(this.storageDir);
                if (this.storageHandler != null) {
                    externalCache = this.storageHandler.open(prefName, Context.MODE_PRIVATE);
                    // Sync the freshly opened external store with the internal one
                    copyToExternal(prefs, externalCache);
                    eEditor = externalCache.edit();
                }
            } else {
                // With an open store, the staged external edits are committed, and a failure makes
                // the overall result false.
                if (eEditor != null && !eEditor.commit()) {
                    ok = false;
                }
            }
        }

        // Reload the external store
        if ((sdCardState.equals(Environment.MEDIA_MOUNTED) ||
                sdCardState.equals(Environment.MEDIA_MOUNTED_READ_ONLY) &&
                        externalCache != null)) {
            // Reopening lets later reads see what was just written; errors are ignored and the old
            // object is kept.
            try {
                if (storageHandler != null) {
                    externalCache = this.storageHandler.open(prefName, Context.MODE_PRIVATE);
                }
            } catch (Exception e) {
            }
        }

        return ok;
    }

    /**
     * Removes the given key
     *
     * @param key the key
     */
    public void remove(String key) {
        // Null or empty keys and "t" are ignored; the removal is saved only by commit.
        if (StringUtils.isNullOrEmpty(key) || key.equals(TIME_LABEL)) {
            return;
        }

        // May run commit as a side effect when the external store reports it is invalid.
        prepareEditors();

        if (editor != null) {
            editor.remove(key);
        }

        if (eEditor != null) {
            eEditor.remove(key);
        }
    }

    /**
     * Copy file preferences.
     *
     * @param prefsSource the prefs source
     * @param fp          the ExternalStore object bind to external storage
     */
    private void copyToExternal(SharedPreferences prefsSource, ExternalStore fp) {
        // Replaces all external contents with the source. clear runs first, so keys missing from
        // the source disappear. Only String, Integer, Long, Float and Boolean values are copied;
        // values of any other type are dropped.
        if (prefsSource == null || fp == null) {
            return;
        }

        ExternalStore.ExternalEditor eEdit = fp.edit();
        if (eEdit != null) {
            eEdit.clear();
            // Copy to external settings
            for (Map.Entry<String, ?> entry : prefsSource.getAll().entrySet()) {
                // Extract data
                String key = entry.getKey();
                Object value = entry.getValue();
                // Get entry value, then copy data to file
                if (value instanceof String) {
                    eEdit.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    eEdit.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    eEdit.putLong(key, (Long) value);
                } else if (value instanceof Float) {
                    eEdit.putFloat(key, (Float) value);
                } else if (value instanceof Boolean) {
                    eEdit.putBoolean(key, (Boolean) value);
                }
            }

            // Do commit, update external storage
            eEdit.commit();
        }
    }

    // Check validity of ExternalStore objects
    private boolean checkValidity() {
        // When the store reports it is invalid, commit() runs, which commits staged external edits
        // and reopens the store, but the earlier false is still returned. Returns false when no
        // external store is open.
        if (externalCache != null) {
            boolean isValid = externalCache.isValid();
            if (!isValid) {
                // re-create external storage
                commit();
            }
            return isValid;
        }
        return false;
    }

    // Copy file data to preferences settings.
    private void copyToPrefs(ExternalStore fp, SharedPreferences prefsSource) {
        // Same clear-then-copy behavior and type filter as copyToExternal, in the other direction.
        if (fp == null || prefsSource == null) {
            return;
        }

        SharedPreferences.Editor prefsEdit = prefsSource.edit();
        if (prefsEdit != null) {
            prefsEdit.clear();
            // Load settings
            for (Map.Entry<String, ?> entry : fp.getAll().entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value instanceof String) {
                    prefsEdit.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    prefsEdit.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    prefsEdit.putLong(key, (Long) value);
                } else if (value instanceof Float) {
                    prefsEdit.putFloat(key, (Float) value);
                } else if (value instanceof Boolean) {
                    prefsEdit.putBoolean(key, (Boolean) value);
                }
            }

            // Commit to preference
            prefsEdit.commit();
        }
    }

    // Prepare for write operation
    private void prepareEditors() {
        if (this.editor == null && prefs != null) {
            this.editor = prefs.edit();
        }

        // Relies on writability as detected in the constructor, not on a fresh check of the
        // storage state.
        if (externalWritable && this.eEditor == null && externalCache != null) {
            this.eEditor = externalCache.edit();
        }

        // Runs after the editors exist, so a commit triggered by an invalid store saves whatever
        // edits are already staged.
        this.checkValidity();
    }

    /**
     * Gets the string.
     *
     * @param key the key
     * @return the string
     */
    public String getString(String key) {
        // An empty or missing internal value falls through to the external store, so an empty
        // internal string never hides a non-empty external one. Returns "" when neither store has
        // the key.
        checkValidity();

        if (prefs != null) {
            String value = prefs.getString(key, "");
            if (!StringUtils.isNullOrEmpty(value)) {
                return value;
            }
        }

        if (externalCache != null) {
            return externalCache.getString(key, "");
        }

        return "";
    }

    /**
     * Put string.
     *
     * @param key   the key
     * @param value the value
     */
    public void putString(String key, String value) {
        // Writes go to both editors but are not saved until commit. Null or empty keys and "t" are
        // rejected.
        if (StringUtils.isNullOrEmpty(key) || key.equals(TIME_LABEL)) {
            return;
        }

        prepareEditors();

        if (editor != null) {
            editor.putString(key, value);
        }

        if (eEditor != null) {
            eEditor.putString(key, value);
        }
    }

}
