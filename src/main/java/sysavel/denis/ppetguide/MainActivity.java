package sysavel.denis.ppetguide;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import sysavel.denis.ppetguide.fragments.AboutFragment;
import sysavel.denis.ppetguide.fragments.MainFragment;
import sysavel.denis.ppetguide.fragments.NoInternetFragment;

/**
 * Hosts every screen in R.id.frmLay: MainFragment at start, or NoInternetFragment when there is
 * no active network. The start screen is not on the back stack, so Back from it leaves the app.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // After a recreation the fragment manager restores the screens itself.
        if (savedInstanceState == null) {
            NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            Fragment fragment = network != null && network.isConnected()
                    ? new MainFragment() : new NoInternetFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frmLay, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_about:
                new MainFragment().goToFragment(getSupportFragmentManager(), new AboutFragment(), "", null);
                return true;
            case android.R.id.home:
                // The up arrow returns to the screen before, as Back does.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
