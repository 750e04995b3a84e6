package com.melsara.keypad;

import android.view.View;

import com.melsara.pattern.photo.R;

/** The ten digit buttons of the keypad layout (activity_keypad), wired to one listener. */
class DigitButtons {
    interface Listener {
        void onDigit(int digit);
    }

    /** Button ids in the order of their digits, 0 to 9. */
    static final int[] IDS = {R.id.zero_btn, R.id.one_btn, R.id.two_btn, R.id.three_btn,
            R.id.four_btn, R.id.five_btn, R.id.six_btn, R.id.seven_btn, R.id.eight_btn,
            R.id.nine_btn};

    static void bind(View root, final Listener listener) {
        for (int i = 0; i < IDS.length; i++) {
            final int digit = i;
            root.findViewById(IDS[i]).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onDigit(digit);
                }
            });
        }
    }
}
