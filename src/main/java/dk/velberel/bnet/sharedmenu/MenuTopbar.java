/*
 * A horizontal bar split evenly between two buttons. registerLeftButton and registerRightButton
 * set each button's OK or Cancel label and its click callback. Until it is registered, a button
 * shows no text and does nothing.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

public class MenuTopbar extends LinearLayout {
    public enum MenuButtonType {
        ACCEPT(android.R.string.ok), CANCEL(android.R.string.cancel);

        /**
         * A framework string resource id, passed to setText.
         */
        private final int text;

        MenuButtonType(int text) {
            this.text = text;
        }
    }

    public interface OnMenuLeftClicked {
        void onMenuLeftClick();
    }

    public interface OnMenuRightClicked {
        void onMenuRightClick();
    }

    private final Button left = new Button(getContext());
    private final Button right = new Button(getContext());

    public MenuTopbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Zero width with weight 1 on both buttons gives each button half of the bar.
        addView(left, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(right, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void registerLeftButton(OnMenuLeftClicked listener, MenuButtonType type) {
        left.setText(type.text);
        // Registering again replaces the earlier label and callback.
        left.setOnClickListener(view -> listener.onMenuLeftClick());
    }

    public void registerRightButton(OnMenuRightClicked listener, MenuButtonType type) {
        right.setText(type.text);
        right.setOnClickListener(view -> listener.onMenuRightClick());
    }
}
