package app.ui.fragments;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for the fragments used as sections.
 * createSections builds the list of all sections.
 */
public abstract class SectionFragment extends Fragment {

    /**
     * Set through setSelectedState; false until then.
     */
    protected boolean selected;

    // string resource id of this section's title
    public abstract int getTitleResId();

    // tells the section whether it is the currently selected one
    public abstract void setSelectedState(boolean selected);

    /**
     * List order is section order: logo, main menu, device management. Each call builds new
     * fragment instances.
     */
    public static List<SectionFragment> createSections() {
        List<SectionFragment> sections = new ArrayList<>();
        sections.add(LogoFragment.newInstance());
        sections.add(MainMenuFragment.newInstance());
        sections.add(DeviceManagementFragment.newInstance());

        return sections;
    }
}
