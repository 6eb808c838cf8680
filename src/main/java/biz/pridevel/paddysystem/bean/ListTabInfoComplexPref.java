/*
 * Holds a list of TabInfoBean items in one object; tabsList stays null until it is assigned.
 */
package biz.pridevel.paddysystem.bean;

import java.util.List;

public class ListTabInfoComplexPref {
    public List<TabInfoBean> tabsList;

    private List<TabInfoBean> getTabsList() {
        return this.tabsList;
    }

    private void setTabsList(List<TabInfoBean> tabsList) {
        this.tabsList = tabsList;
    }
}
