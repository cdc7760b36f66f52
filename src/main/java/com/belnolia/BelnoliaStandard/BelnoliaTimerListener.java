package com.belnolia.BelnoliaStandard;

/* 定时器回调接口 */

public interface BelnoliaTimerListener {

    /*
     *
     *   Function:定时器回调
     *   Parameters: [in]type
     *************************************************/

    public void BelnoliaTimerCallBack(int type);

};
