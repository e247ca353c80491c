/*
 * Holds one earthquake record read from a database row and turns it into display values: a colour
 * blended from the magnitude, a formatted date, and bitmap markers for a map. buildMapIcon draws a
 * filled circle sized by magnitude, adding a ring when the record is marked as felt and a small
 * triangle above it when it is the last for its zone. The static buildMapCircle draws one frame of
 * an expanding, fading ring. Both size themselves from the screen density through circleRadius.
 */
package pt.pridaria.sismos.dto;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.content.ContextCompat;

import com.google.android.material.animation.ArgbEvaluatorCompat;

import java.util.Date;

import pt.gisgeo.core.ggutils.GGDateTimeUtils;
import pt.gisgeo.core.ggutils.GGLogger;
import pt.pridaria.sismos.R;

/**
 * Generic information about a sismo
 */

public class IPMASismo {

    private Date datetime;
    private double lat;
    private double lon;
    private int depth;
    private float magnitude;
    private String magtype;
    private String regison;
    private String source;
    private String degree;
    private boolean sensed;
    private String zoneID;
    private String shakemapID;
    private String sismoID;
    private boolean lastForZone;
    private long rowID;

    public static final int FILTER_LAST24HOURS = 1;
    public static final int FILTER_LAST7DAYS = 2;
    public static final int FILTER_LAST30DAYS = 3;

    private static final int LAST_TRIANGLE_HEIGTH = 6;
    private static final int[] MAGNITUDES_COLORS = new int[] {
            R.color.sismo_color_mag_0,
            R.color.sismo_color_mag_1,
            R.color.sismo_color_mag_2,
            R.color.sismo_color_mag_3,
            R.color.sismo_color_mag_4,
            R.color.sismo_color_mag_5,
            R.color.sismo_color_mag_6,
            R.color.sismo_color_mag_7,
            R.color.sismo_color_mag_8,
            R.color.sismo_color_mag_9
    };

    /**
     * Expects the cursor already on a row with columns in this fixed order, 0 to 14. Columns 9 and
     * 13 may be null and then leave degree and shakemapID null, and the two flags are true only
     * for the value 1.
     */
    public IPMASismo(Cursor c) {
        this.rowID = c.getLong(0);
        this.datetime = new Date(c.getLong(1));
        this.lat = c.getDouble(2);
        this.lon = c.getDouble(3);
        this.depth = c.getInt(4);
        this.magnitude = c.getFloat(5);
        this.magtype = c.getString(6);
        this.regison = c.getString(7);
        this.source = c.getString(8);
        if(!c.isNull(9))
            this.degree = c.getString(9);
        this.sensed = c.getInt(10) == 1;
        this.zoneID = c.getString(11);
        this.lastForZone = c.getInt(12) == 1;
        if(!c.isNull(13))
            this.shakemapID = c.getString(13);
        this.sismoID = c.getString(14);
    }

    /**
     * Example: magnitude 4 gives 10dp, or 20px at density 2; magnitude 1 gives 2.5, raised to 6;
     * magnitude 9 gives 22.5, cut to 20.
     */
    private static float circleRadius(float magnitude, float density) {
        // map magnitude to radius (clamp between 6dp and 20dp)
        return Math.min(Math.max(magnitude * 2.5f, 6f), 20f) * density;
    }

    public Bitmap buildMapIcon(Context context) {

        final float density = context.getResources().getDisplayMetrics().densityDpi / 160f;
        final float fullRadius    = circleRadius(this.magnitude, density);
        final float strokeRadius  = fullRadius - (1f * density);
        final float circleSTWidth = (2f * density);
        final float triangleH     = LAST_TRIANGLE_HEIGTH * density;

        // Half the bitmap side is radius plus stroke plus triangle height, which leaves room above
        // the circle for the triangle; magnitude 4 at density 2 gives 20 + 4 + 12 = 36.
        final float canvasWidth  = fullRadius + circleSTWidth + triangleH;
        final float canvasHeight = fullRadius + circleSTWidth + triangleH;
        // The cast applies before doubling, so 36.7 becomes 36 and then a 72px side.
        final int bmpWidth  = (int) canvasWidth * 2;
        final int bmpHeight = (int) canvasHeight * 2;

        Bitmap bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(circleSTWidth);
        paint.setColor(getColor(context));
        paint.setStyle(Paint.Style.FILL);
        // The shadow stays on the paint, so the ring and triangle drawn later with it also cast
        // one.
        paint.setShadowLayer(fullRadius / 2f,0f, fullRadius / 4f, ContextCompat.getColor(context, R.color.sismos_superlightdark_50));

        canvas.drawCircle(bmpWidth/2f, bmpHeight/2f, fullRadius, paint);

        //check isSensed for draw stroke color
        if(isSensed()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ContextCompat.getColor(context, R.color.sismo_stroke_color));
            // strokeRadius sits one density unit inside the fill, so the two-unit-wide ring covers
            // the fill's outer edge instead of growing past it.
            canvas.drawCircle(bmpWidth/2f, bmpHeight/2f, strokeRadius, paint);
        }

        //if isLastForZone - draw triangle;
        if(isLastForZone()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ContextCompat.getColor(context, R.color.sismo_stroke_color));

            // In the 72px example the triangle spans y 0 to 12 and the circle's top is at 16, so
            // the two do not touch.
            Path path = buildTriangle(bmpWidth / 2f, density);
            canvas.drawPath(path, paint);
        }

        return bitmap;
    }

    /***************************
     ****** Standard Getters ***
     ***************************/

    public Date getDatetime() {
        return datetime;
    }

    public long getRowID() {
        return rowID;
    }

    public int getDepth() {
        return depth;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public float getMagnitude() {
        return magnitude;
    }

    public String getMagtype() {
        return magtype;
    }

    public String getRegison() {
        return regison;
    }

    public String getSource() {
        return source;
    }

    public String getDegree() {
        return degree;
    }

    public boolean isSensed() {
        return sensed;
    }

    public String getZoneID() {
        return zoneID;
    }

    public boolean isLastForZone() {
        return lastForZone;
    }

    public String getShakemapID() {
        return shakemapID;
    }

    public String getSismoID() {
        return sismoID;
    }

    /**
     * Truncates the magnitude and blends the colours on either side, so 3.4 is 40% of the way from
     * colour 3 to colour 4. Whole parts 0 to 8 are blended; 9 or more, or -1 or less, logs a
     * warning and gives white.
     */
    public int getColor(Context ctx) {
        int m = (int) magnitude;

        if(m >= 0 && m < MAGNITUDES_COLORS.length - 1) {
            ArgbEvaluatorCompat evaluator = new ArgbEvaluatorCompat();
            return evaluator.evaluate(
                    magnitude - m,
                    ContextCompat.getColor(ctx, MAGNITUDES_COLORS[m]),
                    ContextCompat.getColor(ctx, MAGNITUDES_COLORS[m + 1]));
        }
        else {
            GGLogger.log_w(getClass().getName(), "Color for magnitude " + magnitude + " not found");
            return Color.WHITE;
        }
    }

    /**
     * Gives year/month/day, the word "às", then hours, a literal "h" and minutes.
     */
    public String getFormatedDate() {
        return GGDateTimeUtils.getFormatedDateTime("yyyy/MM/dd '\u00e0s' HH'h'mm", getDatetime());
    }

    /***** Private *******/

    private Path buildTriangle(float baseX, float density) {
        // The apex at (baseX, height) points down, and the base runs along y 0 from baseX -
        // halfWidth to baseX + halfWidth, so the triangle hangs from the bitmap's top edge.
        Path path = new Path();
        float height = LAST_TRIANGLE_HEIGTH * density;
        float halfWidth = density * 4f;

        path.moveTo(baseX, height);
        path.lineTo(baseX + halfWidth, 0f);
        path.lineTo(baseX - halfWidth, 0f);
        path.lineTo(baseX, height);
        path.close();
        return path;
    }


    /******************************
     ******  Static methods  ******
     ******************************/

    public static Bitmap buildMapCircle(Context context, float magnitude, float animFraction) {
        // Draws one frame of a ring whose radius grows from the full radius at fraction 0 to twice
        // it at fraction 1. The bitmap side is four times that radius, with the ring centred in
        // it.
        final float density = context.getResources().getDisplayMetrics().densityDpi / 160f;
        final float fullRadius    = circleRadius(magnitude, density);
        final float anim_diff     = fullRadius * animFraction;
        final float finalRadius   = fullRadius + anim_diff;
        final float circleSTWidth = (2f * density);

        final float canvasWidth  = (finalRadius * 2f);
        final float canvasHeight = (finalRadius * 2f);
        final int bmpWidth  = (int) (canvasWidth * 2);
        final int bmpHeight = (int) (canvasHeight * 2);

        Bitmap bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(circleSTWidth);
        paint.setColor(ContextCompat.getColor(context, R.color.sismo_stroke_color));
        paint.setStyle(Paint.Style.STROKE);

        // Alpha rises linearly to 255 at fraction 0.75, then falls at the same rate: 0.375 gives
        // 127 and 1.0 gives 255 - 85 = 170. It is set after setColor, which would otherwise
        // replace it.
        int newAlpha = 0;
        if(animFraction < 0.75)
            newAlpha = (int) ((animFraction / 0.75f ) * 255);
        else
            newAlpha = 255 - (int) (((animFraction - 0.75f) / 0.75f ) * 255 );
        paint.setAlpha(newAlpha);

        canvas.drawCircle(bmpWidth/2f, bmpHeight/2f, finalRadius, paint);


        return bitmap;
    }
}
