/*
 * Sorts a script command into Call or None. After trimming, a Call has a '(' that is not the first
 * character and ends with ')'. So "pay(1)" is Call, while "(1)" and null are None.
 */
package cn.m4399.operate;

/**
 * 脚本命令的类型: 形如 name(参数, ...) 的为调用, 其他不执行
 */
public enum CommandType {
    None, Call;

    static CommandType of(String command) {
        if (command == null) {
            return None;
        }
        String text = command.trim();
        return text.indexOf('(') > 0 && text.endsWith(")") ? Call : None;
    }
}
