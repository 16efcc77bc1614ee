/*
 * Holds the SIP network settings: external ip, local network and port.
 */
package com.obroro.apphost.record.dto;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

public class JSipSettingDTO {

    /**
     * No constraint, so it may be absent.
     */
    private Integer id;

    /**
     * Only emptiness is checked; spaces or format are not validated.
     */
    @NotEmpty(message = "O ip externo é obrigatório")
    private String ip;

    /**
     * Required like the external ip, and equally unchecked for format.
     */
    @NotEmpty(message = "A rede local é obrigatória")
    private String localIp;

    @NotNull(message = "A porta é obrigatória")
    @Min(value = 0, message = "A porta deve estar entre 0 e 65535")
    @Max(value = 65535, message = "A porta deve estar entre 0 e 65535")
    private Integer port;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

}
