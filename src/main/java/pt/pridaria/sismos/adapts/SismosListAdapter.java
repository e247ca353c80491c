/*
 * Binds cursor rows of earthquake records to list items. newView inflates the item layout and
 * caches its child views in a holder kept under one view tag. bindView runs for fresh and recycled
 * views alike: it reads that holder back and builds an IPMASismo from the current row. It stores
 * that object under a second tag, where other code holding the view can read it back, and fills
 * the texts, icon and colour strip.
 */
package pt.pridaria.sismos.adapts;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import java.util.Locale;

import pt.pridaria.sismos.R;
import pt.pridaria.sismos.dto.IPMASismo;

/**
 * Adapter for sismos list
 */

public class SismosListAdapter extends CursorAdapter {

    private LayoutInflater _inflater;
    private Context _ctx;

    public SismosListAdapter(Context ctx, Cursor c) {
        super(ctx, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        this._inflater = LayoutInflater.from(ctx);
        this._ctx = ctx;
    }

    @Override
    public long getItemId(int position) {
        // Reads column 0, the same column IPMASismo takes as its row ID, after moving the shared
        // cursor to that position.
        Cursor c = getCursor();
        c.moveToPosition(position);
        return c.getLong(0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View view = _inflater.inflate(R.layout.adapter_sismitem, parent, false);
        ItemViewHolder holder = new ItemViewHolder();
        holder.tv_magnitude = view.findViewById(R.id.tv_magnitude);
        holder.tv_dh = view.findViewById(R.id.tv_dh);
        holder.tv_ref = view.findViewById(R.id.tv_ref);
        holder.tv_degree = view.findViewById(R.id.tv_degree);
        holder.v_color = view.findViewById(R.id.v_color);
        holder.iv_nodegree = view.findViewById(R.id.iv_nodegree);
        view.setTag(R.id.sismo_tag_holder, holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ItemViewHolder holder = (ItemViewHolder) view.getTag(R.id.sismo_tag_holder);
        IPMASismo sismo = new IPMASismo(cursor);
        view.setTag(R.id.sismo_tag_obj, sismo);

        // Values of -99 or below mean no magnitude. Others show one decimal in US locale, so 3.46
        // shows as "3.5" with a dot on any device.
        if(sismo.getMagnitude() > -99f)
            holder.tv_magnitude.setText(String.format(Locale.US, "%.1f", sismo.getMagnitude()));
        else
            holder.tv_magnitude.setText(R.string.lable_notdefined);

        // Both branches set the text and the icon visibility, because recycled views would
        // otherwise keep the previous row's state. Without a degree, the icon appears only for a
        // non-empty sismoID.
        if(sismo.getDegree() != null) {
            holder.tv_degree.setText(sismo.getDegree());
            holder.iv_nodegree.setVisibility(View.INVISIBLE);
        }
        else {
            holder.tv_degree.setText("");
            if(!sismo.getSismoID().equals("")) {
                holder.iv_nodegree.setVisibility(View.VISIBLE);
            }
            else
                holder.iv_nodegree.setVisibility(View.INVISIBLE);
        }

        holder.tv_dh.setText(sismo.getFormatedDate());
        holder.tv_ref.setText(sismo.getRegison());
        holder.v_color.setBackgroundColor(sismo.getColor(_ctx));
    }

    private static class ItemViewHolder {
        TextView tv_magnitude;
        TextView tv_degree;
        TextView tv_dh;
        TextView tv_ref;
        View v_color;
        ImageView iv_nodegree;
    }
}
