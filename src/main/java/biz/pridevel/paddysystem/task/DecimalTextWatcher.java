package biz.pridevel.paddysystem.task;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public abstract class DecimalTextWatcher implements TextWatcher {

    /**
     * Class fields
     */

    private TextView textView;

    private int changeStart;

    private int changeCount;

    /**
     * This is class constructor
     *
     * @param textView
     */

    public DecimalTextWatcher(TextView textView) {

        this.textView = textView;

    }

    /**
     * This method is overridden from TextWatcher
     */

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

        this.changeStart = start;
        this.changeCount = count;

    }

    /**
     * Drops the point typed in the changed range from changeStart to changeEnd, or the last point
     * when none was typed there: "1.0.5" with the point at 1 just typed gives "10.5".
     */
    public static String dropTypedPoint(String text, int changeStart, int changeEnd) {
        int dotIndex = text.indexOf(".", changeStart);
        if (dotIndex == -1 || dotIndex >= changeEnd) {
            dotIndex = text.lastIndexOf(".");
        }
        return text.substring(0, dotIndex) + text.substring(dotIndex + 1);
    }

    /**
     * This method is overridden from TextWatcher
     */

    @Override
    public final void afterTextChanged(Editable editable) {

        String stringText = this.textView.getText().toString();

        if (!stringText.toString().equals("")) {

            if (stringText.length() > 1 && stringText.startsWith("0")
                    && !stringText.contains(".")) {

                if (stringText != null && stringText.length() != 0) {
                    stringText = stringText.substring(1);
                }

                this.textView.setText(stringText);

            }

            if (stringText.startsWith(".")) {

                stringText = "0" + stringText;

                this.textView.setText(stringText);

            }

            int counter = 0;

            if (!stringText.isEmpty() && !".".isEmpty()) {

                int lastIndex = 0;

                while ((lastIndex = stringText.indexOf(".", lastIndex)) != -1) {

                    counter++;

                    lastIndex += ".".length();

                }

            }

            if (counter > 1) {

                if (stringText != null && stringText.length() != 0) {
                    stringText = dropTypedPoint(stringText, this.changeStart, this.changeStart + this.changeCount);
                }

                this.textView.setText(stringText);

            }

        }

        this.onTextNormalized(this.textView, stringText);

    }

    /**
     * Abstract declaration
     *
     * @param textView
     * @param stringText
     */

    public abstract void onTextNormalized(TextView textView, String stringText);

}
