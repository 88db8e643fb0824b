/*
 * Shows a titleless, non-cancelable dialog with year and month number pickers, and reports the
 * user's choice through a listener. The constructor builds the whole view, so the pickers exist
 * before show is called. The OK button passes the current picker values to onClickConfirmButton,
 * and the cancel button calls onClickCancelButton. Both buttons then dismiss the dialog.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import com.callalin.npaccount.R;

import java.util.Calendar;

public class NXToyDatePickerDialog extends Dialog implements View.OnClickListener{
    /**
     * May be null; the button handlers then only dismiss the dialog.
     */
    private NXToyDatePickerDialogListener listener = null;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;

    public NXToyDatePickerDialog(Context context, NXToyDatePickerDialogListener listener) {
        super(context);
        this.listener = listener;
        initDialog();
    }

    private void initDialog() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.date_picker_dialog);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        yearPicker = (NumberPicker) findViewById(R.id.number_pciker_year);
        yearPicker.setMaxValue(2300);
        yearPicker.setMinValue(1850);
        // Starts at the current year minus 21, which stays inside the 1850 to 2300 range set just
        // above.
        yearPicker.setValue(year - 21);

        monthPicker = (NumberPicker) findViewById(R.id.number_pciker_month);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar.MONTH is zero-based, so 1 is added to match the 1 to 12 picker; January (0)
        // shows as 1.
        monthPicker.setValue(month + 1);

        findViewById(R.id.number_picker_ok_btn).setOnClickListener(this);
        findViewById(R.id.number_picker_cancel_btn).setOnClickListener(this);

        // Back presses and outside taps do not close the dialog, so the user leaves it through one
        // of its two buttons.
        this.setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // The listener is called before dismiss, so it runs while the dialog is still showing.
        if (id == R.id.number_picker_cancel_btn) {
            if (listener != null) {
                listener.onClickCancelButton();
            }
            dismiss();
        } else if (id == R.id.number_picker_ok_btn) {
            if (listener != null) {
                // The month is passed 1-based, as displayed, not in Calendar's zero-based form.
                listener.onClickConfirmButton(yearPicker.getValue(), monthPicker.getValue());
            }
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface NXToyDatePickerDialogListener {
        public void onClickConfirmButton(int year, int month);
        public void onClickCancelButton();
    }
}
