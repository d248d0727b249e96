package cn.m4399.operate.extension.person;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Writes the picked date into the edited info and shows it in the editor.
 */
class BirthdayDateSetHandler implements DatePickerDialog.OnDateSetListener {
    /**
     * Set once by the picker that creates this handler.
     */
    final BirthdayPicker owner;

    BirthdayDateSetHandler(BirthdayPicker owner) {
        this.owner = owner;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker gives a 0-based month. setBirthday stores it 1-based, so 2000, 0, 5 becomes
        // "2000-01-05". The text set below is that same string.
        owner.dialog.editInfo.setBirthday(year, month, dayOfMonth);
        owner.input.setText(owner.dialog.editInfo.birthday);
    }
}
