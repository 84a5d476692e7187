/*
 * An alert dialog that wraps a NumberPicker with set and cancel buttons. Pressing set passes the
 * picker's current value to the registered IntValueListener, while cancel only closes the dialog.
 */
package jp.dalronor.ghostimagecamera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.michaelnovakjr.numberpicker.NumberPicker;

public final class NumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private IntValueListener listener;
    private int selectedValue = 0;
    public NumberPicker picker;

    public NumberPickerDialog(Context context) {
        super(context, -1);
        setButton(
                BUTTON_POSITIVE,
                context.getString(R.string.dialog_set_number),
                this);
        setButton(
                BUTTON_NEGATIVE,
                context.getString(R.string.dialog_cancel),
                (DialogInterface.OnClickListener)null);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.dialog_number_picker, null);
        setView(view);
        picker = (NumberPicker) view.findViewById(R.id.num_picker);
        // The picker starts at 0, and callers can change it through the public picker field.
        picker.setCurrent(selectedValue);
    }

    public final void setValueListener(IntValueListener intValueListener) {
        this.listener = intValueListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // With no listener set, pressing set just closes the dialog.
        if (listener != null) {
            listener.onValueChosen(picker.getCurrent());
        }
    }
}
