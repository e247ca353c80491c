/*
 * Loads rows of sismos from the local database for a day filter and passes the resulting cursor to
 * a subclass for display. onCreateView asks the subclass to inflate its layout, then runs
 * buildGenericUI, which opens the database if needed, runs the query and calls buildContent.
 * changeFilter runs the same path again later. The database and the current cursor are released in
 * onDestroy.
 */
package pt.pridaria.sismos.frags;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import pt.pridaria.sismos.SismosActivity;
import pt.pridaria.sismos.dto.IPMASismo;
import pt.pridaria.sismos.sqlite.LocalDB;

public abstract class SismosGenericFragment extends Fragment {

    private LocalDB localDB;
    /**
     * -1 means no filter has been chosen yet; buildGenericUI replaces it with
     * IPMASismo.FILTER_LAST24HOURS on the first build.
     */
    private int forDays= -1;
    protected Cursor sismos;
    Context ctx;
    /**
     * Selection callback shared with subclasses; it may stay null, so every use is guarded.
     */
    SismosActivity.OnSismoItemSelected _onSismoSel;
    public SismosGenericFragment setOnSismoSel (SismosActivity.OnSismoItemSelected onSismoSel){
        _onSismoSel = onSismoSel;
        return this;
    }

    /**
     * Rebuilds the content at once, so call it only after onCreateView has run and the subclass
     * views exist; before that, use setFilter.
     */
    public void changeFilter (int forDays){
        this.forDays = forDays;
        buildGenericUI(false);
    }
    /**
     * Stores the filter without querying; it takes effect at the next build, for example the first
     * one in onCreateView.
     */
    public void setFilter (int forDays){
        this.forDays = forDays;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ctx is set before the subclass inflates because subclasses use it in buildContent and in
        // their listeners.
        ctx = getActivity();
        View ret = loadFromLayout(inflater,container,savedInstanceState);
        // Passing true marks the first build, so subclasses run their one-time setup, such as
        // adapter creation or listener registration, only once.
        buildGenericUI(true);
        return ret;
    }

    @Override
    public void onDestroy() {
        if( sismos !=null) sismos.close();
        if( localDB !=null) {
            localDB.close();
            localDB = null;
        }
        super.onDestroy();
    }

    private void buildGenericUI(boolean firstBuild) {
        // Opened in read mode on first use and kept across filter changes; onDestroy nulls it, so
        // a later build would reopen it.
        if(localDB == null) localDB = new LocalDB(getActivity(),LocalDB.OPEN_MODE_READ) ;
        if(forDays == -1) forDays = IPMASismo.FILTER_LAST24HOURS;
        // Replaces the cursor reference, so subclasses must read the fresh sismos in buildContent.
        // The previous cursor is closed once they have the new one.
        Cursor old = sismos;
        sismos = localDB.getSismos(forDays);
        buildContent(firstBuild);
        if (old != null) old.close();
    }

    protected abstract View loadFromLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    protected abstract void buildContent(boolean firstBuild);

}
