package com.obvotix.app.result;

/**
 * 用于异步http调用返回结果
 */
public class IResult<E> {
    public enum ResultError {
        HTTP,
        TIMEOUT,
        LOGIC
    }

    /**
     * Both callbacks do nothing by default. Subclasses override only the ones they need.
     */
    public void onSuccess(E body) {

    }

    /**
     * 请求异常
     *
     * @param resultError 错误类型
     * @param errorMsg    错误信息
     *                    <ol>
     *                    <li>一般服务器返回的错误信息从这里获取</li>
     *                    </ol>
     */
    public void onFailure(ResultError resultError, String errorMsg) {

    }
}
