/*
 * Models one macroseismic observation of type TYPE_MDP or TYPE_STATION, with its position, decimal
 * intensity and observation count. getIntensityLabel turns the intensity into a Roman-numeral
 * class. buildMapIcon draws the map marker, coloured by a blend over the INTENSITY_COLORS table: a
 * circle for TYPE_MDP and a framed square for every other type.
 */
package pt.pridaria.sismos.dto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.core.content.ContextCompat;

import com.google.android.material.animation.ArgbEvaluatorCompat;

import pt.gisgeo.core.ggutils.GGLogger;
import pt.pridaria.sismos.R;

/**
 * Macrossismica field model.
 */

public class MacrossismicaStation {

    private String name;
    private String source;
    private String netid;
    private String commtype;
    private double lat;
    private double lon;
    /**
     * Decimal intensity; its whole part picks the colour pair to blend, and its half steps pick
     * the label.
     */
    private float  intensity;
    private int type;      // MDP or station
    private int nobs;

    public static final int TYPE_MDP = 1;
    public static final int TYPE_STATION = 2;
    /**
     * Eleven entries, indices 0 to 10, one per whole intensity; getColor blends neighbouring
     * entries.
     */
    private static final int[] INTENSITY_COLORS = new int[] {
            R.color.shakemap_color_intens_0,
            R.color.shakemap_color_intens_1,
            R.color.shakemap_color_intens_2,
            R.color.shakemap_color_intens_3,
            R.color.shakemap_color_intens_4,
            R.color.shakemap_color_intens_5,
            R.color.shakemap_color_intens_6,
            R.color.shakemap_color_intens_7,
            R.color.shakemap_color_intens_8,
            R.color.shakemap_color_intens_9,
            R.color.shakemap_color_intens_10,
    };

    private static final int CIRCLEMARKER_RADIUS = 10;

    /**
     * Stores the values as given with no checks; buildMapIcon draws any type other than TYPE_MDP
     * as a square.
     */
    public MacrossismicaStation(String name, String source, String netid, String commtype, double lat, double lon, float intensity, int type, int nobs) {
        this.name = name;
        this.source = source;
        this.netid = netid;
        this.commtype = commtype;
        this.lat = lat;
        this.lon = lon;
        this.intensity = intensity;
        this.type = type;
        this.nobs = nobs;
    }





    /**********************
     **** Standard Getters
     **********************/

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    public String getNetid() {
        return netid;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public float getIntensity() {
        return intensity;
    }

    public String getCommtype() {
        return commtype;
    }

    public int getType() {
        return type;
    }

    public int getNobs() {
        return nobs;
    }

    /**
     * Works in half steps: a whole value gives its numeral and the half above it gives a range, so
     * 4.2 gives "IV" and 4.7 gives "IV-V". Below 1 gives an empty string. 10 or more gives "X", as
     * does NaN, since every comparison with it is false.
     */
    public String getIntensityLabel() {
        if(intensity < 1f)
            return "";
        else if(intensity < 1.5f)
            return "I";
        else if(intensity < 2f)
            return "I-II";
        else if(intensity < 2.5f)
            return "II";
        else if(intensity < 3f)
            return "II-III";
        else if(intensity < 3.5f)
            return "III";
        else if(intensity < 4f)
            return "III-IV";
        else if(intensity < 4.5f)
            return "IV";
        else if(intensity < 5f)
            return "IV-V";
        else if(intensity < 5.5f)
            return "V";
        else if(intensity < 6f)
            return "V-VI";
        else if(intensity < 6.5f)
            return "VI";
        else if(intensity < 7f)
            return "VI-VII";
        else if(intensity < 7.5f)
            return "VII";
        else if(intensity < 8f)
            return "VII-VIII";
        else if(intensity < 8.5f)
            return "VIII";
        else if(intensity < 9f)
            return "VIII-IX";
        else if(intensity < 9.5f)
            return "IX";
        else if(intensity < 10f)
            return "IX-X";
        else
            return "X";
    }

    private int getColor(Context ctx) {
        int i = (int) intensity;

        // Blends the colours on either side for intensities 0 up to below 10, and 10 or more takes
        // colour 10. Example: 6.25 is a quarter of the way from colour 6 to colour 7. Negative
        // values log a warning and are white.
        if(i >= INTENSITY_COLORS.length - 1)
            return ContextCompat.getColor(ctx, INTENSITY_COLORS[INTENSITY_COLORS.length - 1]);
        else if(i >= 0) {
            ArgbEvaluatorCompat evaluator = new ArgbEvaluatorCompat();
            return evaluator.evaluate(
                    intensity - i,
                    ContextCompat.getColor(ctx, INTENSITY_COLORS[i]),
                    ContextCompat.getColor(ctx, INTENSITY_COLORS[i + 1]));
        }
        else {
            GGLogger.log_w(getClass().getName(), "Color for magnitude " + intensity + " not found");
            return Color.WHITE;
        }
    }

    /**
     * Lists all nine fields in declaration order.
     */
    @Override
    public String toString() {
        return "MacrossismicaStation{" +
                "name='" + name + '\'' +
                ", source='" + source + '\'' +
                ", netid='" + netid + '\'' +
                ", commtype='" + commtype + '\'' +
                ", lat=" + lat +
                ", lon=" + lon +
                ", intensity=" + intensity +
                ", type=" + type +
                ", nobs=" + nobs +
                '}';
    }

    /*********************
     **** Public staff
     ********************/

    public Bitmap buildMapIcon(Context context) {

        // Uses the same radius rule as IPMASismo.circleRadius, but on intensity: 5 at density 2
        // gives 12.5dp, or 25px.
        final float density = context.getResources().getDisplayMetrics().densityDpi / 160f;
        final float fullRadius    = Math.min(Math.max(intensity * 2.5f, 6f), 20f) * density;
        final float circleSTWidth = (2f * density);

        // Half the side is radius plus stroke width, so that example gives 29 and a 58px square
        // bitmap, truncated before doubling.
        final float canvasWidth  = fullRadius + circleSTWidth;
        final float canvasHeight = fullRadius + circleSTWidth;
        final int bmpWidth  = (int) canvasWidth * 2;
        final int bmpHeight = (int) canvasHeight * 2;

        Bitmap bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(circleSTWidth);
        paint.setColor(getColor(context));
        paint.setStyle(Paint.Style.FILL);
        // The shadow stays on the paint, so the square's frame drawn later casts it too.
        paint.setShadowLayer(fullRadius / 2f,0f, fullRadius / 4f, ContextCompat.getColor(context, R.color.sismos_superlightdark_50));

        // A circle of radius 25 centred at 29 leaves one stroke width of margin on every side.
        if(type == TYPE_MDP)
            canvas.drawCircle(bmpWidth/2f, bmpHeight/2f, fullRadius, paint);
        else {
            // The square is inset by one stroke width on each side, 4px in the example. The same
            // rectangle is then stroked, so half the frame lies outside the fill and half over it.
            canvas.drawRect(circleSTWidth, circleSTWidth,
                    bmpWidth - circleSTWidth, bmpHeight - circleSTWidth, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ContextCompat.getColor(context, R.color.sismo_stroke_color));

            canvas.drawRect(circleSTWidth, circleSTWidth,
                    bmpWidth - circleSTWidth, bmpHeight - circleSTWidth, paint);
        }

        return bitmap;
    }
}
