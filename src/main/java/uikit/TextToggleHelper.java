package uikit;

import android.widget.TextView;

/**
 * Keeps a TextView's text in step with its selected state: one text while unselected, another
 * while selected. The state is checked before each draw.
 */
public class TextToggleHelper {

    public void bind(TextView textView, String normalText, String selectedText) {
        textView.setText(normalText);
        textView.getViewTreeObserver().addOnPreDrawListener(() -> {
            String text = textView.isSelected() ? selectedText : normalText;
            if (text.contentEquals(textView.getText())) {
                return true;
            }
            textView.setText(text);
            return false;
        });
    }
}
