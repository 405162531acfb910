package com.landarix.feiji;

import com.gs_byte.mod.BtAdResult;

public interface AdResultListener {
    
    /**
     * 广告操作结果回调
     * @param btAdResult 广告结果
     */
    void onResult(BtAdResult btAdResult);
}
