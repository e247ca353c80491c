/*
 * Waits for StartActivity to record the next activity it starts, then builds SismosActivity from
 * that intent and shows its list. For each period tab in turn it prints the tab's row count and
 * each row's magnitude, date, region and degree.
 */
package pt.pridaria.sismos;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would: StartActivity syncs with IPMA (the ipma.api setting), then
 * opens SismosActivity, whose sync label and listed events are printed. Not part of the normal
 * test run: see the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = null;
        // Up to 600 rounds of 50 ms, about 30 s. The real sleep lets background threads get on
        // with their work, and idling the main looper runs whatever they posted back.
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(start).getNextStartedActivity();
        }
        // Built from the intent StartActivity started rather than from a default one.
        SismosActivity sismos = Robolectric.buildActivity(SismosActivity.class, next).setup().get();
        System.out.println("SismosActivity, " + sismos.getString(R.string.lable_ipma_date) + " "
                + ((TextView) sismos.findViewById(R.id.tv_ipma_date)).getText());
        sismos.findViewById(R.id.tablist).performClick();
        TabLayout tabs = sismos.findViewById(R.id.tbl_days);
        for (int t = 0; t < tabs.getTabCount(); t++) {
            tabs.getTabAt(t).select();
            // Runs what the tab change left on the main looper before the adapter is read.
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = sismos.findViewById(R.id.lv_sisms);
            ListAdapter adapter = list.getAdapter();
            System.out.println(tabs.getTabAt(t).getText() + ": " + adapter.getCount() + " events");
            for (int i = 0; i < adapter.getCount(); i++) {
                // A fresh row for each position (null convertView), bound by the adapter alone.
                View row = adapter.getView(i, null, list);
                System.out.println("  " + text(row, R.id.tv_magnitude) + " | " + text(row, R.id.tv_dh)
                        + " | " + text(row, R.id.tv_ref) + " | " + text(row, R.id.tv_degree));
            }
        }
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
