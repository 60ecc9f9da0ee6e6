// Stand-in for MagicIndicator (not served by any registry here): the navigator a MagicIndicator hosts and forwards page events to.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Called when the navigator is added to a MagicIndicator. */
    void onAttachToMagicIndicator();

    /** Called when the navigator is removed from a MagicIndicator. */
    void onDetachFromMagicIndicator();

    /** Rebuilds the navigator from its adapter. */
    void notifyDataSetChanged();
}
