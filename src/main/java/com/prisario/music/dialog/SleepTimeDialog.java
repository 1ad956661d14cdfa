/*
 * Lets the user pick a sleep timer length from five presets or a typed custom value, and sends the
 * chosen minutes to a SlidingMenuFragment target. onCreateView collects the checkboxes from every
 * second child of the item container and ticks the preset that matches the starting time, or the
 * custom item if none does. onClick keeps the boxes mutually exclusive. When OK is pressed,
 * getSelectedTime turns the ticked box back into minutes.
 */
package com.prisario.music.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.drawer.SlidingMenuFragment;

import mp3.music.musicproplayer.R;

public final class SleepTimeDialog extends BaseFragment implements View.OnClickListener {
    /**
     * Seven boxes: indexes 0 to 4 match presetTimes, index 5 is the custom field's item, and index
     * 6 is a further item that maps to 0 minutes.
     */
    private CheckBox[] checkBoxes;
    private EditText customInput;
    /**
     * Starting time in minutes, replaced by the "defaultTime" argument when one is given.
     */
    private int selectedTime = 10;
    private int[] presetTimes = {10, 20, 30, 60, 90};

    /**
     * Takes the first checked box, or index 0 (10 minutes) if none is checked. For example, index
     * 2 gives 30, index 5 parses the custom text, and index 6 leaves time at 0.
     */
    private int getSelectedTime() {
        int selectedIndex = 0;
        while (true) {
            if (selectedIndex >= this.checkBoxes.length) {
                selectedIndex = 0;
                break;
            } else if (this.checkBoxes[selectedIndex].isChecked()) {
                break;
            } else {
                selectedIndex++;
            }
        }
        int time = 0;
        if (selectedIndex < this.presetTimes.length) {
            time = this.presetTimes[selectedIndex];
        } else if (selectedIndex == this.presetTimes.length) {
            // The item after the presets takes its time from the text field
            try {
                time = Integer.parseInt(this.customInput.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // Text that is not a number, such as "abc", falls back to the first preset, 10
                // minutes.
                time = this.presetTimes[0];
            }
        }
        return time;
    }

    public static SleepTimeDialog newInstance(int minutes) {
        Log.e("DialogSelectSleepTime", "1睡眠时间：" + minutes);
        SleepTimeDialog sleepTimeDialog = new SleepTimeDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("defaultTime", minutes);
        sleepTimeDialog.setArguments(bundle);
        return sleepTimeDialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            this.selectedTime = getArguments().getInt("defaultTime");
        }
        Log.e("DialogSelectSleepTime", "2睡眠时间：" + this.selectedTime);
        View view = inflater.inflate(R.layout.dialog_select_sleep_time, null);
        LinearLayout itemContainer = (LinearLayout) view.findViewById(R.id.sleep_item_container);
        // Two more boxes than presets: the custom item and one more item after it.
        this.checkBoxes = new CheckBox[this.presetTimes.length + 2];
        for (int i = 0; i < this.checkBoxes.length; i++) {
            // Only even child indexes are read, so box i comes from child i*2 and box 6 from child
            // 12.
            this.checkBoxes[i] = (CheckBox) itemContainer.getChildAt(i * 2).findViewById(R.id.sleep_item_checkbox);
            this.checkBoxes[i].setOnClickListener(this);
        }
        boolean hit = false;
        int presetIndex = 0;
        while (true) {
            if (presetIndex >= this.presetTimes.length) {
                break;
            } else if (this.presetTimes[presetIndex] == this.selectedTime) {
                hit = true;
                break;
            } else {
                presetIndex++;
            }
        }
        // A time that is no preset selects the custom item and fills its field
        int customTime = 15;
        // When a preset matched, the custom field shows 15. A starting time of 45 matches no
        // preset, so box 5 is ticked and the field shows 45; a starting time of 30 ticks box 2 and
        // the field shows 15.
        if (!hit) {
            customTime = this.selectedTime;
            presetIndex = this.presetTimes.length;
        }
        this.checkBoxes[presetIndex].setChecked(true);
        // The custom field is inside child presetTimes.length*2, which is child 10, the item of
        // box 5.
        this.customInput = (EditText) itemContainer.getChildAt(this.presetTimes.length * 2).findViewById(R.id.sleep_item_edittext);
        this.customInput.setText(String.valueOf(customTime));
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.dialog_button_ok) {
            // The target must be a SlidingMenuFragment; it receives the minutes computed from the
            // boxes, which are still held in fields after dismissal.
            dismiss();
            ((SlidingMenuFragment) getTargetFragment()).setSleepTimer(getSelectedTime());
        } else if (view.getId() == R.id.dialog_button_cancel) {
            dismiss();
        } else {
            // Any other click came from a checkbox. Only the clicked box is ticked and the rest
            // are cleared, so clicking the ticked box keeps it ticked and getSelectedTime sees at
            // most one.
            for (CheckBox cb : this.checkBoxes) {
                cb.setChecked(view == cb);
            }
        }
    }
}
