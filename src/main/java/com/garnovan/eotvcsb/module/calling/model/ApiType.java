/*
 * Gives each request kind a distinct int tag. Static initializers run top to bottom, so the tags
 * are 0, 1, 2 and 3 in declaration order, and inserting one shifts all later values.
 */
package com.garnovan.eotvcsb.module.calling.model;

import java.util.concurrent.atomic.AtomicInteger;

public class ApiType {
    public static AtomicInteger requestTypeCounter = new AtomicInteger(0);
    //视频聊请求
    public static final int typeVideoTalk = requestTypeCounter.getAndIncrement();
    //点将台
    public static final int typeChooseTalk = requestTypeCounter.getAndIncrement();

    public static final int typePersonalInfo = requestTypeCounter.getAndIncrement();

    public static final int typeFollow = requestTypeCounter.getAndIncrement();
}
