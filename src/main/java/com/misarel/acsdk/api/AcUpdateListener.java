package com.misarel.acsdk.api;

import com.misarel.av.util.UpdateVersionListen;

/**
 * 特征库更新、外挂上报的结果回调，与 UpdateVersionListen 是同一个监听。
 */
public interface AcUpdateListener extends UpdateVersionListen {
}
