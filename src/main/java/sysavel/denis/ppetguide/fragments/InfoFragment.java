/*
 * Serves as the one list screen for every kind of college data, picked by the "type" and "id"
 * arguments. onViewCreated sets the title and installs a row click handler for that type. The
 * handler either opens a new InfoFragment through MainFragment.goToFragment or sends a URL from
 * the row to a browser. The drill-down chains are houses → audience → fullaudience → fullpersonnel
 * and personnelunits → personnel → fullpersonnel. In every case the rows come from
 * getSimpleAdapterFromJsonParser, which runs in the background with (type, id); the fullpersonnel
 * screen also loads a photo header through setPhotoFromUrl.
 */
package sysavel.denis.ppetguide.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.inthecheesefactory.thecheeselibrary.widget.AdjustableImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import sysavel.denis.ppetguide.MainActivity;
import sysavel.denis.ppetguide.R;
import sysavel.denis.ppetguide.getSimpleAdapterFromJsonParser;

public class InfoFragment extends ListFragment{

    /**
     * Holds the row that was tapped last. Each click handler overwrites it, and the unchecked cast
     * assumes the adapter's rows are HashMap<String, String>.
     */
    HashMap<String, String> itemHashMap;
    private static final String photoUrl = "http://college.example/about/employee/photo/";
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments must be present and carry a non-null "type", because a switch on a null String
        // throws NullPointerException. "id" is null for the top-level screens opened from
        // MainFragment.
        Bundle bundle = getArguments();
        final String type = bundle.getString("type");
        String id = bundle.getString("id");

        switch (type){
            case "houses":
                getActivity().setTitle(R.string.houses);
                getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        itemHashMap = (HashMap<String, String>) adapterView.getItemAtPosition(position);
                        // Rows without an "id" key do nothing when tapped.
                        if(itemHashMap.containsKey("id")) {
                            // The new MainFragment is only a receiver for goToFragment, which
                            // works purely from the FragmentManager it is passed and is never
                            // attached.
                            new MainFragment().goToFragment(getFragmentManager(), new InfoFragment(), "audience", itemHashMap.get("id"));
                        }
                    }
                });
                break;
            // Rings is a read-only list: no click handler is set.
            case "rings":
                getActivity().setTitle(R.string.rings);
                break;
            case "personnelunits":
                getActivity().setTitle(R.string.personnelunits);
                getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        itemHashMap = (HashMap<String, String>) adapterView.getItemAtPosition(i);
                        if(itemHashMap.containsKey("id")) {
                            new MainFragment().goToFragment(getFragmentManager(), new InfoFragment(), "personnel", itemHashMap.get("id"));
                        }
                    }
                });
                break;
            case "personnel":
                getActivity().setTitle(R.string.personnel);
                getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        itemHashMap = (HashMap<String, String>) adapterView.getItemAtPosition(i);
                        // containsValue checks every column of the row, so a row opens only when
                        // some value equals "person" and the row also has an "id".
                        if(itemHashMap.containsKey("id") && itemHashMap.containsValue("person")) {
                            new MainFragment().goToFragment(getFragmentManager(), new InfoFragment(), "fullpersonnel", itemHashMap.get("id"));
                        }
                    }
                });
                break;
            case "schedules":
                getActivity().setTitle(R.string.schedules);
                getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        itemHashMap = (HashMap<String, String>) adapterView.getItemAtPosition(i);
                        // Here the row's "id" value is itself the URL that the browser opens.
                        Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW).setData(Uri.parse(itemHashMap.get("id")));
                        getContext().startActivity(browserIntent);

                    }
                });
                break;
            case "fullpersonnel":
                getActivity().setTitle(R.string.fullpersonnel);
                getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        itemHashMap = (HashMap<String, String>) adapterView.getItemAtPosition(i);
                        // A row opens when some value equals "site"; its "name" column then holds
                        // the address to open.
                        if(itemHashMap.containsKey("name") && itemHashMap.containsValue("site")) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(itemHashMap.get("name")));
                            getContext().startActivity(browserIntent);
                        }
                    }
                });
                // The header is built in code, so no layout file is needed for the photo.
                final AdjustableImageView iv = new AdjustableImageView(getContext());
                iv.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setAdjustViewBounds(true);
                // The photo downloads beside the list and fills the header when it comes. The URL
                // is photoUrl + id + ".jpg", e.g. id "12" → …/photo/12.jpg.
                new setPhotoFromUrl() {
                    @Override
                    protected void onPostExecute(Bitmap photo) {
                        // A null bitmap means the download or the decode failed, so the header
                        // falls back to the no_photo drawable.
                        if(photo != null)
                            iv.setImageBitmap(photo);
                        else
                            iv.setImageResource(R.drawable.no_photo);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, photoUrl.concat(id).concat(".jpg"));
                // Passing false for isSelectable means taps on the photo never reach the row click
                // listener. The header is added now, before the adapter arrives in onPostExecute.
                getListView().addHeaderView(iv, null, false);
                getListView().setSmoothScrollbarEnabled(true);
                break;
            case "fullaudience":
                getActivity().setTitle(R.string.fullaudience);
                getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        itemHashMap = (HashMap<String, String>) adapterView.getItemAtPosition(i);
                        if(itemHashMap.containsKey("id") && itemHashMap.containsValue("person")) {
                            new MainFragment().goToFragment(getFragmentManager(), new InfoFragment(), "fullpersonnel", itemHashMap.get("id"));
                        }
                    }
                });
                break;
            case "audience":
                getActivity().setTitle(R.string.audience);
                getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        itemHashMap = (HashMap<String, String>) adapterView.getItemAtPosition(position);
                        if(itemHashMap.containsKey("id")) {
                            new MainFragment().goToFragment(getFragmentManager(), new InfoFragment(), "fullaudience", itemHashMap.get("id"));
                        }
                    }
                });
                break;
            default:
                getActivity().setTitle(R.string.app_name);
                break;
        }
        // The adapter is built off the main thread and set when it is ready; until then the list
        // shows its progress.
        new getSimpleAdapterFromJsonParser(getContext()) {
            // execute(type, id) hands both arguments to the parser on AsyncTask's serial executor.
            // That is why the photo task above uses the thread pool instead of waiting in this
            // queue.
            @Override
            protected void onPostExecute(SimpleAdapter adapter) {
                setListAdapter(adapter);
            }
        }.execute(type, id);
        // This text appears only if the adapter that arrives has no rows.
        setEmptyText(getResources().getString(R.string.empty));
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Downloads the image at the first URL given and decodes it. Any exception is caught, and it
     * yields null if the request or decode fails.
     */
    private class setPhotoFromUrl extends AsyncTask <String, String, Bitmap> {

        /**
         * Starts as null, and each task instance runs once, so a failed run returns null.
         */
        Bitmap image;

        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                URL url = new URL(strings[0]);
                // try-with-resources closes the stream even if decoding throws. A non-stream
                // result of getContent fails the cast, which the outer catch absorbs.
                try (InputStream stream = (InputStream) url.getContent()) {
                    image = BitmapFactory.decodeStream(stream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }
    }
}
