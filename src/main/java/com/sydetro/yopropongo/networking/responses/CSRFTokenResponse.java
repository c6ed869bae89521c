/*
 * Declares an empty response class with no fields or methods.
 */
package com.sydetro.yopropongo.networking.responses;

public class CSRFTokenResponse
{
}
