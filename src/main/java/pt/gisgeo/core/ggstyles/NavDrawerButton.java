package pt.gisgeo.core.ggstyles;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/** Navigation drawer menu item showing its android:text; setSelected2 highlights the current one. */
public class NavDrawerButton extends AppCompatTextView {

    private Drawable baseBackground;
    private Typeface baseTypeface;

    public NavDrawerButton(Context context) {
        this(context, null);
    }

    public NavDrawerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
        baseBackground = getBackground();
        baseTypeface = getTypeface();
    }

    public void setSelected2(boolean selected) {
        setSelected(selected);
        // A new drawable, so a ColorDrawable background from XML is not mutated.
        setBackground(selected ? new ColorDrawable(highlightColor()) : baseBackground);
        setTypeface(baseTypeface, selected ? Typeface.BOLD : Typeface.NORMAL);
    }

    /** The theme's accent colour at 25% alpha, or translucent grey if the theme has none. */
    private int highlightColor() {
        TypedValue tv = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, tv, true)
                && tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT)
            return (tv.data & 0x00FFFFFF) | 0x40000000;
        return 0x33808080;
    }
}
