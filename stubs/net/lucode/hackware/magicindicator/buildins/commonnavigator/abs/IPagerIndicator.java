// Stand-in for MagicIndicator (not served by any registry here): the selection indicator drawn under the titles.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Title positions, one per tab, after each layout of the navigator. */
    void onPositionDataProvide(List<PositionData> dataList);
}
