package com.lormevio.retrofit;

/** The envelope of every server answer. */
public class BaseResponse<T> {
    public static final int SUCCESS = 0;

    public int code;
    public String message;
    public T data;
}
