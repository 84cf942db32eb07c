package com.galledex.beneficiaryocr;

public final class R {
    private R() {
    }
}
