/*
 * Opens a date picker on tap, seeded from the edited info's birthday, and passes the chosen date
 * to a handler that writes it back into that info and into the editor.
 */
package cn.m4399.operate.extension.person;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

/**
 * Birthday picker
 */
class BirthdayPicker implements View.OnClickListener {
    final PerfectInfoDialog dialog;
    final EditText input;

    BirthdayPicker(PerfectInfoDialog dialog, EditText input) {
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        // The month comes back zero-based, as the picker expects; an empty birthday gives today's
        // date.
        int[] birthday = dialog.editInfo.birthdayParts();
        if (dialog.getOwnerActivity() != null) {
            new DatePickerDialog(dialog.getOwnerActivity(),
                    new BirthdayDateSetHandler(this),
                    birthday[0],
                    birthday[1],
                    birthday[2]
            ).show();
        }
    }
}
