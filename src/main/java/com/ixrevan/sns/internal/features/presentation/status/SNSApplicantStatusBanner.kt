package com.ixrevan.sns.internal.features.presentation.status

/**
 * The banner the status screen shows above the applicant's documents: its title and text.
 */
data class SNSApplicantStatusBanner(val title: CharSequence?, val text: CharSequence?)
