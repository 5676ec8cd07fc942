/*
 * Callback handing a WebResponseModel, received as cloud information, to its implementer.
 */
package com.lanratro.listener;

import com.lanratro.model.WebResponseModel;

public interface TagModelInfoInterface {

    void onCloudInfo(WebResponseModel webResponseModel);
}
