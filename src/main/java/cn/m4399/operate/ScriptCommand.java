/*
 * Turns the ';'-separated "name" string of a JSON object into commands whose type CommandType.of
 * recognizes. It also pulls each command's arguments from inside its parentheses. A "tid" command
 * with three arguments stores the tid and key in TidInfo and saves them with the device's
 * subscriber id and device id in TidDatabase.
 */
package cn.m4399.operate;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ScriptCommand {

    private String name;
    public CommandType type;

    public String[] args;

    private ScriptCommand(String name) {
        this.name = name;
    }

    private ScriptCommand(String name, CommandType type) {
        this.name = name;
        this.type = type;
    }

    private String getName() {
        return name;
    }

    private CommandType getType() {
        return type;
    }

    private String[] getArgs() {
        return args;
    }

    private static String[] splitArgs(String str) {
        // A null or empty string gives null, not an empty array.
        return !TextUtils.isEmpty(str) ? str.split(";") : null;
    }

    // 解析括号内以逗号分隔的参数，去掉引号
    private static String[] parseArgs(String str) {
        List<String> args = new ArrayList<String>();
        // 40 and 41 are the char codes of '(' and ')'. The outermost pair is used.
        int indexL = str.indexOf(40);
        int indexR = str.lastIndexOf(41);
        if ((indexL != -1) && (indexR != -1) && indexR > indexL) {
            String parts[] = str.substring(indexL + 1, indexR).split(",");
            if (parts != null) {
                for (int j = 0; j < parts.length; j++) {
                    // Only truly empty parts are skipped. A part of spaces passes this test and is
                    // added as "" after trim.
                    if (TextUtils.isEmpty(parts[j])) {
                        continue;
                    }
                    args.add(parts[j].trim().replaceAll("'", "").replaceAll("\"", ""));
                }
            }
            return args.toArray(new String[0]);
        }
        return null;
    }

    public static List<ScriptCommand> parse(JSONObject object) {
        List<ScriptCommand> commands = new ArrayList<ScriptCommand>();
        // Null input or a missing or empty name yields an empty list, never null.
        if (object == null) {
            return commands;
        }
        String sl = object.optString("name", "");
        String parts[] = null;
        if (!TextUtils.isEmpty(sl)) {
            parts = splitArgs(sl);
        }
        if (parts == null) {
            return commands;
        }

        for (int i = 0; i < parts.length; i++) {
            CommandType type = CommandType.of(parts[i]);
            // Segments that CommandType.of maps to None are dropped without notice.
            if (type != CommandType.None) {
                ScriptCommand cmd = new ScriptCommand(parts[i], type);
                cmd.args = parseArgs(parts[i]);
                commands.add(cmd);
            }
        }
        return commands;
    }

    private static void execute(ScriptCommand command) {
        // args comes from parseArgs and is null when the segment had no parentheses. Only commands
        // parsed with parentheses should reach here.
        String args[] = command.getArgs();
        // Only three-argument commands, such as tid with its value and key, are acted on.
        if (args.length != 3) {
            return;
        }
        if (TextUtils.equals("tid", args[0])) {
            final Context context = GlobalContext.getInstance().context;
            final TidInfo tid = TidInfo.getInstance();
            if (TextUtils.isEmpty(args[1]) || TextUtils.isEmpty(args[2])) {
                return;
            }

            // TidInfo is updated before the save. It keeps the new values even when the database
            // write fails and the error is ignored.
            tid.tid = args[1];
            tid.key = args[2];
            final TidDatabase db = new TidDatabase(context);
            try {
                db.save(DeviceIdentity
                        .getInstance(context)
                        .getSubscriberId(), DeviceIdentity
                        .getInstance(context).getDeviceId(), tid.tid, tid.key);
            } catch (Exception ignored) {
            } finally {
                // Closed in finally, so the database is released after both success and failure.
                db.close();
            }
        }
    }
}
