package com.garnovan.eotvcsb.module.calling.model;

/**
 * The model interface CallingModelImpl implements. It is a CallingListModel, so the implementation can be held in a
 * CallingListModel variable; release() has a body so that the implementation can call super<CallingModel>.release().
 */
public interface CallingModel extends CallingListModel {

    @Override
    default void release() {
    }
}
