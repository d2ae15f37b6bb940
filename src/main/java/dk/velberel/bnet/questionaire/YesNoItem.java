/*
 * A horizontal RadioGroup holding a 96-pixel picture followed by Yes and No buttons, all built in
 * code rather than from XML children. init loads the picture through the shared Volley queue.
 * setYes and getAnswer map the choice to and from 1 and 0.
 */
package dk.velberel.bnet.questionaire;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.toolbox.ImageRequest;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;

/**
 * The child's picture beside a Yes and a No choice.
 */
public class YesNoItem extends RadioGroup {
    /**
     * Field initializers run after the super constructor, so getContext already returns the view's
     * context here.
     */
    private final ImageView picture = new ImageView(getContext());
    private final RadioButton yes = new RadioButton(getContext());
    private final RadioButton no = new RadioButton(getContext());

    public YesNoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        yes.setText(R.string.questionaire_yes);
        no.setText(R.string.questionaire_no);

        // addView's width and height here are raw pixels.
        addView(picture, 96, 96);
        addView(yes);
        addView(no);
    }

    public void init(String url) {
        // The bitmap is decoded to at most 96 by 96 and centre-cropped. With a null error
        // listener, a failed load leaves the picture blank.
        VolleySingleton.getInstance().getRequestQueue().add(new ImageRequest(url, picture::setImageBitmap, 96, 96, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, null));
    }

    public void setYes(boolean isYes) {
        (isYes ? yes : no).setChecked(true);
    }

    /**
     * With neither button checked this also returns 0, the same as No.
     */
    public int getAnswer() {
        return yes.isChecked() ? 1 : 0;
    }
}
