/*
 * Gson model of an error body. It has a top-level detail string and a nested error object carrying
 * name, status, message, statusCode and code. There are no setters, so the values come only from
 * Gson filling the private fields.
 */
package com.galderix.f2d.api.response;

import com.google.gson.annotations.SerializedName;

public class ErrorBean
{
    /**
     * Null when the body has no detail key; the nested error may be null independently.
     */
    @SerializedName("detail")
    private String detail;

    @SerializedName("error")
    private Error error;

    public String getDetail()
    {
        return detail;
    }

    public Error getError()
    {
        return error;
    }


    public class Error
    {
        @SerializedName("name")
        private String name;

        /**
         * status and statusCode map to separate keys. Both are Integer, so either is null when its
         * key is absent.
         */
        @SerializedName("status")
        private Integer status;

        @SerializedName("message")
        private String message;

        @SerializedName("statusCode")
        private Integer statusCode;

        @SerializedName("code")
        private String code;

        public String getName() {
            return name;
        }

        public Integer getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public Integer getStatusCode() {
            return statusCode;
        }

        public String getCode() {
            return code;
        }
    }
}
