/*
 * Single-method callback handing a ContactsFilterBean to its implementer.
 */
package biz.pridevel.paddysystem.utility;

import biz.pridevel.paddysystem.bean.ContactsFilterBean;

public interface OnFilterSaveListener {
    void onFilterSave(ContactsFilterBean bean);
}
