/*
 * Shows the queried sismos in a ListView: loadFromLayout inflates the list and routes row clicks
 * to the selection callback, and buildContent binds the current cursor to a SismosListAdapter.
 */
package pt.pridaria.sismos.frags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import pt.pridaria.sismos.R;
import pt.pridaria.sismos.adapts.SismosListAdapter;
import pt.pridaria.sismos.dto.IPMASismo;

public class SismosListFragment extends SismosGenericFragment {

    private ListView _lv_sisms;
    private SismosListAdapter _listAdpater;

    @Override
    protected View loadFromLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_sismlist,container,false);
        _lv_sisms = ret.findViewById(R.id.lv_sisms);
        _lv_sisms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked IPMASismo is read from a tag on the row view rather than looked up
                // by position, so each row view must carry that tag under R.id.sismo_tag_obj.
                if(_onSismoSel !=null) _onSismoSel.onSelect((IPMASismo) view.getTag(R.id.sismo_tag_obj));
            }
        });
        return  ret ;
    }
    @Override
    protected void buildContent(boolean firstBuild) {
        // The first build creates the adapter and attaches it to the list; later filter changes
        // reuse the same adapter and only swap in the new cursor.
        if ( _listAdpater != null) {
            _listAdpater.changeCursor(sismos);
            _listAdpater.notifyDataSetChanged();
        }else {
            _listAdpater = new SismosListAdapter(ctx, sismos);
            _lv_sisms.setAdapter(_listAdpater);
        }

    }

}
