package J2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import L2.PlayerFragment;

/**
 * Páginas de las pestañas: cada fragmento con su título.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept parallel to titles: addFragment is the only writer, so index i in both lists always
     * names the same page.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public SectionsPagerAdapter(FragmentManager fragmentManager) {
        // With this flag only the page on screen reaches RESUMED; the other pages stay at STARTED.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Runs the action on every PlayerFragment held here, whether on screen or not; other fragment
     * types are skipped.
     */
    private void forEachPanel(Consumer<PlayerFragment> action) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof PlayerFragment) {
                action.accept((PlayerFragment) fragment);
            }
        }
    }

    // Lleva la canción y el artista a cada panel del reproductor
    public void setPageInfo(String title, String artist) {
        forEachPanel(panel -> panel.updateTrackInfo(title, artist));
    }

    // Vuelve a sincronizar la barra de volumen de cada panel
    public void resetPages() {
        forEachPanel(PlayerFragment::syncVolume);
    }

    // Oculta el estado de cada panel
    public void startPages() {
        forEachPanel(PlayerFragment::hideStatus);
    }
}
