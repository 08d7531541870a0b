// Stand-in for the Xiaomi mediation SDK's load error (the real SDK is not served by any registry):
// a code and a message in public fields.
package com.xiaomi.ad.mediation;

public class MMAdError {
    public int errorCode;
    public String errorMessage;

    public MMAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
