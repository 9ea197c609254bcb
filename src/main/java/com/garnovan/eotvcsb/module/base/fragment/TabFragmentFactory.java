package com.garnovan.eotvcsb.module.base.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;

/**
 * Builds the pages of the discover screen. A page tells its screen (an OnTabActionListener) what was
 * done on it: -1, -2, -3 for its sub-tabs (fresh, same city, topic pictures), 1 to open the private
 * zone.
 */
public class TabFragmentFactory {

    public interface OnTabActionListener {
        void onTabAction(int type);
    }

    private TabFragmentFactory() {
    }

    public static Fragment createFragment(int position) {
        TabFragment fragment = new TabFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /** The discover page: three sub-tabs; the chosen one is shown and reported to the screen. */
    public static class TabFragment extends Fragment {
        private static final int[] TAB_IDS = {R.id.tab_fragment_fresh, R.id.tab_fragment_city, R.id.tab_fragment_topic};

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.tab_fragment, container, false);
            for (int i = 0; i < TAB_IDS.length; i++) {
                final int type = -(i + 1);
                final TextView tab = (TextView) view.findViewById(TAB_IDS[i]);
                tab.setOnClickListener(v -> {
                    choose(view, tab);
                    if (getActivity() instanceof OnTabActionListener) {
                        ((OnTabActionListener) getActivity()).onTabAction(type);
                    }
                });
            }
            choose(view, (TextView) view.findViewById(TAB_IDS[0]));
            return view;
        }

        private void choose(View view, TextView chosen) {
            for (int id : TAB_IDS) {
                TextView tab = (TextView) view.findViewById(id);
                tab.setSelected(tab == chosen);
                tab.setTextColor(getResources().getColor(tab == chosen ? R.color.views_tab_selected : R.color.views_tab_normal));
            }
            ((TextView) view.findViewById(R.id.tab_fragment_content)).setText(chosen.getText());
        }
    }
}
