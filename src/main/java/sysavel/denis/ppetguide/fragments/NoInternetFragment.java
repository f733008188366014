/*
 * Builds an offline notice entirely in code, with no layout resource: a large message, a rotated
 * emoticon and a retry button stacked vertically. Tapping the button starts MainActivity in a
 * fresh task, so the app begins again from its launch activity.
 */
package sysavel.denis.ppetguide.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import sysavel.denis.ppetguide.MainActivity;

public class NoInternetFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.VERTICAL);
        // CENTER_VERTICAL places the whole stack in the middle of the screen's height.
        ll.setGravity(Gravity.CENTER_VERTICAL);

        TextView txt = new TextView(getActivity());
        txt.setText("Нет\nподключения");
        txt.setTextSize(50);
        txt.setGravity(Gravity.CENTER);
        ll.addView(txt);

        TextView tv = new TextView(getActivity());
        tv.setText(";(");
        // Turning ";(" by 90° shows it as an upright sad face.
        tv.setRotation(90);
        tv.setTextSize(55);
        tv.setGravity(Gravity.CENTER);
        ll.addView(tv);

        Button btn = new Button(getActivity());
        btn.setText("Проверить");
        btn.setOnClickListener(this);
        ll.addView(btn);

        return ll;
    }

    @Override
    public void onClick(View v) {
        // NEW_TASK with CLEAR_TASK removes every activity in the current task first, so after the
        // restart Back cannot return to this screen.
        getActivity().startActivity(new Intent(getActivity(), MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
