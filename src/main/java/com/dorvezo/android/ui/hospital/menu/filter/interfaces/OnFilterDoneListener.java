/*
 * Callback reporting which filter tab finished, with its title and value.
 */
package com.dorvezo.android.ui.hospital.menu.filter.interfaces;

public interface OnFilterDoneListener {
    //当筛选栏执行了完成事件后的位置和当前选中的文字标记
    void onFilterDone(int position, String positionTitle, String urlValue);
}
