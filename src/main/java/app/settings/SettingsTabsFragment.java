/*
 * Shows a collect-settings page and an event page side by side in a ViewPager2 with matching tabs,
 * and acts as their ConfigListener. Config state and config data are forwarded to each page, while
 * page changes are reported to this fragment's own listener and mark the page's tab with an error
 * icon when that page is not config-enabled. The pages are created in onViewCreated, so until then
 * the list is empty and forwarding does nothing.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import de.veldadex.nfcconfigurator.R;

import app.ui.UiUtils;
import app.ui.binding.FragmentCollectBinding;

import config.BaseConfigFragment;

import host.SettingsHost;

import model.ConfigData;

import java.util.ArrayList;
import java.util.List;

/**
 * &quot;Umbrella&quot; fragment for several BaseConfigFragments.
 */
public class SettingsTabsFragment extends BaseConfigFragment implements BaseConfigFragment.ConfigListener, SettingsHost {

    private FragmentCollectBinding binding;
    private TabLayout tabLayout;
    /**
     * List order is the tab and page order; setEventEnabled relies on index 0 being the collect
     * page.
     */
    final List<BaseConfigFragment> fragments = new ArrayList<>();

    public SettingsTabsFragment() {
    }


    /**
     * Assigns a title (from resource) to a tab in dependence of the position in the list.
     * @param tab Tab to configure
     * @param position Position of the tab
     */
    private void configureTab(TabLayout.Tab tab, int position){
        // Used by the tab mediator to name each tab from its page's title resource.
        tab.setText(fragments.get(position).getTitleRes());
    }


    @Override
    public void applyConfigState(boolean enable) {
        for(BaseConfigFragment fragment : fragments) {
            fragment.applyConfigState(enable);
        }
    }

    @Override
    public void applyConfig(ConfigData config) {
        for(BaseConfigFragment fragment : fragments) {
            fragment.applyConfig(config);
        }
    }
    @Override
    protected ConfigData getConfig() {
        return null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = binding.subTabs;
        ViewPager2 pager2 = binding.subContainer;

        // Order fixes positions: collect settings first, event config second.
        fragments.add(new CollectSettingsFragment());
        fragments.add(new EventConfigFragment());

        // Returns the instances kept in the list rather than new ones, so forwarding reaches the
        // fragments actually shown.
        FragmentStateAdapter adapter = new FragmentStateAdapter(getChildFragmentManager(), getLifecycle()) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return fragments.get(position);
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        };
        pager2.setAdapter(adapter);
        for (BaseConfigFragment fragment : fragments) {
            tabLayout.addTab(tabLayout.newTab().setText(fragment.getTitleRes()));
        }
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Links tab selection and page position in both directions.
        new TabLayoutMediator(tabLayout, pager2,
                this::configureTab
        ).attach();
        // Keep the views of all pages created at once.
        pager2.setOffscreenPageLimit(fragments.size());
        // Hides the soft keyboard for the focused view whenever another page is selected.
        pager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                UiUtils.hideKeyboard(getActivity().getCurrentFocus(), getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
            }
        });

    }

    @Override
    public int getTitleRes() {
        return R.string.collect_settings;
    }

    @Override
    public boolean isConfigEnabled() {
        // True only if every page is enabled; an empty list gives true.
        boolean enabled = true;
        for(BaseConfigFragment fragment : fragments)
            if(!fragment.isConfigEnabled() || ! enabled) enabled = false;
        return enabled;
    }

    @Override
    public boolean isConfigValid() {
        return false;
    }

    @Override
    public void setEventEnabled(boolean current) {
        // Casts the first page, which onViewCreated creates as the collect page.
        CollectSettingsFragment fragment = (CollectSettingsFragment)fragments.get(0);
        fragment.setEventEnabled(current);
    }

    @Override
    public void onFragmentChanged(BaseConfigFragment fragment) {
        // Reports this fragment as changed, then updates the tab of the page that changed.
        configListener.onFragmentChanged(this);
        // indexOf gives -1 for an unknown fragment; getTabAt then returns null and the icon update
        // is skipped.
        int i = fragments.indexOf(fragment);
        TabLayout.Tab tab = tabLayout.getTabAt(i);
        if(tab != null)
                tab.setIcon(fragment.isConfigEnabled()?null: ContextCompat.getDrawable(getActivity(), R.drawable.ic_baseline_error_24));
    }

    @Override
    public void setConfigVisible(boolean visible) {
        // Passes visibility straight to this fragment's own listener.
        configListener.setConfigVisible(visible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The binding is kept so onViewCreated can reach the tabs and the pager.
        binding = FragmentCollectBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }
}
