/* Stand-in for the vivo union SDK (sign-in and billing service), which is not served: only the members the project calls. */
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {

    void onVivoAccountLogin(String username, String openId, String authToken);

    void onVivoAccountLogout(int reason);

    void onVivoAccountLoginCancel();
}
