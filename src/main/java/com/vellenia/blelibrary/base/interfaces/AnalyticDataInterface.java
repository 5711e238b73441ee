package com.vellenia.blelibrary.base.interfaces;

/**
 * Parses the replies to one command. A reply is handed on when it starts with getTopString() and
 * arrives on notifiUuId().
 */
public interface AnalyticDataInterface<T> {
    String notifiUuId();

    T analyticData(String s);

    String getTopString();

    /**
     * 指令返回的数据
     */
    interface ReturnDataInterface<T> {
        void returnValue(T data);

        /** One second after the last matching reply. */
        void receiveComplete();
    }

    /**
     * 实时数据，每个数据包的十六进制字符串
     */
    interface RealTimeDataInterface {
        void returnValue(String hex);
    }
}
