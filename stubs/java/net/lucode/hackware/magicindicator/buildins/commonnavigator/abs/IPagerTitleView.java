// Stand-in for MagicIndicator's IPagerTitleView (net.lucode.hackware.magicindicator): a tab title
// (a View) told when it becomes selected or not.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
