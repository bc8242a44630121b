/*
 * List view specialised to user-info responses from the protobuf Net messages.
 */
package com.obvotix.view.message;

import com.obvotix.protobuf.Net;
import com.obvotix.view.base.ILstView;

public interface IContactsListView extends ILstView<Net.get_user_info_res> {

}
