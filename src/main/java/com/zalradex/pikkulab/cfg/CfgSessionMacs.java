package com.zalradex.pikkulab.cfg;

/**
 * MACs de la sesión / the session's sensors: the MAC of each slot 1-4 and whether it takes part
 * in the session. Index 0 is not used. A slot never set is disabled with a null MAC.
 */
public class CfgSessionMacs {

    private String[] macs = new String[5];
    private boolean[] macEnabled = new boolean[5];

    public CfgSessionMacs() {
    }

    public void setMac(int device, String mac) {
        macs[device] = mac;
    }

    public String getMac(int device) {
        return macs[device];
    }

    public void setMacEnabled(int device, boolean enabled) {
        macEnabled[device] = enabled;
    }

    public boolean isMacEnabled(int device) {
        return macEnabled[device];
    }
}
