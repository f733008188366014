/*
 * Shows the home screen, whose four buttons each open an InfoFragment for a top-level list type
 * with a null id. goToFragment is the shared navigation step: InfoFragment also calls it to drill
 * into details, so it works only from the FragmentManager and arguments it is given, not from this
 * fragment's own state.
 */
package sysavel.denis.ppetguide.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import sysavel.denis.ppetguide.MainActivity;
import sysavel.denis.ppetguide.R;

public class MainFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main, container, false);

        Button housesBtn = view.findViewById(R.id.housesBtn);
        housesBtn.setOnClickListener(this);
        Button personnelBtn = view.findViewById(R.id.personnelBtn);
        personnelBtn.setOnClickListener(this);
        Button ringsBtn = view.findViewById(R.id.ringsBtn);
        ringsBtn.setOnClickListener(this);
        Button schedulesBtn = view.findViewById(R.id.schedulesBtn);
        schedulesBtn.setOnClickListener(this);

        // This is the root screen, so the up arrow is turned off; InfoFragment and AboutFragment
        // turn it back on.
        getActivity().setTitle(R.string.app_name);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.housesBtn:
                goToFragment(getFragmentManager(), new InfoFragment(), "houses", null);
                break;
            case R.id.schedulesBtn:
                goToFragment(getFragmentManager(), new InfoFragment(), "schedules", null);
                break;
            case R.id.personnelBtn:
                goToFragment(getFragmentManager(), new InfoFragment(), "personnelunits", null);
                break;
            case R.id.ringsBtn:
                goToFragment(getFragmentManager(), new InfoFragment(), "rings", null);
                break;
        }
    }

    /**
     * Wraps type and id into the fragment's arguments and swaps it into frmLay. An empty type
     * leaves the fragment without new arguments, which InfoFragment cannot handle, and a null type
     * throws on isEmpty.
     */
    public void goToFragment(FragmentManager fm, Fragment fragment, String type, String id){
        if(!type.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.clear();
            bundle.putString("type", type);
            bundle.putString("id", id);
            fragment.setArguments(bundle);
        }
        // Each call pushes one unnamed back-stack entry, so Back returns to the previous screen
        // one level at a time.
        fm.beginTransaction().replace(R.id.frmLay, fragment).addToBackStack(null).commit();
    }
}
