/*
 * Base activity that wraps each subclass layout in a left navigation drawer and routes drawer
 * button clicks. setContentView builds the drawer, its toggle and the action bar home button, and
 * the lifecycle overrides keep the toggle in step. onBackPressed closes an open drawer before
 * leaving. The static SELECTED_MENU_ITEM holds the view id of the current screen's button and is
 * shared by all instances; it decides which button is highlighted and which click only closes the
 * drawer.
 */
package pt.pridaria.sismos.utils;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import pt.gisgeo.core.ggstyles.NavDrawerButton;
import pt.pridaria.sismos.AboutActivity;
import pt.pridaria.sismos.R;
import pt.pridaria.sismos.SismosActivity;

public abstract class GenericMainLeftMenuActivity extends AppCompatActivity {

    /**
     * View id of the button for the current screen; an id with no matching view highlights
     * nothing.
     */
    public static int SELECTED_MENU_ITEM;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The drawer layout is inflated without a parent, and the subclass layout is attached
        // inside its content_frame, so subclasses never reference the drawer themselves.
        mDrawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_left_menu, null);
        getLayoutInflater().inflate(layoutResID, mDrawerLayout.findViewById(R.id.content_frame), true);
        super.setContentView(mDrawerLayout);
        // Both string ids are the open and close accessibility descriptions, and the app name is
        // used for each.
        mDrawerToggle   = new ActionBarDrawerToggle(
                this,    mDrawerLayout,    R.string.app_name,    R.string.app_name);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        NavDrawerButton button = mDrawerLayout.findViewById(SELECTED_MENU_ITEM);
        if (button != null) button.setSelected2(true);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer instead of leaving the screen.
        if(mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The toggle stays null if setContentView(int) was never called, for example when the View
        // overload was used, so these overrides skip it.
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle take the home button tap to open or close the drawer before other menu
        // handling.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item))
            return true;

        return super.onOptionsItemSelected(item);
    }


    /**
     * Takes a View so it can act as a click handler, and the view id selects the target; tapping
     * the current screen's button just closes the drawer.
     */
    public void onMenuItemClick(View view) {
        int itemID = view.getId();
        if(GenericMainLeftMenuActivity.SELECTED_MENU_ITEM == itemID){
            mDrawerLayout.closeDrawers();
            return;
        }

        switch (itemID){
            // The map screen replaces the current activity, while About opens on top and the
            // browser intents leave this screen in the back stack; unknown ids do nothing.
            case R.id.menubtn_sismmap: startActivity(new Intent(this, SismosActivity.class));
                finish();
                break;
            case R.id.menubtn_siteipma: startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( "http://www.ipma.pt/" ) ) );
                break;
            case R.id.menubtn_twiteripma: startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( "https://twitter.com/ipma_pt" ) ) );
                break;
            case R.id.menubtn_shakemaps: startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( "http://shakemap.ipma.pt/" ) ) );
                break;
            case R.id.menubtn_sentiusismo: startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( "http://survey.ipma.pt/index.php/2019/lang/pt/newtest/Y?" ) ) );
                break;
            case R.id.menubtn_about: startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }

}
