package com.galderix.f2d.api.response;

/**
 * Answer type of the two chat history calls in UserService. Those calls are never made, so no
 * member is read.
 */
public class TestBean {
}
