// Stand-in for MagicIndicator (not served by any registry here): tab click callbacks that adapters pass to their title views (this listener comes from the project's fork).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface OnTabClickListener {
    /** A tab other than the current one was clicked. */
    void onClick(int index);

    /** The tab that is already selected was clicked again. */
    void onReClick(int index);
}
