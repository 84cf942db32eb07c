/*
 * Declares the five HTTP request methods as enum constants.
 */
package com.lorverio.sdk.internal.types

enum class HttpMethod {
    GET,
    POST,
    PUT,
    PATCH,
    DELETE,
}
