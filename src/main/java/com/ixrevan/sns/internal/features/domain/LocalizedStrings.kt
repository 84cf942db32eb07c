package com.ixrevan.sns.internal.features.domain

/**
 * The session's texts as the document-type selector reads them: the country names by code.
 */
class LocalizedStrings(val countries: Map<String, String>?)
