/*
 * Callback that receives an integer the user picked, as passed by NumberPickerDialog.
 */
package jp.dalronor.ghostimagecamera;

public interface IntValueListener {
    void onValueChosen(int newValue);
}
