/*
 * Stand-in for the maker's redirect service client (com.obroro.apphostredirectclient): disk
 * figures in bytes.
 */
package com.obroro.apphostredirectclient.dto;

public class JDiskInfoDTO {

    private final Long freeSpace;
    private final Long usedSpace;

    public JDiskInfoDTO(Long freeSpace, Long usedSpace) {
        this.freeSpace = freeSpace;
        this.usedSpace = usedSpace;
    }

    public Long getFreeSpace() {
        return freeSpace;
    }

    public Long getUsedSpace() {
        return usedSpace;
    }
}
