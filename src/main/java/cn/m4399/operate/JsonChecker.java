/*
 * Checks a JSONObject against rules added fluently through the require* methods. Each rule holds a
 * key path. check() resolves every element but the last to a nested object with findObject, then
 * tests the last key in that object. Rules run in the order they were added. The first failure is
 * logged and makes check return false.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonChecker {
    /**
     * Kept in insertion order. Because check stops at the first failing rule, this order decides
     * which failure is logged.
     */
    private List<Rule> rules;

    public JsonChecker() {
        rules = new ArrayList<>();
    }

    // path: the path of the json filed to be checked, such as  'activity.title'
    // requireState: field is not null
    public JsonChecker requireExists(String... path) {
        rules.add(new ExistCheck(path));
        return this;
    }

    // requireState: if filed is not an empty string or empty JSONArray
    public JsonChecker requireNonEmpty(String... path) {
        rules.add(new NonEmptyCheck(path));
        return this;
    }

    // requireState: if filed match the given type
    public JsonChecker requireType(Class<?> type, String... path) {
        rules.add(new TypeCheck(type, path));
        return this;
    }

    // requireState: if filed value equals
    public JsonChecker requireValue(Object value, String... path) {
        rules.add(new ValueCheck(value, path));
        return this;
    }

    /**
     * With no rules the loop is skipped, so an empty checker accepts any object.
     */
    public boolean check(JSONObject src) {
        if (rules.size() > 0) {
            for (Rule rule : rules) {
                JSONObject target = findObject(src, rule.path);

                // Null when the path is empty, or when an intermediate key is missing or is not an
                // object. Either case fails the whole check.
                if (target == null) {
                    Logger.debug("Retrieve '%s' on src failed", Arrays.toString(rule.path));
                    return false;
                }

                if (!rule.test(target)) {
                    Logger.debug("Check '%s' not passed, expect %s",
                            Arrays.toString(rule.path), rule.getClass().getSimpleName());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Walks only the first path.length - 1 keys. For {"activity", "title"} it returns
     * src.optJSONObject("activity"). For a one-element path it returns src itself, and the rule
     * tests the key directly on src.
     */
    private JSONObject findObject(JSONObject src, String... path) {
        if (path == null || path.length <= 0) {
            return null;
        }

        JSONObject target = src;
        for (int i = 0; i < path.length - 1; i++) {
            if (target == null) {
                return null;
            }
            target = target.optJSONObject(path[i]);
        }
        return target;
    }

    private abstract static class Rule {
        String[] path;

        Rule(String[] path) {
            this.path = path;
        }

        abstract boolean test(JSONObject json);

        /**
         * Assumes a non-empty path. check() never reaches test with an empty path, because
         * findObject returns null for it first.
         */
        String key() {
            return path[path.length - 1];
        }
    }

    private static class ExistCheck extends Rule {
        ExistCheck(String[] path) {
            super(path);
        }

        @Override
        public boolean test(JSONObject json) {
            // org.json's opt returns JSONObject.NULL, not null, for an explicit JSON null. Such a
            // field therefore counts as existing; only a missing key fails.
            return !(json.opt(key()) == null);
        }
    }

    private static class TypeCheck extends Rule {
        private Class<?> type;

        TypeCheck(Class<?> type, String[] path) {
            super(path);
            this.type = type;
        }

        @Override
        public boolean test(JSONObject json) {
            Object filed = json.opt(key());
            // A missing key gives null, and isInstance(null) is false, so a missing field fails
            // every type rule.
            return type.isInstance(filed);
        }
    }

    private static class NonEmptyCheck extends Rule {

        NonEmptyCheck(String[] path) {
            super(path);
        }

        @Override
        public boolean test(JSONObject json) {
            Object field = json.opt(key());
            if (field == null) {
                return false;
            }
            // Strings must have length > 0 and arrays at least one element. Numbers, booleans,
            // objects and JSONObject.NULL always pass.
            if (field instanceof String) {
                return !TextUtils.isEmpty(String.valueOf(field));
            }
            if (field instanceof JSONArray) {
                return ((JSONArray) field).length() > 0;
            }
            return true;
        }
    }

    private static class ValueCheck extends Rule {
        Object expected;

        ValueCheck(Object value, String... path) {
            super(path);
            expected = value;
        }

        @Override
        boolean test(JSONObject json) {
            Object value = json.opt(key());
            // String fields are compared with String.valueOf(expected). So requireValue(200,
            // "code") accepts "200" stored as a string, and requireValue(null, ...) matches the
            // text "null".
            if (value instanceof String) {
                return value.equals(String.valueOf(expected));
            }
            // A missing key matches only when expected is null.
            if (expected == null && value == null) {
                return true;
            }
            // Non-string values use equals, so the boxed types must agree. An Integer 200 equals a
            // parsed Integer 200 but not a Long 200.
            return expected != null && expected.equals(value);
        }
    }
}
