/*
 * Shows the start layout while an IPMA_API task runs its sync action, then opens SismosActivity
 * and closes itself once that task reports it has finished.
 */
package pt.pridaria.sismos;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import pt.gisgeo.core.ggutils.server.GGAsyncTaskListener_v2;
import pt.gisgeo.core.ggutils.server.GGAsyncTaskResult;
import pt.pridaria.sismos.server.IPMA_API;

public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_start );

        //start initial IPMA_API
        IPMA_API api = new IPMA_API(new GGAsyncTaskListener_v2() {
            @Override
            public void updateMessage(String message) { }

            @Override
            public void onFinishedTask(GGAsyncTaskResult result) {
                // The result is not inspected, so the list opens whether or not the sync
                // succeeded; finish() keeps this screen off the back stack.
                startActivity(new Intent(getApplicationContext(), SismosActivity.class ));
                finish();
            }
        }, this);
        api.execute(IPMA_API.ACTION_SYNC);
    }


}
