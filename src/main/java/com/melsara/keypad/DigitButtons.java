package com.melsara.keypad;

import android.view.View;

import com.melsara.pattern.photo.R;

/**
 * The ten digit buttons of the keypad layout (activity_keypad): each adds its digit to the input,
 * up to the PIN's length, and shows the count on the dots; the last digit runs the check.
 */
class DigitButtons {
    interface Dots {
        void updateDots(Integer count);
    }

    /** Button ids in the order of their digits, 0 to 9. */
    static final int[] IDS = {R.id.zero_btn, R.id.one_btn, R.id.two_btn, R.id.three_btn,
            R.id.four_btn, R.id.five_btn, R.id.six_btn, R.id.seven_btn, R.id.eight_btn,
            R.id.nine_btn};

    static void bind(final View root, final StringBuilder input, final int length, final Dots dots,
            final Runnable check) {
        for (int i = 0; i < IDS.length; i++) {
            final int digit = i;
            root.findViewById(IDS[i]).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (input.length() < length) {
                        input.append(digit);
                        dots.updateDots(input.length());
                        if (input.length() == length)
                            root.post(check);
                    }
                }
            });
        }
    }
}
