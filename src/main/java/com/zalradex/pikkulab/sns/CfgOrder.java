package com.zalradex.pikkulab.sns;

/**
 * Una orden de configuración: la característica (UUID corto, p.ej. "ff32") y los bytes a escribir.
 * A configuration order: the characteristic's short UUID and the bytes to write to it.
 */
public class CfgOrder {
    private String uuid;
    private byte[] order;
    private boolean done = false;

    public CfgOrder(String uuid, byte[] order) {
        this.uuid = uuid;
        this.order = order;
    }

    public String getUuid() {
        return uuid;
    }

    public byte[] getOrder() {
        return order;
    }

    boolean isDone() {
        return done;
    }

    void setDone(boolean done) {
        this.done = done;
    }
}
