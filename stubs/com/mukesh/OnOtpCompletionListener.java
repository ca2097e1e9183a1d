// Stand-in for the OTP view library (com.mukesh, served by no registry): told the OTP once all its digits are typed.
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
