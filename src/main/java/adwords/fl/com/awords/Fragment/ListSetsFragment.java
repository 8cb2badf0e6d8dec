/*
 * Lists every flashcard set from FlashcardDBHelper in a vertical RecyclerView. The adapter is
 * built once in onCreateView over the listSets field. onResume refills that same list in place and
 * notifies the adapter, so coming back to this screen shows fresh rows without building a new
 * adapter.
 */
package adwords.fl.com.awords.Fragment;

import adwords.fl.com.awords.Adapter.SetAdapter;
import adwords.fl.com.awords.Entity.PracticeTest;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.data.FlashcardDBHelper;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ListSetsFragment extends BaseFragment {

    private RecyclerView rvListSets;
    private SetAdapter setAdapter;
    /**
     * Created at declaration, so the adapter always receives a non-null list; it must stay the
     * same instance because the adapter holds it and onResume refills it in place.
     */
    private ArrayList<PracticeTest> listSets = new ArrayList<>();

    public ListSetsFragment() {
    }

    public static ListSetsFragment newInstance() {
        Bundle args = new Bundle();
        ListSetsFragment fragment = new ListSetsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_sets, container, false);

        rvListSets = (RecyclerView) rootView.findViewById(R.id.rv_list_sets);
        rvListSets.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is given this exact list, so assigning a new list to listSets would leave
        // the adapter drawing the old one.
        setAdapter = new SetAdapter(listSets, getActivity());
        rvListSets.setAdapter(setAdapter);
        return rootView;
    }

    @Override
    public void onResume() {
        // In the fragment lifecycle onResume comes after onCreateView, so setAdapter already
        // exists when it is notified below.
        super.onResume();
        // reload the sets so the studied counts and locks are up to date
        listSets.clear();
        listSets.addAll(FlashcardDBHelper.getInstance(getActivity()).getListAllSets());
        setAdapter.notifyDataSetChanged();
    }
}
