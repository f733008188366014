/*
 * Shows the About screen and hides a tap-counting easter egg on its image. onCreateView inflates
 * the layout, keeps the image and text views in fields, and switches on the up arrow in the host's
 * action bar. onClick then uses the shared jokeCount field and those views to rotate the image,
 * show toasts and finally replace the text.
 */
package sysavel.denis.ppetguide.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import sysavel.denis.ppetguide.MainActivity;
import sysavel.denis.ppetguide.R;

public class AboutFragment extends Fragment implements View.OnClickListener{

    /**
     * Counts taps on the image since the last reveal; it lives as long as the fragment instance
     * and drops back to 0 after the reveal.
     */
    private Integer jokeCount = 0;
    private ImageView iv;
    private TextView atv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        iv = view.findViewById(R.id.AboutImageView);
        iv.setOnClickListener(this);
        atv = view.findViewById(R.id.AboutTextView);

        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        getActivity().setTitle(R.string.action_about);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return view;
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.AboutImageView:
                // Trace from 0: taps 1–4 raise the count to 4, tap 5 hits the 4 branch (toast,
                // rotate 90, count 5), taps 6–8 reach 8, and tap 9 reveals and resets, so the
                // reveal comes on every ninth tap.
                if(jokeCount == 8){
                    jokeCount = 0;
                    Toast.makeText(getContext(),
                                "Послание потомкам от студентов группы К-403, выпуска 2016г", Toast.LENGTH_LONG).show();
                    // setRotation is absolute, so the image sits at 180° until the next cycle's
                    // fifth tap sets it back to 90°.
                    iv.setRotation(180);
                    atv.setText("Привет Мир!\n" +
                            "Президент: Путин\n" +
                            "Премьер: Медведев\n" +
                            "Нам 20 лет :3\n"+
                            "Учись хорошо, слушай Родителей, не теряй время напрасно.");
                }
                else if(jokeCount == 4){
                    Toast.makeText(getContext(),
                            "Кажется там есть что-то интересное...", Toast.LENGTH_SHORT).show();
                    iv.setRotation(90);
                    jokeCount++;
                }
                else {
                    jokeCount++;
                }
                break;
        }
    }
}
