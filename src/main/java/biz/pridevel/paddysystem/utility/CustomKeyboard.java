/*
 * Numeric on-screen keypad that types digits and a dot into one EditText, which all instances
 * share through static fields. A host first points the keypad at a field with setTextFocus or
 * setTargetEditText, then unlocks it with setBlockWrite(false). Until both are done, the keys
 * change nothing. Each digit or dot key rewrites the whole field text with the character appended,
 * the delete key drops the last character, and a long press on delete empties the field. When a
 * keypad is detached, it forgets the target only if that target sits in the same view tree.
 */
package biz.pridevel.paddysystem.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import biz.pridevel.paddysystem.Resources2;

public class CustomKeyboard extends LinearLayout {

    /**
     * Static, so every CustomKeyboard instance and every static caller reads and writes the same
     * target, and the last set call wins.
     */
    private static EditText targetEditText;
    /**
     * Starts true, so the keys are inert until setBlockWrite(false) is called. It is shared by all
     * instances, and delete and long-press clear obey it too.
     */
    private static boolean blockWrite = true;

    /**
     * Returns the shared target field itself, or null when none is set or it was dropped on
     * detach.
     */
    public static EditText getText() {
        return targetEditText;
    }

    /**
     * Each digit listener builds new text from the current text plus its digit and sets it, so the
     * digit lands at the end whatever the cursor position: with "12" in the field, key three gives
     * "123". The other nine digit listeners below repeat this with their own digit.
     */
    private View.OnClickListener keyOneListener = new OnClickListener() {
        public void onClick(final View view) {
            if (!blockWrite && targetEditText != null) {
                targetEditText.setText(targetEditText.getText() + Integer.toString(1));
            }
        }
    };

    private View.OnClickListener keyTwoListener = new OnClickListener() {
        public void onClick(final View view) {
            if (!blockWrite && targetEditText != null) {
                targetEditText.setText(targetEditText.getText() + Integer.toString(2));
            }
        }
    };

    private View.OnClickListener keyThreeListener = new OnClickListener() {
        public void onClick(final View view) {
            if (!blockWrite && targetEditText != null) {
                targetEditText.setText(targetEditText.getText() + Integer.toString(3));
            }
        }
    };

    private View.OnClickListener keyFourListener = new OnClickListener() {
        public void onClick(final View view) {
            if (!blockWrite && targetEditText != null) {
                targetEditText.setText(targetEditText.getText() + Integer.toString(4));
            }
        }
    };

    private View.OnClickListener keyFiveListener = new OnClickListener() {
        public void onClick(final View view) {
            if (!blockWrite && targetEditText != null) {
                targetEditText.setText(targetEditText.getText() + Integer.toString(5));
            }
        }
    };

    private View.OnClickListener keySixListener = new OnClickListener() {
        public void onClick(final View view) {
            if (!blockWrite && targetEditText != null) {
                targetEditText.setText(targetEditText.getText() + Integer.toString(6));
            }
        }
    };

    private View.OnClickListener keySevenListener = new OnClickListener() {
        public void onClick(final View view) {
            if (!blockWrite && targetEditText != null) {
                targetEditText.setText(targetEditText.getText() + Integer.toString(7));
            }
        }
    };

    private View.OnClickListener keyEightListener = new OnClickListener() {
        public void onClick(final View view) {
            if (!blockWrite && targetEditText != null) {
                targetEditText.setText(targetEditText.getText() + Integer.toString(8));
            }
        }
    };

    private View.OnClickListener keyNineListener = new OnClickListener() {
        public void onClick(final View view) {
            if (!blockWrite && targetEditText != null) {
                targetEditText.setText(targetEditText.getText() + Integer.toString(9));
            }
        }
    };

    private View.OnClickListener keyZeroListener = new OnClickListener() {
        public void onClick(final View view) {
            if (!blockWrite && targetEditText != null) {
                targetEditText.setText(targetEditText.getText() + Integer.toString(0));
            }
        }
    };

    /**
     * Appends a dot at the end in the same way the digit keys append digits.
     */
    private View.OnClickListener dotKeyListener = new OnClickListener() {
        public void onClick(final View view) {
            if (!blockWrite && targetEditText != null) {
                targetEditText.setText(targetEditText.getText() + ".");
            }
        }
    };

    /**
     * Long press on the delete key empties the field, and an already empty field gets no setText
     * call. Returning false leaves the long press unconsumed, so the platform may also deliver a
     * click to deleteKeyListener on release, which then finds empty text and does nothing.
     */
    private View.OnLongClickListener clearLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {

            if (targetEditText != null && !blockWrite) {
                String input = targetEditText.getText().toString();

                if (!input.equals("")) {
                    targetEditText.setText("");
                }
            }

            return false;
        }
    };

    /**
     * Removes the last character, so "12.5" becomes "12.". Empty text and a blocked keypad are
     * both no-ops, which keeps substring from getting an end of -1.
     */
    private View.OnClickListener deleteKeyListener = new OnClickListener() {
        public void onClick(final View v) {
            if (targetEditText != null) {
                String input = targetEditText.getText().toString();

                if (!input.equals("") && !blockWrite) {
                    int len = input.length();
                    String output = input.substring(0, len - 1);

                    targetEditText.setText(output);
                }
            }
        }
    };

    private View.OnClickListener hideListener = new OnClickListener() {
        public void onClick(final View v) {
            setVisibility(View.GONE);
        }
    };

    /**
     * Used when the keypad is built in code. It lays the keypad out horizontally and centred with
     * a weight sum of 1 for its children, then inflates keyboard_custom into this view with attach
     * set to true, so the layout's views become its children. The casts assume the layout holds
     * Buttons for the ten digit ids and dot_key and an ImageButton for del_key. A missing id gives
     * a NullPointerException and a wrong widget type gives a ClassCastException.
     */
    public CustomKeyboard(final Context context) {
        super(context);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setWeightSum(1f);

        LayoutInflater.from(context).inflate(Resources2.Layout.keyboard_custom, this, true);
        ((Button) findViewById(Resources2.Id.one_key)).setOnClickListener(keyOneListener);
        ((Button) findViewById(Resources2.Id.two_key)).setOnClickListener(keyTwoListener);
        ((Button) findViewById(Resources2.Id.three_key)).setOnClickListener(keyThreeListener);
        ((Button) findViewById(Resources2.Id.four_key)).setOnClickListener(keyFourListener);
        ((Button) findViewById(Resources2.Id.five_key)).setOnClickListener(keyFiveListener);
        ((Button) findViewById(Resources2.Id.six_key)).setOnClickListener(keySixListener);
        ((Button) findViewById(Resources2.Id.seven_key)).setOnClickListener(keySevenListener);
        ((Button) findViewById(Resources2.Id.eight_key)).setOnClickListener(keyEightListener);
        ((Button) findViewById(Resources2.Id.nine_key)).setOnClickListener(keyNineListener);
        ((Button) findViewById(Resources2.Id.zero_key)).setOnClickListener(keyZeroListener);
        ((Button) findViewById(Resources2.Id.dot_key)).setOnClickListener(dotKeyListener);
        // The delete key carries both the short-press delete and the long-press clear.
        ImageButton del = (ImageButton) findViewById(Resources2.Id.del_key);
        del.setOnClickListener(deleteKeyListener);
        del.setOnLongClickListener(clearLongClickListener);
    }

    /**
     * Used when the keypad is inflated from XML. Its setup matches the code constructor line for
     * line, so a change to one must be made in both.
     */
    public CustomKeyboard(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setWeightSum(1f);

        LayoutInflater.from(context).inflate(Resources2.Layout.keyboard_custom, this, true);
        ((Button) findViewById(Resources2.Id.one_key)).setOnClickListener(keyOneListener);
        ((Button) findViewById(Resources2.Id.two_key)).setOnClickListener(keyTwoListener);
        ((Button) findViewById(Resources2.Id.three_key)).setOnClickListener(keyThreeListener);
        ((Button) findViewById(Resources2.Id.four_key)).setOnClickListener(keyFourListener);
        ((Button) findViewById(Resources2.Id.five_key)).setOnClickListener(keyFiveListener);
        ((Button) findViewById(Resources2.Id.six_key)).setOnClickListener(keySixListener);
        ((Button) findViewById(Resources2.Id.seven_key)).setOnClickListener(keySevenListener);
        ((Button) findViewById(Resources2.Id.eight_key)).setOnClickListener(keyEightListener);
        ((Button) findViewById(Resources2.Id.nine_key)).setOnClickListener(keyNineListener);
        ((Button) findViewById(Resources2.Id.zero_key)).setOnClickListener(keyZeroListener);
        ((Button) findViewById(Resources2.Id.dot_key)).setOnClickListener(dotKeyListener);
        ImageButton del = (ImageButton) findViewById(Resources2.Id.del_key);
        del.setOnClickListener(deleteKeyListener);
        del.setOnLongClickListener(clearLongClickListener);
    }

    /**
     * Static way to set the shared target, usable without a reference to any keypad.
     */
    public static void setTextFocus(final EditText targetET) {
        targetEditText = targetET;
    }

    /**
     * An instance method, but it writes the same static field, so it retargets every keypad, not
     * just this one.
     */
    public void setTargetEditText(final EditText targetET) {
        targetEditText = targetET;
    }

    /**
     * true locks and false unlocks the digit, dot, delete and clear actions for all instances at
     * once.
     */
    public static void setBlockWrite(final boolean block) {
        blockWrite = block;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Comparing root views means a keypad leaving one view tree forgets only a target inside
        // that tree, and a target in another tree survives. The null check comes first because
        // getRootView is called on the target.
        if (targetEditText != null && targetEditText.getRootView() == getRootView()) {
            targetEditText = null;
        }
    }
}
