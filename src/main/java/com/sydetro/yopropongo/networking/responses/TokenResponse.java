/*
 * Carries one public token string field with no accessors.
 */
package com.sydetro.yopropongo.networking.responses;

public class TokenResponse {

    public String token;

}
