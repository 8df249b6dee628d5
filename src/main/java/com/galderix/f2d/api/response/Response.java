/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.galderix.f2d.api.response;

public class Response
{
}
