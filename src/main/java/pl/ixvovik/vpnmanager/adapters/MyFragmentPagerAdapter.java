/*
 * Supplies a two-page view pager with fragments that the activity already holds. Position 1
 * returns the activity's settings fragment, and any other position returns its connection
 * fragment. Page titles come from a fixed array indexed by position.
 */
package pl.ixvovik.vpnmanager.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import pl.ixvovik.vpnmanager.activities.MainActivity;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

  final int PAGE_COUNT = 2;
  private String tabTitles[] = new String[]{"Status", "Settings"};
  private MainActivity context;

  public MyFragmentPagerAdapter(FragmentManager fm, MainActivity context) {
    super(fm);
    this.context = context;
  }

  @Override
  public int getCount() {
    return PAGE_COUNT;
  }

  @Override
  public Fragment getItem(int position) {
    Fragment chosenTabFragment;
    if (position == 1) {
      chosenTabFragment = context.settingsFragment;
    } else {
      chosenTabFragment = context.connectionFragment;
    }

    return chosenTabFragment;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // A position outside 0..1 throws ArrayIndexOutOfBoundsException, because the titles array has
    // exactly PAGE_COUNT entries.
    return tabTitles[position];
  }
}
