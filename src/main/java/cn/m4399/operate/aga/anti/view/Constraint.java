/*
 * A rule checked on each edit against the current text, the insert position and the new
 * characters; applies can skip the rule for some inputs.
 */
package cn.m4399.operate.aga.anti.view;

import android.text.Editable;

/**
 * An input rule of a ConstraintEditText: check returns the string resource of the notice for text
 * that breaks it, or 0.
 */
public abstract class Constraint {

    /**
     * Whether the rule is checked for this input; by default always.
     */
    public boolean applies(Editable originalContent, int pos, String newChar) {
        return true;
    }

    public abstract int check(Editable originalContent, int pos, String newChar);
}
