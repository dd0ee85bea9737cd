/* Stand-in for the vivo union SDK (sign-in and billing service), which is not served: only the members the project calls. */
package com.vivo.unionsdk.open;

public interface VivoExitCallback {

    void onExitConfirm();

    void onExitCancel();
}
